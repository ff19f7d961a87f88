// Stand-in for the IM SDK's message loader of a conversation.
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface IYWMessageLoader {
    /** A copy of the conversation's messages, oldest first. */
    List<YWMessage> getMessages();

    void deleteAllMessage();
}
