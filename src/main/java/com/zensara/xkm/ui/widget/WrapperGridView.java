/*
 * A GridView that measures to its full content height by replacing the height spec with a large
 * AT_MOST bound while hasScrollBar is true. updateColumns sizes the grid from the adapter's item
 * count: it picks the column count and installs FrameLayout layout params.
 */
package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.GridView;

public class WrapperGridView extends GridView {
    public boolean hasScrollBar = true;

    public WrapperGridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public WrapperGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapperGridView(Context context) {
        this(context,null);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasScrollBar) {
            // 设置大小
            int expandSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Requires an adapter to be set. With zero items the column count is left unchanged.
     */
    public void updateColumns(int col) {
        int count = getAdapter().getCount();
        if (count > 0) {
            // When there are fewer items than col, count % col equals count, so for 2 items and
            // col 4 the grid gets 2 columns.
            if (count < col) {
                // 数量不足最大列数时，使用数量取余来设置列数
                col = count % col;
            }
            setNumColumns(col);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // A single item shrinks the grid to a third of the screen width and height; any other
        // count fills the parent.
        if(count == 1) {
            setLayoutParams(new FrameLayout.LayoutParams(
                    screenWidth / 3, screenHeight / 3));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
    }
}
