/*
 * Binds DepartMentNoticesVo items from CommonAdapter to DepartmentNoticesViewHolder rows, and each
 * holder reports back to this adapter. Its callbacks refresh the list and forward to an optional
 * ReNotifyDataChangeInfterface. When a holder asks to open another page, the whole notice object
 * is passed on.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.DepartmentNoticesViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;

public class DepartMentNoticesAdapter extends CommonAdapter<DepartMentNoticesVo, DepartmentNoticesViewHolder> implements ViewHolder.NotifyDataChangeInfterface{
	private Context mContext;
	
	public DepartMentNoticesAdapter(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected DepartmentNoticesViewHolder createViewHolder() {
		return new DepartmentNoticesViewHolder(this);
	}

	@Override
	protected DepartmentNoticesViewHolder createViewHolder(DepartMentNoticesVo data) {
		return new DepartmentNoticesViewHolder(this);
	}

	@Override
	protected void setItemData(int position,
			DepartmentNoticesViewHolder viewHolder, View rootView) {
		DepartMentNoticesVo itemData = getItem(position);
		viewHolder.setDepartMentNoticesVo(itemData);
		
	}
	
	public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;
	
	public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface notifyDataChangeNow){
		this.reNotifyDataChangeInterface = notifyDataChangeNow;
	}
	
	public interface ReNotifyDataChangeInfterface{
		public void reNotifyDataChangeNow(int notifyType,String params);
		public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo,String isShowBottom);
	}

	/**
	 * Only notifyType 1 is handled: the list is refreshed, and then the listener is told if one is
	 * set.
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
	
	/**
	 * Forwards the tapped notice object; when no listener is set, the tap has no effect.
	 */
	@Override
	public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo,String isShowBottom){
		if(reNotifyDataChangeInterface != null){
			this.reNotifyDataChangeInterface.jumpToOthersPage(departMentNoticesVo,isShowBottom);
		}
	}

	/**
	 * The String overload does nothing here, because this adapter's listener takes a notice
	 * object.
	 */
	@Override
	public void jumpToOthersPage(String choiceData, String isShowBottom) {
		
	}
}
