/*
 * Implements ViewParser with an inflate that returns null for every argument, so its callers get
 * no view.
 */
package com.zensara.xkm.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NullViewParser implements ViewParser {
    @Override
    public View inflate(Context context, ViewGroup parent, boolean attachToRoot) {
        return null;
    }
}
