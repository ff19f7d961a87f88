// Stand-in for the IM SDK's login service; the IM server is not rebuilt, so any named account logs in.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.login.YWLoginState;

/** The login of this process, shared by every kit. Callbacks run on the calling thread. */
public class IYWLoginService {

    private static final IYWLoginService INSTANCE = new IYWLoginService();

    private String loginUserId;
    private YWLoginState state = YWLoginState.idle;

    public static IYWLoginService getInstance() {
        return INSTANCE;
    }

    public void login(YWLoginParam param, IWxCallback callback) {
        String user = param == null ? null : param.getUserId();
        synchronized (this) {
            if (user == null || user.length() == 0) {
                state = YWLoginState.fail;
            } else {
                loginUserId = user;
                state = YWLoginState.success;
            }
        }
        if (callback == null) {
            return;
        }
        if (user == null || user.length() == 0) {
            callback.onError(2, "no account to log in with");
        } else {
            callback.onSuccess(user);
        }
    }

    public void logout(IWxCallback callback) {
        synchronized (this) {
            loginUserId = null;
            state = YWLoginState.idle;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in user, or null. */
    public synchronized String getLoginUserId() {
        return loginUserId;
    }

    public synchronized YWLoginState getLoginState() {
        return state;
    }
}
