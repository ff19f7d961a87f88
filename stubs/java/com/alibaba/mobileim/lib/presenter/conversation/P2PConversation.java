// Stand-in for the IM SDK's one-to-one conversation.
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

public class P2PConversation extends YWConversation {
    public P2PConversation(String conversationId, YWP2PConversationBody body) {
        super(conversationId, YWConversationType.P2P, body);
    }
}
