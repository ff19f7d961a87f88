// Stand-in for the IM SDK's tribe (group chat): id, name, notice and this user's receive setting.
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribe {

    /** Messages are received and alerted. */
    public static final int MSG_REC_ALERT = 2;
    /** Messages are received without an alert. */
    public static final int MSG_REC_NOT_ALERT = 1;

    private final long tribeId;
    private String tribeName;
    private String tribeNotice;
    private int msgRecType = MSG_REC_ALERT;

    public YWTribe(long tribeId) {
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }

    public String getTribeName() {
        return tribeName;
    }

    /** The notice text (the app keeps a JSON object with its departId here). */
    public String getTribeNotice() {
        return tribeNotice;
    }

    public int getMsgRecType() {
        return msgRecType;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public void setTribeNotice(String tribeNotice) {
        this.tribeNotice = tribeNotice;
    }

    public void setMsgRecType(int msgRecType) {
        this.msgRecType = msgRecType;
    }

    @Override
    public String toString() {
        return "YWTribe{" + tribeId + ", " + tribeName + "}";
    }
}
