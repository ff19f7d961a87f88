/*
 * Binds NoticeCentersVo items to NoticeCenterViewHolder rows on top of CommonAdapter. It passes
 * itself to every holder it creates, as that holder's callback for data-change and page-jump
 * events.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.NoticeCenterViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.NoticeCentersVo;

public class XkmNoticesCenterAdapter extends CommonAdapter<NoticeCentersVo, NoticeCenterViewHolder>
        implements ViewHolder.NotifyDataChangeInfterface {
    private Context mContext;
    public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;
    public XkmNoticesCenterAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected NoticeCenterViewHolder createViewHolder() {
        return new NoticeCenterViewHolder(this);
    }

    /**
     * Same as the no-argument version, but also hands the data item to the holder's initItemData
     * before returning the holder.
     */
    @Override
    protected NoticeCenterViewHolder createViewHolder(NoticeCentersVo dataItem) {
        NoticeCenterViewHolder noticeCenterViewHolder = new NoticeCenterViewHolder(this);
        noticeCenterViewHolder.initItemData(dataItem);
        return noticeCenterViewHolder;
    }

    /**
     * Looks up the item at position and gives it to the holder to display.
     */
    @Override
    protected void setItemData(int position, NoticeCenterViewHolder viewHolder, View rootView) {
        NoticeCentersVo noticeCentersVo= getItem(position);
        viewHolder.setNoticeCenterVo(noticeCentersVo);
    }

    /**
     * These three holder callbacks have empty bodies, so a call to any of them changes nothing.
     */
    @Override
    public void notifyDataChangeNow(int notifyType, String params) {

    }

    @Override
    public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo,String params2) {

    }

    @Override
    public void jumpToOthersPage(String param1,String params2) {

    }

    /**
     * Stores the listener in the public field reNotifyDataChangeInterface, which callers can also
     * assign directly.
     */
    public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface notifyDataChangeNow){
        reNotifyDataChangeInterface = notifyDataChangeNow;
    }

    public interface ReNotifyDataChangeInfterface{
        void reNotifyDataChangeNow(int notifyType,String params);
        void jumpToOthersPage(String noticeId,String departId);
    }
}
