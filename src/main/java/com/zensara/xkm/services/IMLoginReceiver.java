/*
 * Logs the user into IM when its broadcast arrives, using the account stored under "im_account"
 * and the password stored under that account id. Any current IM user is logged out first. If login
 * fails with error code 1, the server is asked through WebService.createIMAccount to create the
 * account. When the server answers HTTP 200 with response message "1", loginIM runs again with the
 * same credentials. The count field caps this at two account-creation attempts per broadcast.
 */
package com.zensara.xkm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.zensara.net.RestService;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.IMAccountInfo;

import java.util.Arrays;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Desc: IM自动登录广播
 */

public class IMLoginReceiver extends BroadcastReceiver {

    private static final String TAG = "IMLoginReceiver";

    /**
     * Reset to 0 in each onReceive. The first code-1 error sees 0 and raises it to 1, the second
     * sees 1 and raises it to 2, and a third sees 2 and stops retrying.
     */
    private int count = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        count = 0;
        final String userId = SharedPrefenceUtil.getString("im_account", null);
        // The password's preference key is the account id itself, so the two values must be saved
        // together.
        final String pwd = SharedPrefenceUtil.getString(userId, null);

        loginIM(context, userId, pwd);

        LogUtil.i(TAG, "userId: " + userId);
    }

    private void loginIM(final Context context, final String user, final String pwd) {
        // IM接入代码
        final YWIMKit imKit = XKMApplication.getInstance().getIMKit();

        IYWLoginService loginService = imKit.getLoginService();

        // An existing IM session is ended before the stored credentials are used.
        String currentUser = YWAPI.getCurrentUser();
        if (!TextUtils.isEmpty(currentUser)) {
            loginService.logout(null);
        }

        try {
            YWLoginParam loginParam = YWLoginParam.createLoginParam(user,
                    pwd);
            loginService.login(loginParam, new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    LogUtil.i(TAG, "IYWLoginService, onSuccess: " + Arrays.toString(arg0));
                }

                @Override
                public void onProgress(int arg0) {
                    LogUtil.i(TAG, "IYWLoginService, onProgress: " + arg0);

                }

                @Override
                public void onError(int errCode, String description) {
                    // 账号不存在时先创建IM账号, 再重试登录
                    if (errCode == 1 && count < 2) {
                        count++;
                        IMAccountInfo info = new IMAccountInfo();
                        // The account is read again from "im_account", which is the same source as
                        // user, so the two match unless preferences changed in between.
                        String userId = SharedPrefenceUtil.getString("im_account", null);
                        info.setAccount(userId);
                        String name = SharedPrefenceUtil.getString("name", null);
                        // The new account takes the stored IM password that the retry logs in
                        // with, and the stored name as its nick.
                        info.setPassword(pwd);
                        info.setNick(name);
                        Call<BaseVo> call = RestService.getInstance()
                                .getCommonService(context, WebService.class)
                                .createIMAccount(info);
                        call.enqueue(new Callback<BaseVo>() {
                            @Override
                            public void onResponse(Response<BaseVo> response, Retrofit requests) {
                                LogUtil.i(TAG, "服务器响应信息: " + response.code() + ", " + response.message());
                                // Success requires both status 200 and response message "1". The
                                // retry reuses the original user and pwd, and count is not reset,
                                // so the two-attempt cap spans the nested retries.
                                if (response.code() == 200 && "1".equals(response.body().getResponseMsg())) {
                                    loginIM(context, user, pwd);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                LogUtil.i(TAG, "无响应: " + t.getMessage());
                            }
                        });
                    }
                    // Every login error is logged, including the one that starts account creation.
                    LogUtil.i(TAG, "IYWLoginService, onError: " + errCode + ", " + description);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building the parameters or starting the login are only
            // logged, so no retry happens.
            LogUtil.i(TAG, "IYWLoginService, login exception: " + e.getMessage());
        }
    }

}
