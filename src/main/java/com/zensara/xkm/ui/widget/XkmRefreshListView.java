/*
 * Wraps a ListView with a pull-down header and a load-more footer, both built in code. Touches
 * drive a small state machine (DONE, pulling, release-ready, refreshing) through setState, which
 * moves the header by its top padding and sets its text and spinner. A release past the header's
 * height calls onRefresh, and the screen must call onRefreshComplete to return to DONE. Pulling
 * only works after setOpertType adds the header; the footer is added at construction. Load more is
 * blocked while the footer's progress bar is visible, which the screens toggle through
 * getLoadMoreProcessBar.
 */
package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down from its top and loads more at its bottom.
 * setOpertType: 1 pull to refresh only, 2 pull to refresh and load more (a tap on the footer
 * calls onLoadMore, coming to rest at the last row calls onAutoLoading), anything else neither.
 * The footer starts hidden; the screens show it when there may be more rows.
 */
public class XkmRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();

        void onAutoLoading();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private LinearLayout headerView;
    private TextView headerTv;
    private ProgressBar headerProgressBar;
    /**
     * Natural height of the header, measured once in init; it is both the pull threshold and the
     * hiding offset.
     */
    private int headerHeight;

    private LinearLayout footerView;
    private TextView loadMoreTv;
    private ProgressBar loadMoreProcessBar;

    private OnRefreshListener refreshListener;
    private int opertType;
    private int state = DONE;
    /**
     * -1 means no pull origin is recorded for the current gesture.
     */
    private float startY = -1;

    public XkmRefreshListView(Context context) {
        this(context, null);
    }

    public XkmRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XkmRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int padding = dip(12);
        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgressBar.setVisibility(View.GONE);
        headerTv = new TextView(context);
        headerTv.setPadding(padding, padding, padding, padding);
        headerView.addView(headerProgressBar);
        headerView.addView(headerTv);
        // Unspecified measure specs give the header's natural height; a negative top padding of
        // that size hides it above the list.
        headerView.measure(0, 0);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);

        footerView = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A hidden footer takes no room in the list.
                if (getVisibility() == View.GONE) {
                    setMeasuredDimension(0, 0);
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        footerView.setGravity(Gravity.CENTER);
        loadMoreProcessBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        loadMoreProcessBar.setVisibility(View.GONE);
        loadMoreTv = new TextView(context);
        loadMoreTv.setPadding(padding, padding, padding, padding);
        loadMoreTv.setText("加载更多");
        footerView.addView(loadMoreProcessBar);
        footerView.addView(loadMoreTv);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoadMore() && refreshListener != null) {
                    refreshListener.onLoadMore();
                }
            }
        });
        // Added before any adapter is set, and not selectable. Its position is therefore always
        // getCount() - 1.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * A refreshing list (1 or 2) gets the pull header as its row 0, so its screens take data
     * index = position - 1; the other lists have no header.
     */
    public void setOpertType(int opertType) {
        this.opertType = opertType;
        // The header-count check keeps repeated calls from adding the header twice; a later type
        // change never removes it.
        if (canRefresh() && getHeaderViewsCount() == 0) {
            addHeaderView(headerView, null, false);
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public ProgressBar getLoadMoreProcessBar() {
        return loadMoreProcessBar;
    }

    public TextView getLoadMoreTv() {
        return loadMoreTv;
    }

    /**
     * Ends a refresh: the header hides again.
     */
    public void onRefreshComplete() {
        setState(DONE, 0);
    }

    private boolean canRefresh() {
        return opertType == 1 || opertType == 2;
    }

    private boolean canLoadMore() {
        // The visible footer spinner marks a load in progress, so taps and scroll stops cannot
        // start a second one.
        return opertType == 2 && loadMoreProcessBar.getVisibility() != View.VISIBLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, or for non-refreshing lists, touches go straight to ListView.
        if (canRefresh() && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only start when row 0, the header, is on screen.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture that began lower in the list picks up its origin once it scrolls
                    // back to the top.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // The finger's travel is halved. With headerHeight 48, a 120 px drag gives
                        // pulled 60 ≥ 48, so the state is RELEASE_TO_REFRESH and the header's top
                        // padding is 60 - 48 = 12.
                        int pulled = (int) ((ev.getY() - startY) / 2);
                        if (pulled > 0) {
                            setState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pulled);
                            // Keeps the list pinned at the top and consumes the move, so it pulls
                            // the header instead of scrolling.
                            setSelection(0);
                            return true;
                        }
                        // Dragging back up past the origin hides the header again.
                        setState(DONE, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == RELEASE_TO_REFRESH) {
                        // Padding 0 shows the whole header until onRefreshComplete.
                        setState(REFRESHING, headerHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                        return true;
                    }
                    if (state == PULL_TO_REFRESH) {
                        setState(DONE, 0);
                        // A short pull ends with a cancel copy of the event, so ListView drops its
                        // own tracking of the gesture instead of treating it as a click or fling.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                    setState(DONE, 0);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int newState, int pulled) {
        state = newState;
        // Top padding is pulled - headerHeight while pulling, 0 while refreshing and -headerHeight
        // when done.
        headerView.setPadding(0, newState == DONE ? -headerHeight : pulled - headerHeight, 0, 0);
        headerProgressBar.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        if (newState == PULL_TO_REFRESH) {
            headerTv.setText("下拉刷新");
        } else if (newState == RELEASE_TO_REFRESH) {
            headerTv.setText("松开刷新");
        } else if (newState == REFRESHING) {
            headerTv.setText("正在刷新...");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This fires only at rest when loading is allowed and there is at least one row besides
        // the header and footer. The last visible position must also reach the footer's, i.e. the
        // list is scrolled to its end.
        if (scrollState == SCROLL_STATE_IDLE && canLoadMore() && refreshListener != null
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            refreshListener.onAutoLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private int dip(int dp) {
        // Converts dp to whole pixels with the display's density, truncating any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
