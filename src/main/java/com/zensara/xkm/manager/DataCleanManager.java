package com.zensara.xkm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import java.io.File;

/**
 * Clears what the app keeps on the device: its preferences at logout, and the web view's cookies
 * and cache when the user deletes the cache.
 */
public class DataCleanManager {

    private static final String PREFS_SUFFIX = ".xml";

    /**
     * Empties every preferences file of the app, through SharedPreferences so that instances
     * already held in memory see the values gone too.
     */
    public static void cleanSharedPreference(Context context) {
        File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        String[] files = dir.list();
        if (files == null) {
            return;
        }
        for (String file : files) {
            if (file.endsWith(PREFS_SUFFIX)) {
                String name = file.substring(0, file.length() - PREFS_SUFFIX.length());
                SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                preferences.edit().clear().commit();
            }
        }
    }

    public static void clearCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Deletes the web view's databases and the contents of the app's cache dirs (the web view
     * keeps its page cache there).
     */
    public static void deleteWebViewCache(Context context) {
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
        deleteContents(context.getCacheDir());
        deleteContents(new File(context.getApplicationInfo().dataDir, "app_webview"));
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
