/*
 * Lists member groups by handing each MemberGroupsVo from the shared CommonAdapter base to a
 * DepartmentMembersViewHolder. The holder reports changes back through this adapter, which passes
 * them on to a parent listener.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.DepartmentMembersViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MemberGroupsVo;

public class DeptSelectedMemberItemAdapter extends CommonAdapter<MemberGroupsVo, DepartmentMembersViewHolder > implements ViewHolder.NotifyDataChangeInfterface{
    
    private Context mContext;
    private DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface mReNotifyDataChange;
    public DeptSelectedMemberItemAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected DepartmentMembersViewHolder createViewHolder() {
        // Both factory methods build the same holder type, with this adapter as its change
        // callback, whatever data is passed.
        return new DepartmentMembersViewHolder(this);
    }

    @Override
    protected DepartmentMembersViewHolder createViewHolder(MemberGroupsVo data) {
        return new DepartmentMembersViewHolder(this);
    }

    @Override
    protected void setItemData(int position, DepartmentMembersViewHolder viewHolder, View convertView) {
        // The holder does all binding; this adapter only supplies the group for the position.
        MemberGroupsVo vo = getItem(position);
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
        // Passes params on but always sends id 0 in place of the id the holder gave. Nothing
        // happens until setReNotifyDataChangeInterface has been called.
        if(mReNotifyDataChange != null) {
            mReNotifyDataChange.reNotifyDataChangeNow(0, params);
        }
    }

    public void setReNotifyDataChangeInterface(DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface reNotifyDataChange) {
        this.mReNotifyDataChange = reNotifyDataChange;
    }
}
