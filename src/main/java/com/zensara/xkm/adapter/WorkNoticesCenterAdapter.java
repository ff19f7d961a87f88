/*
 * Adapts WorkNoticeCentersVo items to WorkNoticeViewHolder rows through the base adapter's hooks:
 * a holder is created for a row, optionally seeded with its item, and setItemData pushes the item
 * at a position into its holder. The class also serves as the holder callback interface and keeps
 * a ReNotifyDataChangeInfterface supplied by the caller.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.adapter.viewholder.WorkNoticeViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

public class WorkNoticesCenterAdapter extends CommonAdapter<WorkNoticeCentersVo,WorkNoticeViewHolder>
        implements ViewHolder.NotifyDataChangeInfterface{

    private Context mContext;

    public WorkNoticesCenterAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected WorkNoticeViewHolder createViewHolder() {
        return new WorkNoticeViewHolder(mContext);
    }

    /**
     * This variant also calls initItemData so the holder starts out with the given item.
     */
    @Override
    protected WorkNoticeViewHolder createViewHolder(WorkNoticeCentersVo dataItem) {
        WorkNoticeViewHolder noticeCenterViewHolder = new WorkNoticeViewHolder(mContext);
        noticeCenterViewHolder.initItemData(dataItem);
        return noticeCenterViewHolder;
    }

    @Override
    protected void setItemData(int position, WorkNoticeViewHolder viewHolder, View rootView) {
        // Hands the holder the item at position; rootView is not used here.
        viewHolder.setWorkNoticeCentersVo(getItem(position));
    }

    /**
     * Callback interface for the hosting screen, stored in reNotifyDataChangeInterface through the
     * setter below.
     */
    public interface ReNotifyDataChangeInfterface {
        void reNotifyDataChangeNow(int notifyType, String params);

        void jumpToOthersPage(String pageArgs, String pageArgsEx);
    }

    @Override
    public void notifyDataChangeNow(int currentChoiceNum, String params) {

    }

    @Override
    public void jumpToOthersPage(String informId, String title) {

    }

    public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;

    public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface notifyDataChangeNow) {
        this.reNotifyDataChangeInterface = notifyDataChangeNow;
    }

    @Override
    public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo, String params2) {

    }
}
