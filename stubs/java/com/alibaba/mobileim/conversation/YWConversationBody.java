// Stand-in for the IM SDK's conversation body base.
package com.alibaba.mobileim.conversation;

public class YWConversationBody {
}
