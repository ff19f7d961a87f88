// Stand-in for the IM SDK's contact manager (the contact service's object): per-contact receive flags.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.HashMap;
import java.util.Map;

public class YWContactManager extends IYWContactService {

    /** Messages from the contact are received and alerted. */
    public static final int MSG_REC_ALERT = 2;
    /** Messages from the contact are received without an alert. */
    public static final int MSG_REC_NOT_ALERT = 1;

    private static final YWContactManager INSTANCE = new YWContactManager();

    private final Map<String, Integer> msgRecFlags = new HashMap<>();

    public static YWContactManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getMsgRecFlagForContact(String userId, String appKey) {
        Integer flag = msgRecFlags.get(userId);
        return flag == null ? MSG_REC_ALERT : flag;
    }

    /** Keeps the flag (1 no alert, 2 alert) for the contact; the timeout is not needed here. */
    public void setContactMsgRecType(IYWContact contact, int type, int timeout, IWxCallback callback) {
        if (contact == null || contact.getUserId() == null) {
            if (callback != null) {
                callback.onError(2, "no contact");
            }
            return;
        }
        synchronized (this) {
            msgRecFlags.put(contact.getUserId(), type);
        }
        if (callback != null) {
            callback.onSuccess(contact);
        }
    }
}
