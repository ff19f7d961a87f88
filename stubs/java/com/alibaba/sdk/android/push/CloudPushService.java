// Stand-in for the Alibaba cloud push service: binding and unbinding answer through their callback (no push cloud).
package com.alibaba.sdk.android.push;

public class CloudPushService {

    /** Binds the device to the account and answers on the calling thread. */
    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.length() == 0) {
            if (callback != null) {
                callback.onFailed("-1", "account is empty");
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void unbindAccount() {
        unbindAccount(null);
    }

    public void unbindAccount(CommonCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
