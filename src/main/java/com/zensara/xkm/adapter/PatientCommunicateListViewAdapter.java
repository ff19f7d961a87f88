/*
 * Supplies PatientInfoCommunicationNoticesVo items to CommonAdapter and binds each one to a
 * PatientInfoCommunicationViewHolder that takes this adapter as its callback. Events from the
 * holders come back through notifyDataChangeNow and jumpToOthersPage and are forwarded to the
 * ReNotifyDataChangeInfterface set by the caller.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.PatientInfoCommunicationViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;

/**
 * 投诉或咨询内容
 *
 */
public class PatientCommunicateListViewAdapter extends CommonAdapter<PatientInfoCommunicationNoticesVo, PatientInfoCommunicationViewHolder> implements ViewHolder.NotifyDataChangeInfterface{
	
	private Context mContext;
	
	public interface ReNotifyDataChangeInfterface{
		void jumpToOthersPage(String idStr,String flag);
		void reNotifyDataChangeNow(int type,String dataStr);
	}
	
	public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;

	public PatientCommunicateListViewAdapter(Context context) {
		super(context);
		this.mContext=context;
	}

	@Override
	protected PatientInfoCommunicationViewHolder createViewHolder() {
		// Both factory methods build the same holder type whatever the model.
		return new PatientInfoCommunicationViewHolder(this);
	}

	@Override
	protected PatientInfoCommunicationViewHolder createViewHolder(
			PatientInfoCommunicationNoticesVo model) {
		return new PatientInfoCommunicationViewHolder(this);
	}

	@Override
	protected void setItemData(int position,
			PatientInfoCommunicationViewHolder viewHolder, View rootView) {
		PatientInfoCommunicationNoticesVo currentDetele=getItem(position);
		viewHolder.setPatientInfoCommunicationNoticesVo(currentDetele);//处理子项
	}

	@Override
	public void notifyDataChangeNow(int type,String dataStr) {
		
		// Only type 1 refreshes the list and is forwarded; other types are ignored.
		if(type==1){
			notifyDataSetChanged();
			if(reNotifyDataChangeInterface!=null){
				reNotifyDataChangeInterface.reNotifyDataChangeNow(type,dataStr);
			}
		}
	}

	/**
	 * The DepartMentNoticesVo variant does nothing.
	 */
	@Override
	public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo,String noteTypeStr) {
	}

	public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface notifyDataChangeNow){
		this.reNotifyDataChangeInterface=notifyDataChangeNow;
	}
	/**
	 * The string variant is forwarded only when a listener is set.
	 */
	@Override
	public void jumpToOthersPage(String idStr, String flag) {
		if(reNotifyDataChangeInterface!=null){
			reNotifyDataChangeInterface.jumpToOthersPage(idStr,flag);
		}
		
	}
	

}
