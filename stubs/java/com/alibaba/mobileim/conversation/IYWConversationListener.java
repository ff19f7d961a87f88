// Stand-in for the IM SDK's conversation change listener.
package com.alibaba.mobileim.conversation;

public interface IYWConversationListener {
    void onItemUpdated();
}
