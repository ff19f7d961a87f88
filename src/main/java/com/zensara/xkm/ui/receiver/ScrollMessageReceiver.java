/*
 * Holds a reference to an AutoScrollTextView, which a caller supplies through the setter,
 * alongside a broadcast receiver for scrolling messages.
 */
package com.zensara.xkm.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensara.xkm.ui.widget.AutoScrollTextView;

/**
 * 滚动消息接收器
 *
 */
public class ScrollMessageReceiver extends BroadcastReceiver {
    private AutoScrollTextView scrollTextView;
    /**
     * Replaces any view set earlier; the receiver keeps only the latest one.
     */
    public void setScrollTextView(AutoScrollTextView scrollTextView){
        this.scrollTextView = scrollTextView;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
