// Stand-in for the Alibaba OneSDK entry point (init and service lookup); no cloud behind it.
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.push.CloudPushService;

public class AlibabaSDK {

    private static Context appContext;
    private static MediaService mediaService;
    private static CloudPushService pushService;

    /**
     * Keeps the application context (the media service stores uploads under its files dir) and
     * reports success through the callback on the calling thread.
     */
    public static void asyncInit(Context context, InitResultCallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onFailure(-1, "context is null");
            }
            return;
        }
        synchronized (AlibabaSDK.class) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** One instance per service; null for a service this stand-in does not have. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        if (type == MediaService.class) {
            if (mediaService == null) {
                mediaService = new MediaService();
            }
            return (T) mediaService;
        }
        if (type == CloudPushService.class) {
            if (pushService == null) {
                pushService = new CloudPushService();
            }
            return (T) pushService;
        }
        return null;
    }

    /** The context given to asyncInit, or null before it. */
    public static synchronized Context getContext() {
        return appContext;
    }
}
