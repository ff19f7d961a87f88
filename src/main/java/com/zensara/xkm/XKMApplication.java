/*
 * Holds app-wide state in the single Application object, reached through getInstance once onCreate
 * has run. onCreate starts the IM SDK and its UI customisations, then starts the Alibaba SDK
 * asynchronously. Push binding can be triggered from two places: SDK success and initActiveAndroid
 * after login. It goes through only once a userId is stored, the push service exists and no bind
 * has succeeded yet, and it starts from whichever of those calls comes when all three hold.
 * Screens register themselves in the activity list so they can later be finished by class or all
 * at once.
 */
package com.zensara.xkm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.zensara.xkm.im.ChattingUICustom;
import com.zensara.xkm.im.IMContactHeadClickCallback;
import com.zensara.xkm.im.IMNotificationInitHelper;
import com.zensara.xkm.im.IMProfileCallBack;
import com.zensara.xkm.services.YWConnectionListener;
import com.zensara.xkm.ui.widget.ConversationListUICustom;
import com.zensara.xkm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the session preferences, the per-phone database, the open activities, and the
 * set-up of the IM, push and media services.
 */
public class XKMApplication extends Application {

    private static final String TAG = "XKMApplication";
    /** The IM app key the screens pass to the IM kit. */
    public static final String IM_APP_KEY = "YOUR_IM_APP_KEY";

    /**
     * Null until onCreate runs.
     */
    private static XKMApplication instance;

    private final List<Activity> activities = new ArrayList<>();
    private YWIMKit imKit;
    private String imKitUser;
    /**
     * Set to true by the push callback. While it is true, bindPushAccount returns at once; it
     * stays true until setIsBindAccountSuccess(false) is called.
     */
    private boolean isBindAccountSuccess;

    public static XKMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any SDK set-up, so callbacks that call getInstance already find it.
        instance = this;
        YWAPI.init(this, IM_APP_KEY);
        // The app's customisations of the IM kit's screens, notifications and contacts.
        Pointcut pointcut = new Pointcut();
        YWIMKit.setChattingPageUI(new ChattingUICustom(pointcut));
        YWIMKit.setConversationListUI(new ConversationListUICustom(pointcut));
        YWIMKit.setNotification(new IMNotificationInitHelper(pointcut));
        YWIMKit.setContactProfileCallback(new IMProfileCallBack());
        YWIMKit.setContactHeadClickCallback(new IMContactHeadClickCallback());
        AlibabaSDK.asyncInit(this, new InitResultCallback() {
            @Override
            public void onSuccess() {
                bindPushAccount();
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtil.e(TAG, "AlibabaSDK init failed: " + code + ", " + msg);
            }
        });
    }

    public SharedPreferences getAppSharedPreferences() {
        return getSharedPreferences("xkm_preferences", Context.MODE_PRIVATE);
    }

    /** The IM kit of the stored IM account, made anew when the account changes. */
    public synchronized YWIMKit getIMKit() {
        // With no account stored the key is the empty string, and a kit is made for that.
        String user = getAppSharedPreferences().getString("im_account", "");
        // A stored account that differs from the cached one replaces the kit and adds a fresh
        // connection listener to the new kit's core.
        if (imKit == null || !user.equals(imKitUser)) {
            imKitUser = user;
            imKit = YWAPI.getIMKitInstance(user, IM_APP_KEY);
            imKit.getIMCore().addConnectionListener(new YWConnectionListener(this));
        }
        return imKit;
    }

    /** One database per phone number, so each account keeps its own local data. */
    public void initActiveAndroid(String phone) {
        // Disposes the current database before opening the next. For example, phone "123" opens
        // "123.db", and a null phone gives "null.db".
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(new Configuration.Builder(this).setDatabaseName(phone + ".db").create());
        bindPushAccount();
    }

    /** Binds the logged-in user to the push channel once per session. */
    public void bindPushAccount() {
        final String userId = getAppSharedPreferences().getString("userId", null);
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        // Returns while there is no logged-in user, before the SDK has produced the push service,
        // or after a bind has already succeeded.
        if (userId == null || pushService == null || isBindAccountSuccess) {
            return;
        }
        // Only onSuccess sets the flag. A failure is just logged, so a later call tries again.
        pushService.bindAccount(userId, new CommonCallback() {
            @Override
            public void onSuccess() {
                setIsBindAccountSuccess(true);
            }

            @Override
            public void onFailed(String s, String s1) {
                LogUtil.e(TAG, "bind push account failed: " + s + ", " + s1);
            }
        });
    }

    public void setIsBindAccountSuccess(boolean isBindAccountSuccess) {
        this.isBindAccountSuccess = isBindAccountSuccess;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivityByName(Class<?> clazz) {
        // Iterates over a copy so that removeActivity called during the loop can't disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only, not subclasses.
            if (activity.getClass().equals(clazz)) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity, as on logout. */
    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once rather than waiting for each activity to remove itself.
        activities.clear();
    }
}
