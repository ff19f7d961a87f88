package com.zensara.xkm.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks views up under one root and keeps each found view, so repeated lookups are cheap.
 */
public class ViewFinder {
    private final View mRoot;
    private final SparseArray<View> mViews = new SparseArray<View>();

    public ViewFinder(View root) {
        mRoot = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mRoot.findViewById(id);
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return (T) view;
    }
}
