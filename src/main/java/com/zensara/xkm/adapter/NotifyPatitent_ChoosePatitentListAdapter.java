/*
 * Shows a patient list for choosing one patient and hands the choice back to the calling Activity.
 * Rows are PatitentVoViewHolder instances built with this adapter and the isSingleSelection flag.
 * When a holder reports type 1 with a patient id, notifyDataChangeNow checks that patient,
 * unchecks the rest, puts the whole list into a result Intent and finishes the screen. Other
 * notify types only redraw the list.
 */
package com.zensara.xkm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.PatitentVoViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.vo.DepartMentNoticesVo;

import java.io.Serializable;
import java.util.List;

public class NotifyPatitent_ChoosePatitentListAdapter extends CommonAdapter<PatientInfo, PatitentVoViewHolder>
 implements ViewHolder.NotifyDataChangeInfterface{

	private Context mContext;
	public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;
	/**
	 * Read only when a holder is built, so it must be set before rows are created; holders that
	 * already exist keep the value they were given.
	 */
	public boolean isSingleSelection = false; //controll some specific features

	public NotifyPatitent_ChoosePatitentListAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected PatitentVoViewHolder createViewHolder() {
		return new PatitentVoViewHolder(this,isSingleSelection);
	}
	
	@Override
	protected PatitentVoViewHolder createViewHolder(PatientInfo data) {
		return new PatitentVoViewHolder(this,isSingleSelection);
	}

	@Override
	protected void setItemData(int position, PatitentVoViewHolder viewHolder, View rootView) {
		PatientInfo patientInfo = getItem(position);
		viewHolder.setPatientInfo(patientInfo);
	}

	@Override
	public void notifyDataChangeNow(int notifyDataType, String params) {
		// For type 1, params is the id of the chosen patient. Example: ids A, B and C with params
		// "B" leave only B with isChecked true and A and C false.
		if(1 == notifyDataType){
			List<PatientInfo> patientList = getDataSource();
			for (PatientInfo patient : patientList) {
				if(patient.getId().equals(params)){
					patient.isChecked = true;
				}else{
					patient.isChecked = false;
				}
			}
			// mContext must be an Activity, because it is cast to set the result and to finish.
			// The entire list goes under the "data" extra, so the receiver gets every entry with
			// its isChecked flag, and the list object must be Serializable at run time for the
			// cast to pass.
			Intent data = new Intent(); 
			data.putExtra("data", (Serializable)getDataSource()); 
			((Activity) mContext).setResult(Activity.RESULT_OK, data);
			((Activity) mContext).finish();
		}else{
			// Any other type only redraws the rows without returning a result.
			notifyDataSetChanged();
		}
	}
	
	public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface reNotifyDataChangeInterface){
		this.reNotifyDataChangeInterface = reNotifyDataChangeInterface;
	}

	/**
	 * This listener type can be set, but the notify and jump methods here do not call it.
	 */
	public interface ReNotifyDataChangeInfterface{
		public void reNotifyDataChangeNow(int notifyDataType, String params);
		public void jumpToOthersPage(String pageType, String data);
	}

	@Override
	public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo, String pageType) {
	}

	@Override
	public void jumpToOthersPage(String pageType, String data) {
	}
}
