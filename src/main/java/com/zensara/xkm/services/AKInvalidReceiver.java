/*
 * Handles the broadcast that reports an expired login identity by forcing a logout. It shows a
 * long toast, wipes shared preferences, clears the application's bind-account flag, unbinds the
 * cloud push account, and finally opens the login screen in a fresh task.
 */
package com.zensara.xkm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.DataCleanManager;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.util.ToastUtils;

/**
 * 长连接推送,异地提醒广播
 */
public class AKInvalidReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        ToastUtils.toastLong(context, "您的身份过期, 请重新登录...");

        Intent loginIntent = new Intent(context, LoginNewActivity.class);
        // NEW_TASK is required to start an activity from a receiver's non-activity context, and
        // CLEAR_TASK removes the existing back stack so earlier screens are gone.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        //清除sharepreference并解绑云推送账号
        DataCleanManager.cleanSharedPreference(context);
        XKMApplication.getInstance().setIsBindAccountSuccess(false);
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        // The push service lookup can return null, in which case unbinding is skipped.
        if (pushService != null) {
            pushService.unbindAccount();
        }
        // This runs last, after preferences and the bind flag are cleared and the push account is unbound.
        context.startActivity(loginIntent);
    }

}
