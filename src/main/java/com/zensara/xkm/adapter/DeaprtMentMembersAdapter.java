/*
 * Binds DeptMembersGroup items from CommonAdapter to DepartmentGroupViewHolder rows, passing this
 * adapter to each holder as its callback. The holders report back through notifyDataChangeNow and
 * jumpToOthersPage. Those methods refresh the list and forward to an optional
 * ReNotifyDataChangeInfterface, which is set by setReNotifyDataChangeInterface.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.DepartmentGroupViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.DeptMembersGroup;

public class DeaprtMentMembersAdapter extends CommonAdapter<DeptMembersGroup, DepartmentGroupViewHolder> implements ViewHolder.NotifyDataChangeInfterface{
	private Context mContext;
	
	public DeaprtMentMembersAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * Both overloads return a holder that calls back into this adapter; the item given to the
	 * second overload does not change the result.
	 */
	@Override
	protected DepartmentGroupViewHolder createViewHolder() {
		return new DepartmentGroupViewHolder(this);
	}

	@Override
	protected DepartmentGroupViewHolder createViewHolder(DeptMembersGroup data) {
		return new DepartmentGroupViewHolder(this);
	}

	@Override
	protected void setItemData(int position,
			DepartmentGroupViewHolder viewHolder, View rootView) {
		DeptMembersGroup itemData = getItem(position);
		viewHolder.setDeptMembersGroup(itemData);
		
	}
	
	public interface ReNotifyDataChangeInfterface{
		public void reNotifyDataChangeNow(int notifyType,String params);
		public void jumpToOthersPage(String choiceData,String isShowBottom);
	}

	/**
	 * Only notifyType 1 is handled: the list is refreshed first and the listener is told
	 * afterwards; other types are ignored.
	 */
	@Override
	public void notifyDataChangeNow(int notifyType, String params) {
		if(notifyType == 1){
			notifyDataSetChanged();
			if(reNotifyDataChangeInterface != null){
				this.reNotifyDataChangeInterface.reNotifyDataChangeNow(notifyType, params);
			}
		}
	}
	
	public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;
	
	public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface notifyDataChangeNow){
		this.reNotifyDataChangeInterface = notifyDataChangeNow;
	}
	
	/**
	 * Forwards the chosen data; when no listener is set, the call has no effect.
	 */
	@Override
	public void jumpToOthersPage(String choiceData,String isShowBottom){
		if(reNotifyDataChangeInterface != null){
			this.reNotifyDataChangeInterface.jumpToOthersPage(choiceData, isShowBottom);
		}
	}

	/**
	 * The notice-object overload does nothing here; only the String variant is forwarded.
	 */
	@Override
	public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo,String isShowBottom) {
		
	}
}
