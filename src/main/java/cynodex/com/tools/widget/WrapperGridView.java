/*
 * A GridView that by default measures tall enough to show all its rows instead of scrolling, and
 * that can fit its column count and layout to the adapter's item count.
 */
package cynodex.com.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * 可自动适应高度的GridView
 */
public class WrapperGridView extends GridView {

    /**
     * When true, onMeasure ignores the parent's height limit; set it to false for normal GridView
     * measuring.
     */
    public boolean hasScrollBar = true;

    public WrapperGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrapperGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrapperGridView(Context context) {
        this(context, null);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasScrollBar) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold in its 30 size
            // bits, so AT_MOST lets the grid take the full height of its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void updateColumns(int maxCol) {
        int count = 0;
        // The adapter must be set first. An empty adapter leaves the column count unchanged and
        // count at 0.
        Adapter adapter = getAdapter();
        if ((count = adapter.getCount()) > 0) {
            // When count is below maxCol, count % maxCol equals count. For example, 3 items with
            // maxCol 4 gives 3 columns, and 6 items gives 4.
            setNumColumns(count < maxCol ? count % maxCol : maxCol);
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // A single item gets a box a third of the screen in each direction: on 1080 by 1920 pixels
        // that is 360 by 640. Any other count, including 0, fills the parent.
        if (count == 1) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 3, height / 3);
            setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
        }
    }
}
