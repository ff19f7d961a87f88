package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reply list under a notice's detail. The page scrolls as a whole, so the list is as tall as
 * all its rows.
 */
public class CommentRefreshListView extends XkmRefreshListView {

    public CommentRefreshListView(Context context) {
        super(context);
    }

    public CommentRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
