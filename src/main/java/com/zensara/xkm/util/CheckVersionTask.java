package com.zensara.xkm.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * "Check for update" of the About screen. The app-store update service this asked is not part of
 * the project, so there is never a newer version: start reports the installed one as current.
 */
public class CheckVersionTask {

    private Context mContext;

    public void setmContext(Context context) {
        mContext = context;
    }

    public void start() {
        String version = "";
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ToastUtils.toast(mContext, "当前已是最新版本 " + (version == null ? "" : version));
    }
}
