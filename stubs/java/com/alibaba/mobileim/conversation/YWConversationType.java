// Stand-in for the IM SDK's conversation kinds.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe, SHOP
}
