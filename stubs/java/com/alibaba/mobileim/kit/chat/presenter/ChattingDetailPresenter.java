// Stand-in for the IM kit's chat presenter handed to the chat page hooks.
package com.alibaba.mobileim.kit.chat.presenter;

import com.alibaba.mobileim.conversation.YWConversation;

public class ChattingDetailPresenter {

    private final YWConversation conversation;

    public ChattingDetailPresenter(YWConversation conversation) {
        this.conversation = conversation;
    }

    public YWConversation getConversation() {
        return conversation;
    }
}
