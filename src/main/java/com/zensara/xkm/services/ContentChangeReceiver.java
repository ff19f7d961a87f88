/*
 * Receives the content-change broadcast and passes its "tag" extra to every listener held by the
 * ContentChangeManager singleton, in the order they were added.
 */
package com.zensara.xkm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensara.xkm.listener.OnNotifyCallListener;

import java.util.List;

public class ContentChangeReceiver extends BroadcastReceiver {

    public ContentChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = intent.getStringExtra("tag");
        List<OnNotifyCallListener> contentChangeResolvers = ContentChangeManager.getInstance().getContentChangeResolvers();
        // The manager's list is final and never null, so the null check never fails, and an empty
        // list simply skips the loop.
        if (contentChangeResolvers != null && !contentChangeResolvers.isEmpty()) {
            for (OnNotifyCallListener contentChangeResolver : contentChangeResolvers) {
                contentChangeResolver.onNotifyCall(tag);
            }
        }

    }

}
