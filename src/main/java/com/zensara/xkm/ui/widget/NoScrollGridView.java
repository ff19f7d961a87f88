package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image grid as tall as all its rows: WrapperGridView under the name its screens use. These
 * grids sit in any layout, so updateColumns only sets the column count and leaves the grid's
 * layout params (which WrapperGridView makes FrameLayout ones) alone.
 */
public class NoScrollGridView extends WrapperGridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * col columns, or fewer when there are fewer items; no change without items.
     */
    @Override
    public void updateColumns(int col) {
        int count = getAdapter().getCount();
        if (count > 0) {
            setNumColumns(Math.min(count, col));
        }
    }
}
