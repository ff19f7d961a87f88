package com.zensara.xkm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of news that switches to the next text every few seconds once startAutoScroll is
 * called, going round the list. With no texts it shows the empty text and stops.
 */
public class AutoScrollTextView extends TextView {

    private static final long SWITCH_INTERVAL = 3000;

    private final List<String> texts = new ArrayList<String>();
    private String emptyText;
    private int index;
    private boolean switching;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            if (texts.isEmpty()) {
                switching = false;
                setText(emptyText);
                return;
            }
            index = index % texts.size();
            setText(texts.get(index));
            index++;
            postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public AutoScrollTextView(Context context) {
        super(context);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        if (texts.isEmpty()) {
            setText(emptyText);
        }
    }

    public void addText(String text) {
        texts.add(text);
    }

    /**
     * Replaces the texts; the next switch starts from the first.
     */
    public void setTextList(List<String> list) {
        texts.clear();
        texts.addAll(list);
        index = 0;
    }

    public boolean isSwitching() {
        return switching;
    }

    public void startAutoScroll() {
        removeCallbacks(switchTask);
        switching = true;
        post(switchTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(switchTask);
        switching = false;
        super.onDetachedFromWindow();
    }
}
