/*
 * Lists patients as rows and lets the user mark each one for a "today" or a "tomorrow" group, with
 * the isToday flag choosing which group taps and drawing act on. A tap goes through
 * updateItemCheckedState, which flips the row's flag in the current day's SparseBooleanArray and
 * adds or removes the patient id in that day's id list. getView reads the same flag to check the
 * radio button. It disables the button when the patient id is already in the other day's list.
 * addToday and addTomorrow refuse an id held by the other day, so these calls never put one
 * patient in both lists.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class PatientsOutAdapter extends cynodex.com.tools.adapter.CommonAdapter<PatientModel> {
	
	/**
	 * Checked flags keyed by row position, one map per day; a position with no entry counts as
	 * unchecked.
	 */
	private SparseBooleanArray todayChecked = new SparseBooleanArray();
	private SparseBooleanArray tomorrowChecked = new SparseBooleanArray();
	
	/**
	 * Chooses which day's map and id list taps and drawing use; starts on today.
	 */
	private boolean isToday = true;
	
	/**
	 * Patient ids picked for each day; getTodays and getTomorrows hand out these same list
	 * objects, so callers see later changes.
	 */
	private List<String> todays = new ArrayList<String>();
	private List<String> tomorrows = new ArrayList<String>();
	
	/**
	 * Redraws only when the day really changes, so repeated calls with the same value cost
	 * nothing.
	 */
	public void updateTodayOrNot(boolean isToday) {
		if (this.isToday != isToday) {
			this.isToday = isToday;
			notifyDataSetChanged();
		}
	}
	
	public boolean isToday() {
		return isToday;
	}
	
	public void addToday(String patientId) {
		// Skips null and any id already picked for tomorrow.
		if (patientId != null && !tomorrows.contains(patientId)) {
			todays.add(patientId);
		}
	}
	
	public void removeToday(String patientId) {
		if (patientId != null) {
			todays.remove(patientId);
		}
	}
	
	public void removeTomorrow(String patientId) {
		if (patientId != null) {
			tomorrows.remove(patientId);
		}
	}
	
	public void addTomorrow(String patientId) {
		// Skips null and any id already picked for today.
		if (patientId != null && !todays.contains(patientId)) {
			tomorrows.add(patientId);
		}
	}
	
	public List<String> getTodays() {
		return todays;
	}

	public List<String> getTomorrows() {
		return tomorrows;
	}
	
	public PatientsOutAdapter(Context context) {
		this(context, null);
	}

	public PatientsOutAdapter(Context context, List<PatientModel> mDatas) {
		super(context, mDatas);
	}
	
	/**
	 * Toggles the flag for this position in the current day's map; a position never tapped is
	 * treated as unchecked, so its first tap yields true. The result is then mirrored into the
	 * matching id list. Example on today: first tap at position 3 stores 3→true and calls
	 * addToday, a second tap stores 3→false and calls removeToday. The map flag is stored even
	 * when addToday refuses an id already in tomorrows.
	 */
	public boolean updateItemCheckedState(int position) {
		
		boolean result = true;
		SparseBooleanArray checkedList = getCheckedList();		
		int index = checkedList.indexOfKey(position);
		if (index >= 0) {
			boolean old = checkedList.valueAt(index);
			result = old ? false : true;
			checkedList.put(position, result);
		} else {
			checkedList.put(position, result);
		}
		
		PatientModel item = getListItem(position);
		String patientId = item.getPatientId();
		if (isToday) {
			if (result) {
				addToday(patientId);
			} else {
				removeToday(patientId);
			}
		} else {
			if (result) {
				addTomorrow(patientId);
			} else {
				removeTomorrow(patientId);
			}
		}
		
		notifyDataSetChanged();		
		return result;
	}

	/**
	 * Picks the flag map for the day currently shown.
	 */
	private SparseBooleanArray getCheckedList() {
		return isToday ? todayChecked : tomorrowChecked;
	}
	
	/**
	 * 另一天已选中的病人，当前不可选
	 * @return
	 */
	public List<String> getCurrentDisables() {
		// The other day's ids; getView disables rows whose patient is in this list.
		return isToday ? tomorrows : todays;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_patient_out, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PatientModel patientModel = getListItem(position);
		String name = patientModel.getName();
		holder.tvName.setText(name);
		String icon = patientModel.getIcon();
		
		// A missing, empty or literal "null" icon shows a text avatar instead. Its background is
		// one of 7 colours chosen by position % 7, so position 9 uses index 2, and it is enabled
		// only for logged-on patients.
		if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setText(CommonUtil.getIconShow(name));
			holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(getContext(), position % 7));
			holder.tvIcon.setEnabled(patientModel.isLogon());
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setVisibility(View.GONE);			
			// Glide loads the URL into the round image and falls back to the default head drawable
			// on error.
			Glide.with(getContext()).load(icon).error(R.drawable.aliwx_head_default).into(holder.ivIcon);
		}	
		
		String bed = patientModel.getBed();
		// The bed line uses the same empty or "null" rule and is hidden in that case.
		if (!TextUtils.isEmpty(bed) && !"null".equals(bed)) {
			holder.tvBed.setVisibility(View.VISIBLE);
			holder.tvBed.setText("床位号: " + bed);
		} else {
			holder.tvBed.setVisibility(View.GONE);
		}
		
		// Checked state is set on every bind because rows are recycled; a position absent from the
		// map is unchecked.
		SparseBooleanArray checkedList = getCheckedList();
		int indexOfKey = checkedList.indexOfKey(position);
		if (indexOfKey >= 0) {
			boolean value = checkedList.valueAt(indexOfKey);
			holder.rbSelected.setChecked(value);
		} else {
			holder.rbSelected.setChecked(false);
		}
		
		List<String> disables = getCurrentDisables();
		String patientId = patientModel.getPatientId();
		// A patient picked for the other day can't be picked here.
		if (disables != null && disables.contains(patientId)) {
			holder.rbSelected.setEnabled(false);
		} else {
			holder.rbSelected.setEnabled(true);
		}

		return convertView;
	}
	
	/**
	 * Caches the row's child views and stores itself as the row tag, so getView can reuse a
	 * recycled row without another lookup.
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
}
