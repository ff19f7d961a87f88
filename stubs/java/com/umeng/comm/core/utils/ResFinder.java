// Stand-in for the Umeng community SDK's ResFinder: nothing here looks resources up through it, so the context is not kept.
package com.umeng.comm.core.utils;

import android.content.Context;

public class ResFinder {

    public static void initContext(Context context) {
    }
}
