/*
 * Lets the user reorder grid cells by dragging. The long-click listener set in the constructor
 * starts a drag by storing the cell and its position. While a drag is on, onInterceptTouchEvent
 * claims every event and onTouchEvent moves the cell by translation. On lift, onTouchEvent reports
 * the from and to positions, and endDrag resets the cell. The grid never reorders anything itself,
 * so the adapter change is up to the OnReorderingListener.
 */
package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells are moved by dragging: a long press picks a cell up (and is reported to the
 * OnDragItemLongClickListener), the cell follows the finger, and dropping it on another cell
 * reports both positions to the OnReorderingListener, which reorders the adapter. The limit
 * position is kept for the listeners, which decide what a drop on it means.
 */
public class DragSortGridView extends GridView {

    public interface OnReorderingListener {
        void onReordering(int fromPosition, int toPosition);
    }

    public interface OnDragItemLongClickListener {
        void onDraggedItemLongClick(View view, int position);
    }

    private OnReorderingListener onReorderingListener;
    private OnDragItemLongClickListener onDragItemLongClickListener;
    /**
     * Starts at -1 and is only stored and returned here.
     */
    private int limitPosition = -1;

    /**
     * A non-null dragView means a drag is in progress; it is set by the long click and cleared
     * only by endDrag.
     */
    private int dragPosition = INVALID_POSITION;
    private View dragView;
    /**
     * Finger position of the last ACTION_DOWN in grid coordinates, the origin that the cell's
     * translation is measured from.
     */
    private float downX;
    private float downY;

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                dragView = view;
                // The faded cell marks the drag; endDrag restores alpha 1.
                view.setAlpha(0.6f);
                // A scrolling parent must not take the drag over.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onDragItemLongClickListener != null) {
                    onDragItemLongClickListener.onDraggedItemLongClick(view, position);
                }
                return true;
            }
        });
    }

    public void setOnReorderingListener(OnReorderingListener listener) {
        onReorderingListener = listener;
    }

    public void setOnDragItemLongClickListener(OnDragItemLongClickListener listener) {
        onDragItemLongClickListener = listener;
    }

    public int getLimitPosition() {
        return limitPosition;
    }

    public void setLimitPosition(int limitPosition) {
        this.limitPosition = limitPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        // During a drag the grid takes all events away from its children, so the moves reach
        // onTouchEvent.
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The cell moves by the finger's distance from the down point: down at (100, 200)
                // and a move to (160, 180) give a translation of (60, -20).
                dragView.setTranslationX(ev.getX() - downX);
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                // pointToPosition returns INVALID_POSITION when the lift is not over a cell.
                int toPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Read before endDrag, which resets dragPosition.
                int fromPosition = dragPosition;
                endDrag();
                // A drop outside every cell or on the dragged cell itself only ends the drag.
                if (toPosition != INVALID_POSITION && toPosition != fromPosition && onReorderingListener != null) {
                    onReorderingListener.onReordering(fromPosition, toPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Every event is consumed while dragging, so the grid does not scroll or click under the
        // moving cell.
        return true;
    }

    private void endDrag() {
        dragView.setTranslationX(0);
        dragView.setTranslationY(0);
        dragView.setAlpha(1f);
        dragView = null;
        dragPosition = INVALID_POSITION;
    }
}
