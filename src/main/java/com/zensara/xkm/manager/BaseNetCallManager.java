/*
 * Base for network actions that shows an optional loading dialog, runs the request defined by a
 * subclass, and then reports completion to a listener. A caller invokes callNetAction. It checks
 * connectivity, shows the dialog if asked, and calls netCallActualAction. The request code calls
 * setResult when done, which closes the dialog and sends getTag to the OnNotifyCallListener. When
 * the device is offline, the request is skipped and the listener is notified at once. The
 * showDialog flag links the start and end of a request, so only a dialog that was opened gets
 * closed.
 */
package com.zensara.xkm.manager;

import android.app.Activity;
import android.content.Context;

import com.zensara.net.RestService;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import cynodex.com.tools.listener.DialogController;

/**
 * Networks call base
 *
 */
public abstract class BaseNetCallManager {
    private Context context;
    private WebService webService;
    private DialogController dialogController;
    private OnNotifyCallListener onNotifyCallListener;
    /**
     * Holds the choice from the latest callNetAction, so setResult knows whether a dialog was
     * actually shown.
     */
    private boolean showDialog;

    public BaseNetCallManager(Context context, DialogController dialogController, WebService webService) {
        this.context = context;
        this.dialogController = dialogController;
        // With a null service, the shared common WebService from RestService is used; a service
        // passed in is used as given.
        if (webService == null) {
            this.webService = RestService.getInstance().getCommonService(context, WebService.class);
        } else {
            this.webService = webService;
        }
    }

    public BaseNetCallManager(Context context, DialogController dialogController) {
        this(context, dialogController, null);
    }

    public Context getContext() {
        return context;
    }

    protected TimelineManager getTimelineManager() {
        return TimelineManager.getInstance(context);
    }

    protected WebService getWebService() {
        return webService;
    }

    protected String getUserId() {
        // Defaults differ: a missing user id gives null, while a missing department id gives an
        // empty string.
        return SharedPrefenceUtil.getString("userId", null);
    }

    protected String getDepartId() {
        return SharedPrefenceUtil.getString("departId", "");
    }

    /**
     * 设置网络请求回调的实现类
     * @param onNotifyCallListener
     */
    public void setOnNotifyCallListener(OnNotifyCallListener onNotifyCallListener) {
        this.onNotifyCallListener = onNotifyCallListener;
    }

    /**
     * 是或触发进度条
     * @return true | false
     */
    public boolean isShowDialog() {
        return showDialog;
    }

    /**
     * 发起网络请求, 断网时直接回调通知
     *
     * @param showDialog 是否显示进度条
     */
    public void callNetAction(boolean showDialog) {
        // The flag is stored before the network check, so the offline branch also records it.
        this.showDialog = showDialog;
        if (CommonUtil.checkNetEnable(context)) {
            checkShowDialog();
            netCallActualAction();
        } else {
            // Offline, no dialog was shown, so only the notification is sent.
            setResult(false, true);
        }
    }

    /**
     * 基础的网络请求 -- 默认显示对话框
     */
    public void callNetAction() {
        callNetAction(true);
    }

    /**
     * 实际网络请求的实现类
     */
    protected abstract void netCallActualAction();

    /**
     * 是否需要显示进度条, 需要则显示进度条
     */
    protected void checkShowDialog() {
        if (showDialog  && dialogController != null) {
            dialogController.showLoadingDialog();
        }
    }

    /**
     * 获取当前管理对象的类型
     * @return 当前类的名称
     */
    protected abstract String getTag();

    /**
     * 完成网络请求并回调通知
     * @param isShowDialog 是否关闭进度条
     * @param isNotify 是否需要通知
     */
    protected void setResult(boolean isShowDialog, boolean isNotify) {
        // All three conditions must hold; passing true when no dialog was requested does nothing.
        if (isShowDialog && showDialog && dialogController != null) {
            dialogController.dimissLoadingDialog();
        }
        if (isNotify && onNotifyCallListener != null) {
            // The listener receives the subclass tag, so one listener can tell apart several
            // managers.
            onNotifyCallListener.onNotifyCall(getTag());
        }
    }

    /**
     * 检查当前界面是否正在销毁, 是 true 不是 false
     * @return true | false
     */
    public boolean checkContextFinishing() {
        // Only an Activity context can report finishing; any other context always gives false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 释放当前资源，方便GC回收
     */
    public void release() {
        // After release, the context and service are null, and the listener and dialog are
        // dropped, so this manager should not be used again.
        webService = null;
        context = null;
        dialogController = null;
        onNotifyCallListener = null;
        showDialog = false;
    }
}
