/*
 * Keeps one process-wide list of content-change listeners and sends a broadcast that carries a
 * change tag. ContentChangeReceiver picks up that broadcast and hands the tag to each listener in
 * this list. notifyContentChange therefore reaches listeners only through a registered receiver
 * for ACTION_CONTENT_CHANGE_BROADCAST. The TAG constants name which data set changed.
 */
package com.zensara.xkm.services;

import android.content.Context;
import android.content.Intent;

import com.zensara.xkm.listener.OnNotifyCallListener;

import java.util.ArrayList;
import java.util.List;

public class ContentChangeManager {
    public static final String ACTION_CONTENT_CHANGE_BROADCAST = "xkm.content.change.receiver";
    //同事变化
    public static final String TAG_COLLEAGUES_CHANGE = "xkm_colleagues_change";
    //我的患者变化
    public static final String TAG_MY_PATIENTS_CHANGE = "xkm_my_patients_change";
    //科室患者变化
    public static final String TAG_DEPARTMENT_PATIENTS_CHANGE = "xkm_department_patients_change";
    //本地科室患者变化
    public static final String TAG_DEPT_PATIENTS_LOCAL_CHANGE = "xkm_department_patients_local_change";
    //门诊录变化
    public static final String TAG_MEDICAL_NOTE_CHANGE = "xkm_medical_note_change";

    /**
     * getContentChangeResolvers hands out this same list, and the receiver walks it with a
     * for-each loop. Listeners must not add or remove themselves from inside onNotifyCall, or the
     * loop throws ConcurrentModificationException.
     */
    private final List<OnNotifyCallListener> contentChangeResolvers = new ArrayList<>();

    private ContentChangeManager() {
    }

    private static ContentChangeManager instance;

    /**
     * Creates the single instance on the first call and returns that same instance on later calls.
     */
    public static ContentChangeManager getInstance() {
        if (instance == null) {
            synchronized (ContentChangeManager.class) {
                instance = new ContentChangeManager();
            }
        }

        return instance;
    }

    public List<OnNotifyCallListener> getContentChangeResolvers() {
        return contentChangeResolvers;
    }

    public void addContentChangeResolver(OnNotifyCallListener contentChangeResolver) {
        // Duplicates are not rejected, so a listener added twice is called twice for each
        // broadcast.
        contentChangeResolvers.add(contentChangeResolver);
    }

    public void removeContentChangeResolver(OnNotifyCallListener contentChangeResolver) {
        // Removes only the first matching entry, found by equals.
        contentChangeResolvers.remove(contentChangeResolver);
    }

    public void clearContentChangeResolvers(){
        contentChangeResolvers.clear();
    }

    public void notifyContentChange(Context context, String tag) {
        Intent intent = new Intent(ACTION_CONTENT_CHANGE_BROADCAST);
        // The tag travels in the "tag" extra, which is the key ContentChangeReceiver reads.
        intent.putExtra("tag", tag);
        context.sendBroadcast(intent);
    }

}
