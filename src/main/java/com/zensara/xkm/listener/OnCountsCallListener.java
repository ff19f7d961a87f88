/*
 * Callback that receives a count computed for the given index string.
 */
package com.zensara.xkm.listener;

/**
 * 统计数量的计算监听
 */
public interface OnCountsCallListener {
    void onCountCall(String nIndex, int count);
}
