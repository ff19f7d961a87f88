// Stand-in for the IM SDK's tribe (group) conversation.
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;

public class TribeConversation extends YWConversation {

    private final long tribeId;

    public TribeConversation(String conversationId, long tribeId) {
        super(conversationId, YWConversationType.Tribe, new YWTribeConversationBody(tribeId));
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }
}
