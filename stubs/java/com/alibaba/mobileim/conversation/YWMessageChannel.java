// Stand-in for the IM SDK's message factory.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

    public static YWMessage createLocalSystemMessage(String content) {
        return new YWMessage(YWMessage.SUB_TYPE_LOCAL_SYSTEM, content);
    }

    public static YWMessage createTextMessage(String content) {
        return new YWMessage(YWMessage.SUB_TYPE_TEXT, content);
    }
}
