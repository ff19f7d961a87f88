package com.zensara.xkm.listener;

/**
 * 多组的列表展开和合并条件监听
 */

public interface GroupExpandableConditionListener {

    /**
     * 展开是或合并时触发的事件
     * @param groupPosition 组成员的偏移量
     */
    void onGroupdExpandable(int groupPosition);
}
