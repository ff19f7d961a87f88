/*
 * Offers three actions: back, clear cache and exit. The last two are confirmed through one lazily
 * created NormalNoteDialog, whose tag ("exit" or "delete") comes back in onCommited to choose the
 * work. Exit unbinds the push account and then logs out whether or not the unbind succeeds. Logout
 * clears preferences, releases the timeline manager, cancels notifications, and after 1.5 seconds
 * reopens the main activity with an exit flag. Delete clears cookies, WebView cache and IM
 * conversations on the UI thread. It then prunes cached preferences and clears Glide's disk cache
 * on a worker thread before dismissing the loading dialog on the UI thread.
 */
package com.zensara.xkm.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.DataCleanManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.Map;
import java.util.Set;

public class SettingsActivity extends XkmBasicTemplateActivity implements View.OnClickListener,NormalNoteDialog.OnCommitListener {


    /**
     * This dialog is created on first use and reused for both confirmations. Its listener is this
     * activity.
     */
    private NormalNoteDialog noteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.bt_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_exit:
                // The first argument is the tag that the dialog hands back to onCommited.
                getNoteDialog().show("exit","退出应用","确定要退出 \"小科秘\" 吗?");
                break;
            case R.id.tv_delete:
                getNoteDialog().show("delete","清空缓存","确定要清空缓存吗?");
                break;
        }
    }

    private NormalNoteDialog getNoteDialog() {
        if (noteDialog == null){
            noteDialog = new NormalNoteDialog(this);
            noteDialog.setOnCommitListener(this);
        }
        return noteDialog;
    }

    @Override
    public void onCommited(Object tag) {
        if ("exit".equals(tag)){
            showLoadingDialog();
            // The bind flag is cleared before unbinding starts, so it is already false even if the
            // unbind never completes.
            XKMApplication.getInstance().setIsBindAccountSuccess(false);
            CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
            // Both callbacks call logout, so exiting never depends on the push service succeeding.
            pushService.unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.e("Application-initOneSDK","推送账号解绑成功");
                    logout();
                }

                @Override
                public void onFailed(String s, String s1) {
                    LogUtil.e("Application-initOneSDK","推送账号解绑失败： " + "s:"+s+", s1:"+s1);
                    logout();
                }
            });
        }else if ("delete".equals(tag)){ // delete cache data
            showLoadingDialog();
            DataCleanManager.clearCookies(this);
            DataCleanManager.deleteWebViewCache(this);
            YWIMKit imKit = XKMApplication.getInstance().getIMKit();
            imKit.getConversationService().deleteAllConversation();

            // Glide's clearDiskCache must run off the main thread, so the preference pruning and
            // the disk clearing run on a new thread.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // 清除SharePreference中的缓存
                    String userId = SharedPrefenceUtil.getString("userId",null);
                    SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(SettingsActivity.this);
                    SharedPreferences sp = cacheManager.getSharePreferences();
                    Map<String, ?> all = sp.getAll();
                    if(all != null){
                        SharedPreferences.Editor editor = sp.edit();
                        Set<? extends Map.Entry<String, ?>> entrySet = all.entrySet();
                        for(Map.Entry<String, ?> entry : entrySet){
                            String key = entry.getKey();
                            // Keys containing the current user id are kept and all other keys are
                            // removed. For example, for user "u1", "timeline_u1" survives and
                            // "banner" is dropped.
                            if(!key.contains(userId)){
                                editor.remove(key);
                            }
                        }
                        // The removals are collected in one editor and written once with apply.
                        editor.apply();
                    }

                    Glide.get(SettingsActivity.this).clearDiskCache();
                    // Dismissing the dialog and releasing the cache manager go back to the UI
                    // thread after the disk cache is cleared.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dimissLoadingDialog();
                            SimpleCacheManager.getInstance(SettingsActivity.this).release();
                        }
                    });
                }
            }.start();
        }
    }

    private void logout(){
        // Preferences are wiped before the timeline manager is released.
        DataCleanManager.cleanSharedPreference(getApplicationContext());
        TimelineManager.getInstance(this).release();

        // The loading dialog stays up for 1500 ms before the main activity is started with "exit"
        // set to 1. Only after that does the application's exit run and this activity finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dimissLoadingDialog();
                Intent intent = new Intent(SettingsActivity.this,XkmMainActivity.class);
                intent.putExtra("exit",1);
                startActivity(intent);
                XKMApplication.getInstance().exit();
                finish();
            }
        },1500);
        // 清空通知
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cancelled immediately, before the delayed navigation runs.
        nm.cancelAll();
    }
}
