/*
 * Shows the same patient rows but keeps each pick on the PatientModel itself as outState: 0 for
 * none, 1 for today and 2 for tomorrow. update(position, isToday) toggles a patient between 0 and
 * that day's value and also switches the shown day. getTodays and getTomorrows rebuild their id
 * lists by scanning for 1 and 2. getView and isEnabled both compare outState with isToday, so a
 * patient picked for the other day shows checked but its row can't be clicked. The models belong
 * to the list passed to update or replace, so toggles change the caller's objects.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class PatientsOutNewAdapter extends BaseAdapter {
	
	private List<PatientModel> patients;
	private boolean isToday;
	
	private Context context;
	
	public PatientsOutNewAdapter(Context context) {
		this.context = context;
		isToday = true;
	}
	
	/**
	 * Empties the list object given through update or replace, so the caller's list is cleared
	 * too. It then drops the list and the context and goes back to today.
	 */
	public void reset() {
		if (patients != null) {
			patients.clear();
		}
		patients = null;
		context = null;
		isToday = true;
	}
	
	/**
	 * Ignores null or empty lists, so the old rows stay; replace is the way to clear.
	 */
	public void update(List<PatientModel> patients) {
		if (patients != null && !patients.isEmpty()) {
			this.patients = patients;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Takes any list, null included; getCount reports 0 for null.
	 */
	public void replace(List<PatientModel> patients) {
		this.patients = patients;
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws only when the day really changes.
	 */
	public void update(boolean isToday) {
		if (this.isToday != isToday) {
			this.isToday = isToday;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 更新已选择的
	 * @param position
	 */
	public void update(int position, boolean isToday) {		
		// Any nonzero state goes back to 0, and 0 becomes 1 or 2 for the given day. Example: a
		// patient at 2 toggled with isToday true becomes 0, not 1. The given day also becomes the
		// shown day.
		PatientModel patient = patients.get(position);
		int outDate = patient.getOutState();
		if (isToday) {
			patient.setOutState(outDate == 0 ? 1 : 0);
		} else {
			patient.setOutState(outDate == 0 ? 2 : 0);
		}
		this.isToday = isToday;
		
		notifyDataSetChanged();
	}
	
	public List<String> getTodays() {
		// A new list is built on each call; it is empty when no data has been set.
		List<String> todayList = new ArrayList<String>();
		if (patients != null) {
			for (PatientModel patient : patients) {
				if (patient.getOutState() == 1) {
					todayList.add(patient.getPatientId());
				}
			}
		}
		return todayList;
	}

	public List<String> getTomorrows() {
		// Same scan as getTodays, for outState 2.
		List<String> tomorrowList = new ArrayList<String>();
		if (patients != null) {
			for (PatientModel patient : patients) {
				if (patient.getOutState() == 2) {
					tomorrowList.add(patient.getPatientId());
				}
			}
		}
		return tomorrowList;
	}
	
	@Override
	public int getCount() {
		return patients == null ? 0 : patients.size();
	}
	
	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_patient_out, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PatientModel patientModel = patients.get(position);
		String name = patientModel.getName();
		holder.tvName.setText(name);
		String icon = patientModel.getIcon();
		
		// A missing, empty or literal "null" icon shows a text avatar coloured by position % 7;
		// otherwise Glide loads the image with a default fallback.
		if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setText(CommonUtil.getIconShow(name));
			holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position % 7));
			holder.tvIcon.setEnabled(patientModel.isLogon());
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setVisibility(View.GONE);			
			Glide.with(context).load(icon).error(R.drawable.aliwx_head_default).into(holder.ivIcon);
		}	
		
		String bed = patientModel.getBed();
		// The bed line is hidden for empty or "null" values.
		if (!TextUtils.isEmpty(bed) && !"null".equals(bed)) {
			holder.tvBed.setVisibility(View.VISIBLE);
			holder.tvBed.setText("床位号: " + bed);
		} else {
			holder.tvBed.setVisibility(View.GONE);
		}
		
		// The checked state follows outState. For a value other than 0, 1 or 2 the enabled state
		// keeps whatever the recycled row had.
		int outDate = patientModel.getOutState();
		holder.rbSelected.setChecked(outDate == 1 || outDate == 2);
		// A today pick stays toggleable only while today is shown, and a tomorrow pick only while
		// tomorrow is shown, matching isEnabled.
		if (outDate == 0) {
			holder.rbSelected.setEnabled(true);
		} else if (outDate == 1) {
			holder.rbSelected.setEnabled(isToday ? true : false);
		} else if (outDate == 2) {
			holder.rbSelected.setEnabled(isToday ? false : true);
		}
		return convertView;
	}
	
	/**
	 * A row layout that is itself Checkable. It inflates the patient row into itself and routes
	 * setChecked, isChecked and toggle to its radio button.
	 */
	private class MFrameLayout extends FrameLayout implements Checkable {
		
		TextView tvName;
		TextView tvBed;
		TextView tvIcon;		
		RadioButton rbSelected;
		CircleImageView ivIcon;	
		
		private MFrameLayout(Context context) {
			super(context);
			View rootView = inflate(context, R.layout.item_patient_out, this);
			
			tvName = (TextView) rootView.findViewById(R.id.tv_name);
			tvBed = (TextView) rootView.findViewById(R.id.tv_bed);
			tvIcon = (TextView) rootView.findViewById(R.id.tv_icon);		
			rbSelected = (RadioButton) rootView.findViewById(R.id.rb_select);
			ivIcon = (CircleImageView) rootView.findViewById(R.id.sdv_icon);	
		}

		@Override
		public void setChecked(boolean checked) {
			rbSelected.setChecked(checked);
		}

		@Override
		public boolean isChecked() {
			return rbSelected.isChecked();
		}

		@Override
		public void toggle() {
			rbSelected.toggle();
		}
	}
	
	/**
	 * Caches the row's child views and stores itself as the row tag for reuse of recycled rows.
	 */
	private class ViewHolder {
		TextView tvName;
		TextView tvBed;
		TextView tvIcon;		
		RadioButton rbSelected;
		CircleImageView ivIcon;
		
		private ViewHolder(View rootView) {
			tvName = (TextView) rootView.findViewById(R.id.tv_name);
			tvBed = (TextView) rootView.findViewById(R.id.tv_bed);
			tvIcon = (TextView) rootView.findViewById(R.id.tv_icon);		
			rbSelected = (RadioButton) rootView.findViewById(R.id.rb_select);
			ivIcon = (CircleImageView) rootView.findViewById(R.id.sdv_icon);	
			rootView.setTag(this);
		}
	}

	/**
	 * Decides which rows take clicks, using the same rule getView applies to the radio button.
	 * State 0 is always enabled, 1 only while today is shown and 2 only while tomorrow is shown.
	 * Example: state 1 while tomorrow is shown gives false. Any other nonzero value, such as 3,
	 * gives false for both days.
	 */
	@Override
	public boolean isEnabled(int position) {
		PatientModel patient = patients.get(position);
		int outDate = patient.getOutState();
		boolean result = true;
		if (outDate != 0) {
			result = isToday ? (outDate == 1 ? true : false) : (outDate == 2 ? true : false);
		}
		return result;
	}
}
