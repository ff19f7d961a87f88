/*
 * Lists selected department members by passing each DepartMemberSelectedVo to a
 * DepartmentSelectedGroupViewHolder, which reports changes back through this adapter. Those
 * changes go on to whatever parent listener is registered.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.DepartmentSelectedGroupViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMemberSelectedVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;

public class DeptSelectedMembersAdapter extends CommonAdapter<DepartMemberSelectedVo, DepartmentSelectedGroupViewHolder> implements ViewHolder.NotifyDataChangeInfterface{
    
    private Context mContext;
    private DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface mReNotifyDataChange;
    public DeptSelectedMembersAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected DepartmentSelectedGroupViewHolder createViewHolder() {
        // Every holder gets this adapter as its callback, so holder events come back to
        // notifyDataChangeNow.
        return new DepartmentSelectedGroupViewHolder(this);
    }

    @Override
    protected DepartmentSelectedGroupViewHolder createViewHolder(DepartMemberSelectedVo data) {
        return new DepartmentSelectedGroupViewHolder(this);
    }

    @Override
    protected void setItemData(int position, DepartmentSelectedGroupViewHolder viewHolder, View convertView) {
        // Binding is left entirely to the holder; only the item at this position is supplied.
        DepartMemberSelectedVo vo = getItem(position);
        viewHolder.setDeptMembersGroup(vo);
    }

    @Override
    public void jumpToOthersPage(DepartMentNoticesVo que, String url) {

    }

    @Override
    public void jumpToOthersPage(String type, String gUrl) {

    }

    @Override
    public void notifyDataChangeNow(int id, String params) {
        // The holder's id is replaced by 0 before forwarding; without a registered listener the
        // change is dropped.
        if(mReNotifyDataChange != null) {
            mReNotifyDataChange.reNotifyDataChangeNow(0, params);
        }
    }

    public void setReNotifyDataChangeInterface(DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface reNotifyDataChange) {
        this.mReNotifyDataChange = reNotifyDataChange;
    }
}
