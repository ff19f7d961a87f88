// Stand-in for the IM SDK's message.
package com.alibaba.mobileim.conversation;

public class YWMessage {

    /** A typed text message. */
    public static final int SUB_TYPE_TEXT = 0;
    /** A local system line, shown to this user only. */
    public static final int SUB_TYPE_LOCAL_SYSTEM = 65;

    private final int subType;
    private final String content;
    private String authorUserId;
    private long timeInMillisecond;

    YWMessage(int subType, String content) {
        this.subType = subType;
        this.content = content;
    }

    public int getSubType() {
        return subType;
    }

    public String getContent() {
        return content;
    }

    /** The sender's user id; null for a system message. */
    public String getAuthorUserId() {
        return authorUserId;
    }

    public long getTimeInMillisecond() {
        return timeInMillisecond;
    }

    void setSent(String authorUserId, long time) {
        this.authorUserId = authorUserId;
        this.timeInMillisecond = time;
    }
}
