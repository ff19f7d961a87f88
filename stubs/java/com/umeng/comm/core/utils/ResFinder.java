// Stand-in for the Umeng community SDK's ResFinder: keeps the context the SDK would look resources up in.
package com.umeng.comm.core.utils;

import android.content.Context;

public class ResFinder {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
