/*
 * Shows a caller-supplied list of patients being added. Each row has a name, a bed number, the
 * attending doctor, a letter badge and a delete icon. The adapter works directly on the caller's
 * list, so add, remove and the delete icon all change that list and then refresh. A null list
 * shows as empty.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.vo.PatientForAdded;

import java.util.List;

public class PatientsAddedAdapter extends BaseAdapter {

	private List<PatientForAdded> list;
	private Context context;

	public PatientsAddedAdapter(Context context, List<PatientForAdded> list) {
		super();
		this.list = list;
		this.context = context;
	}

	/**
	 * Removing a row shifts every later row up by one index. The refresh then rebinds them with
	 * their new positions.
	 */
	public void remove(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(PatientForAdded patient) {
		list.add(patient);
		notifyDataSetChanged();

	}

	public List<PatientForAdded> getList() {
		return list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (null == convertView) {
			// With no root, the row gets default layout params rather than ones from the list.
			convertView = View.inflate(context, R.layout.item_patients_typed,
					null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PatientForAdded patient = (PatientForAdded) getItem(position);

		String name = patient.getName();
		holder.tvName.setText(name);
		holder.tvBed.setText("床号: " + patient.getBedNumber());
		holder.tvDoctor.setText("主管医生: " + patient.getDoctorName());
		holder.tvIcon.setText(CommonUtil.getIconShow(name));
		// The colour follows the position, not the patient, so a badge's colour can change after a
		// row above it is removed. For example, row 8 gives 1.
		holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position%7));

		// The listener is attached again on every bind so the captured position matches the row as
		// currently shown.
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remove(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tvBed;
		TextView tvName;
		TextView tvIcon;
		TextView tvDoctor;
		ImageView ivDelete;

		public ViewHolder(View view) {
			tvBed = (TextView) view.findViewById(R.id.tv_bed);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvIcon = (TextView) view.findViewById(R.id.tv_icon);
			tvDoctor = (TextView) view.findViewById(R.id.tv_doctor);
			ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
			view.setTag(this);
		}
	}
}
