/*
 * A drag-sortable grid that swaps its height spec for a very large AT_MOST bound before measuring,
 * so it reports the full height of its content instead of scrolling, letting it sit inside a
 * scrolling parent.
 */
package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class NoScrollGridGragView extends DragSortGridView {

	private boolean hasScrollBar = true;

	public NoScrollGridGragView(Context context) {
		super(context);
	}

	public NoScrollGridGragView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridGragView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置不滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// hasScrollBar starts true and nothing in this class changes it, so the expanded spec is
		// what gets used.
		if (hasScrollBar) {
			// 设置大小
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

}
