// Stand-in for the Alibaba cloud push service: keeps the bound account in memory (no push cloud).
package com.alibaba.sdk.android.push;

public class CloudPushService {

    private String account;

    /** Binds the device to the account and answers on the calling thread. */
    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.length() == 0) {
            if (callback != null) {
                callback.onFailed("-1", "account is empty");
            }
            return;
        }
        synchronized (this) {
            this.account = account;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void unbindAccount() {
        unbindAccount(null);
    }

    public void unbindAccount(CommonCallback callback) {
        synchronized (this) {
            account = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The bound account, or null. */
    public synchronized String getAccount() {
        return account;
    }
}
