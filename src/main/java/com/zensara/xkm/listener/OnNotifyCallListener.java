/*
 * Callback told which manager finished a request, identified by tag.
 */
package com.zensara.xkm.listener;

/**
 * 公用的网络请求回调的监听
 */
public interface OnNotifyCallListener {
    void onNotifyCall(String tag);
}
