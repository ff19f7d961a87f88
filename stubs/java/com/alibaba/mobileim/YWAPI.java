// Stand-in for the IM SDK's entry point (the IM server is not rebuilt: state lives in this process).
package com.alibaba.mobileim;

import android.content.Context;

public class YWAPI {

    private static final YWSDKGlobalConfig CONFIG = new YWSDKGlobalConfig();
    private static Context appContext;
    private static String appKey;

    /** Called once by the application: the kit's screens are started from this context. */
    public static synchronized void init(Context context, String key) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appKey = key;
    }

    /** A kit for the user; every kit shares the one state of this process. */
    public static YWIMKit getIMKitInstance(String userId, String key) {
        return new YWIMKit(key != null ? key : getAppKey());
    }

    /** The logged-in IM user, or null. */
    public static String getCurrentUser() {
        return IYWLoginService.getInstance().getLoginUserId();
    }

    public static YWSDKGlobalConfig getYWSDKGlobalConfig() {
        return CONFIG;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    /** The context given to init; the kit cannot start its screens without it. */
    public static synchronized Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("YWAPI.init(context, appKey) was not called");
        }
        return appContext;
    }
}
