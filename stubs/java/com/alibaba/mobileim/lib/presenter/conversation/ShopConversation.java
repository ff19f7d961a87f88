// Stand-in for the IM SDK's customer-service conversation.
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

public class ShopConversation extends YWConversation {

    public ShopConversation(String conversationId, YWP2PConversationBody body) {
        super(conversationId, YWConversationType.SHOP, body);
    }

    /** The conversation id, which holds the service account. */
    public String getId() {
        return getConversationId();
    }
}
