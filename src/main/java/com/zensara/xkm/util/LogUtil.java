/*
 * Level-named wrappers around android.util.Log that write only while released is false; released
 * is true and nothing in this class changes it, so as written every call logs nothing.
 */
package com.zensara.xkm.util;

import android.util.Log;

public class LogUtil {

    private static boolean released = true;

    public static void i(String TAG, String msg) {
        if (!released) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (!released) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String TAG, String msg, Throwable e) {
        if (!released) {
            Log.e(TAG, msg, e);
        }
    }


    public static void d(String TAG, String msg) {
        if (!released) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (!released) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (!released) {
            Log.w(TAG, msg);
        }
    }

    public static void wtf(String TAG, String msg) {
        if (!released) {
            Log.wtf(TAG, msg);
        }
    }
}
