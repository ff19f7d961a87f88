// Stand-in for the IM kit's emoticon cache; it has no emoticon images, so text stays text.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.SpannableString;

public class IMSmilyCache {

    private static IMSmilyCache instance;

    public static synchronized IMSmilyCache getInstance() {
        if (instance == null) {
            instance = new IMSmilyCache();
        }
        return instance;
    }

    public CharSequence getSmilySpan(Context context, String text, int size, boolean bigSize) {
        return new SpannableString(text == null ? "" : text);
    }
}
