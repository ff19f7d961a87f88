/*
 * Shows department notices through ApproveNoticesViewHolder, which gets this adapter as its
 * callback. When a holder reports a change of type 1 the list refreshes and the event is passed on
 * to reNotifyDataChangeInterface; jump requests carrying a notice are passed on the same way,
 * while other change types and id-based jumps stop here.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.ApproveNoticesViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;

public class ApproveNoticesAdapter extends CommonAdapter<DepartMentNoticesVo, ApproveNoticesViewHolder> implements ViewHolder.NotifyDataChangeInfterface {
    private Context mContext;
    /**
     * Receives the refresh and jump events passed on from holders; while null, they go nowhere.
     */
    public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;

    public ApproveNoticesAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected ApproveNoticesViewHolder createViewHolder() {
        return new ApproveNoticesViewHolder(this);
    }

    /**
     * Both factory methods build the same holder, whatever notice is given.
     */
    @Override
    protected ApproveNoticesViewHolder createViewHolder(DepartMentNoticesVo deparMentNoticesVo) {
        return new ApproveNoticesViewHolder(this);
    }

    @Override
    protected void setItemData(int i, ApproveNoticesViewHolder approveNoticesViewHolder, View view) {
        DepartMentNoticesVo departMentVo = getItem(i);
        approveNoticesViewHolder.setDepartMentNoticesVo(departMentVo);
    }

    /**
     * 刷新列表并转发通知
     */
    @Override
    public void notifyDataChangeNow(int type, String json) {
        // Only type 1 refreshes and forwards; every other type is ignored.
        if (type == 1) {
            notifyDataSetChanged();
            if (reNotifyDataChangeInterface != null) {
                reNotifyDataChangeInterface.reNotifyDataChangeNow(type, json);
            }
        }
    }

    public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface reNotifyDataChangeInterface) {
        this.reNotifyDataChangeInterface = reNotifyDataChangeInterface;
    }

    /**
     * 跳转到其他界面
     */
    @Override
    public void jumpToOthersPage(DepartMentNoticesVo vo, String jumpType) {
        if(reNotifyDataChangeInterface != null) {
            reNotifyDataChangeInterface.jumpToOthersPage(vo, jumpType);
        }
    }

    /**
     * Id-based jumps are not acted on by this adapter.
     */
    @Override
    public void jumpToOthersPage(String nextRefId, String jumpType) {
    }

    public interface ReNotifyDataChangeInfterface {
        void reNotifyDataChangeNow(int type, String json);
        void jumpToOthersPage(DepartMentNoticesVo vo, String jumpType);
    }
}
