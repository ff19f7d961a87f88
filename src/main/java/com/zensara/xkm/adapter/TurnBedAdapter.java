/*
 * Lists patients for bed changes, showing avatar, name and current bed number; update edits one
 * patient's bed in place and redraws.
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
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class TurnBedAdapter extends BaseAdapter {
	private List<PatientModel> patients;
	private Context context;

	public TurnBedAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the shown list rather than appending to it, and ignores null or empty input, so it
	 * cannot clear the list.
	 */
	public void initAppend(List<PatientModel> patients) {
		if (patients != null && !patients.isEmpty()) {
			this.patients = patients;
			notifyDataSetChanged();
		}
	}

	/**
	 * Changes the model object held in the list, which is the same object the caller passed in;
	 * position must be a valid index.
	 */
	public void update(int position, String bedNo) {
		PatientModel item = patients.get(position);
		item.setBed(bedNo);
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.items_turn_bed, parent, false);
			holder = new ViewHolder(convertView);
		} else
			holder = (ViewHolder) convertView.getTag();

		PatientModel item = patients.get(position);
		String name = item.getName();
		holder.tvName.setText(name);

		String icon = item.getIcon();
		// Without a usable icon URL (empty or the text "null"), a text avatar built from the name
		// is shown on a background chosen by position % 7.
		if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
			holder.ivIcon.setVisibility(View.GONE);
			holder.tvIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setText(CommonUtil.getIconShow(name));
			holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context,position % 7));
		} else {
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setVisibility(View.GONE);
			// Glide shows the default head drawable if the URL fails to load.
			Glide.with(context).load(icon).error(R.drawable.aliwx_head_default).into(holder.ivIcon);
		}

		holder.tvBed.setText("床位号: " + item.getBed());
		return convertView;
	}

	private class ViewHolder {
		CircleImageView ivIcon;
		TextView tvName;
		TextView tvBed;
		TextView tvIcon;
		public ViewHolder(View view) {
			ivIcon = (CircleImageView) view.findViewById(R.id.sdv_icon);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvBed = (TextView) view.findViewById(R.id.tv_bed);
			tvIcon = (TextView) view.findViewById(R.id.tv_icon);
			view.setTag(this);
		}
	}
}
