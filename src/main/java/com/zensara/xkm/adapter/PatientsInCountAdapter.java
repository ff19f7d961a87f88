/*
 * Displays a read-only list of Patient4Count rows showing the name, a letter badge built from the
 * name and the bed number. The list is the caller's own instance, kept without copying, and a null
 * list shows as empty.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.Patient4Count;
import com.zensara.xkm.util.CommonUtil;

import java.util.List;

public class PatientsInCountAdapter extends BaseAdapter {

	private Context context;
    private List<Patient4Count> list;

	public PatientsInCountAdapter(Context context,List<Patient4Count> list) {
		this.context = context;
        this.list = list;
	}

	@Override
	public int getCount() {
        return (list == null)? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The parent is passed only for layout params. The list attaches the view itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_patient_common, parent,false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        Patient4Count item = list.get(position);

		String name = item.getName();
		holder.tvName.setText(name);
        holder.tvIcon.setText(CommonUtil.getIconShow(name));
		// The badge background index cycles through 0..6 by position. For example, position 9
		// gives 2, so the colour depends on the row, not the patient.
		holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position%7));

		// The bed value is appended after a fixed label, with no check for an empty value.
		holder.tvBed.setText("床位号: " + item.getBed());
		return convertView;
	}

	/**
	 * Caches the row's views and stores itself in the view's tag so getView can reuse them.
	 */
	private class ViewHolder{
		private TextView tvName;
		private TextView tvBed;
        private TextView tvIcon;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvBed = (TextView) view.findViewById(R.id.tv_bed);
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
			view.setTag(this);
		}
	}

}
