/*
 * Listens to IM connection state and logs each change. Disconnect code -3, logged as being kicked
 * offline, forces a logout: a warning that the account is in use on another device, cleared shared
 * preferences, a cleared bind-account flag, all app notifications cancelled, cloud push unbound if
 * available, and the login screen opened in a new, cleared task. Other disconnect codes and the
 * reconnect events are only logged.
 */
package com.zensara.xkm.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.DataCleanManager;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.util.ToastUtils;

public class YWConnectionListener implements IYWConnectionListener {
    /**
     * Used for the toast, the notification service and starting the login activity. Because the
     * intent carries NEW_TASK, a non-activity context works here.
     */
    private Context context;

    public YWConnectionListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDisconnect(int code, String info) {
        YWLog.i("LoginState", "onDisconnect" + code + ", " + info);
        // Only -3 triggers the forced logout, and every other code stops after the log line.
        if (code == -3) {
            YWLog.i("LoginState", "被踢下线" + code + ", " + info);
            ToastUtils.toastLong(context, "当前账号已在其他设备登录, 请注意账号安全...");
            Intent intent = new Intent(context, LoginNewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            DataCleanManager.cleanSharedPreference(context);
            //更改换绑账号标记
            XKMApplication.getInstance().setIsBindAccountSuccess(false);
            // 清楚所有的消息被登陆的时候还能收到消息
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels every notification this app has posted, so none from the ended session stay
            // visible.
            notificationManager.cancelAll();
            //解绑云推送账号
            CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
            if (pushService != null) {
                pushService.unbindAccount();
            }
            context.startActivity(intent);

        }
    }

    @Override
    public void onReConnecting() {
        YWLog.i("LoginState", "onReConnecting");
    }

    @Override
    public void onReConnected() {
        YWLog.i("LoginState", "onReConnected");
    }
}
