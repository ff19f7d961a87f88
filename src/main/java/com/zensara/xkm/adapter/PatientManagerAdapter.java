/*
 * Lists PatientInfo rows with an avatar, name, bed and a state label, plus a focus button shown
 * only while the patient's status is 0. Tapping the button reports that patient and its position
 * to the registered listener. The caller then uses updateFocusByPositon to set the status to 1 and
 * refresh, which hides the button. initAppend swaps in the caller's list, and getPatients returns
 * that same list.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.PatientInfo;

import java.util.LinkedList;

import cynodex.com.tools.image.widget.CircleImageView;

public class PatientManagerAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<PatientInfo> patients;
	private OnPatientFocusListener focusListener;
	
	public PatientManagerAdapter(Context context) {
		this.context = context;
		patients = new LinkedList<PatientInfo>();
	}
	
	/**
	 * Status 1 hides the focus button on the next bind, so it only appears for patients still at
	 * status 0.
	 */
	public void updateFocusByPositon(int position){
		PatientInfo info = patients.get(position);
		info.setStatus(1);
		
		notifyDataSetChanged();
	}
	
	public LinkedList<PatientInfo> getPatients() {
		return patients;
	}
	
	/**
	 * Replaces the whole list with the given instance rather than adding to it. Later changes the
	 * caller makes to that list show up after the next refresh.
	 */
	public void initAppend(LinkedList<PatientInfo> patients) {
		this.patients = patients;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return patients.size();
	}

	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.items_patient_manage_list, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		PatientInfo p = patients.get(position);
		holder.tvName.setText(p.getName());
		String icon = p.getIcon();
		Glide.with(context).load(icon).error(R.drawable.aliwx_head_default).into(holder.ivIcon);
		// An empty bed is cleared explicitly so a recycled row doesn't keep the previous patient's
		// bed.
		if(!TextUtils.isEmpty(p.getBed())) {
			holder.tvBed.setText(p.getBed());
		} else {
			holder.tvBed.setText("");
		}
		
		// Out-date values 0, 1 and 2 each select one state label.
		int outDate = p.getOutDate();
		if(outDate == 0) {
			holder.tvState.setText("住院中");
		} else if(outDate == 1) {
			holder.tvState.setText("今日出院");
		} else if(outDate == 2) {
			holder.tvState.setText("明日出院");
		}
		
		if(p.getStatus() == 0) {
			holder.tvFocus.setVisibility(View.VISIBLE);
		} else {
			holder.tvFocus.setVisibility(View.GONE);
		}
		
		// The listener is attached again on every bind so the position it captured matches the
		// row's current patient. A listener must be registered before the first tap.
		holder.tvFocus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PatientInfo p = patients.get(position);
				focusListener.onPatientFocus(p, position);
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder {
		CircleImageView ivIcon;
		TextView tvName;
		TextView tvBed;
		TextView tvState;
		TextView tvFocus;
		
		public ViewHolder(View view) {
			ivIcon = (CircleImageView) view.findViewById(R.id.sdv_icon);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvBed = (TextView) view.findViewById(R.id.tv_bed);
			tvState = (TextView) view.findViewById(R.id.tv_state);
			tvFocus = (TextView) view.findViewById(R.id.tv_focus);
			
			view.setTag(this);
		}
	}
	
	/**
	 * Registers the receiver of focus-button taps. A later call replaces the earlier listener.
	 */
	public void setOnAddPatientsListener(OnPatientFocusListener addListener) {
		this.focusListener = addListener;
	}

	public interface OnPatientFocusListener {
		public abstract void onPatientFocus(PatientInfo p, int position);
	}
}
