// Stand-in for com.cjj's MaterialRefreshLayout: a FrameLayout whose child, pulled down at its top (or up at its bottom), starts a refresh (or load-more) until finished.
package com.cjj;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private ProgressBar header;
    private ProgressBar footer;
    private final int touchSlop;
    /** How far the child has to be pulled to start. */
    private final int threshold;
    private float downY;
    /** +1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (70 * context.getResources().getDisplayMetrics().density);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void finishRefresh() {
        refreshing = false;
        settle();
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        settle();
    }

    private void ensureIndicators() {
        if (header == null) {
            header = indicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            footer = indicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * In this stub each indicator is a plain indeterminate ProgressBar added as an extra child,
     * unlike the library, which draws a wave header with a circular progress bar.
     */
    private ProgressBar indicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    /** The pulled view: the first child that is not an indicator. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || listener == null || refreshing || loadingMore) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !ViewCompat.canScrollVertically(content, -1)) {
                    pulling = 1;
                } else if (loadMore && dy < -touchSlop && !ViewCompat.canScrollVertically(content, 1)) {
                    pulling = -1;
                }
                return pulling != 0;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (pulling == 0 || content == null) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pulling > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
                int direction = pulling;
                pulling = 0;
                if (Math.abs(dy / 2) >= threshold && direction * dy > 0) {
                    start(direction > 0);
                } else {
                    settle();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = 0;
                settle();
                return true;
            default:
                return true;
        }
    }

    private void start(boolean refresh) {
        ensureIndicators();
        View content = content();
        if (refresh) {
            refreshing = true;
            content.setTranslationY(header.getHeight() > 0 ? header.getHeight() : threshold / 2f);
            header.setVisibility(VISIBLE);
            header.bringToFront();
            listener.onRefresh(this);
        } else {
            loadingMore = true;
            content.setTranslationY(-(footer.getHeight() > 0 ? footer.getHeight() : threshold / 2f));
            footer.setVisibility(VISIBLE);
            footer.bringToFront();
            listener.onRefreshLoadMore(this);
        }
    }

    /** Puts the child back and hides the indicators of what is no longer running. */
    private void settle() {
        ensureIndicators();
        if (!refreshing) {
            header.setVisibility(GONE);
        }
        if (!loadingMore) {
            footer.setVisibility(GONE);
        }
        View content = content();
        if (content != null && !refreshing && !loadingMore) {
            // The child jumps straight back to rest here, whereas the library animates its
            // translation back to zero when a refresh or load-more finishes.
            content.setTranslationY(0);
        }
    }
}
