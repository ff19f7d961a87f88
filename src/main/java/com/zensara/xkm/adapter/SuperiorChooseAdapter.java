/*
 * Lists departments, each row showing hospital plus department name and, once one has been chosen,
 * the superior's name stored under that department's id.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.vo.DepartVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperiorChooseAdapter extends cynodex.com.tools.adapter.CommonAdapter<DepartVo> {
	/**
	 * Maps department id to the chosen superior name; created on the first updateList call.
	 */
	private Map<String, String> superiors;
	/**
	 * Only the two-argument constructor sets this; with the one-argument form it stays 0 and rows
	 * get no padding.
	 */
	private int padding;

	public SuperiorChooseAdapter(Context context) {
		super(context);
	}

	public SuperiorChooseAdapter(Context context, List<DepartVo> list) {
		super(context, list);
		padding = context.getResources().getDimensionPixelSize(R.dimen.margin_medium);
	}

	/**
	 * Overwrites any earlier choice stored for the same department id.
	 */
	public void updateList(int position, String name) {
		if (superiors == null)
			superiors = new HashMap<>();
		DepartVo item = getListItem(position);
		superiors.put(item.getId(), name);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_superior_choose, parent, false);
			holder = new ViewHolder();
			holder.tvDept = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The first row gets top and bottom padding and later rows get bottom only, so each gap
		// between rows is one padding.
		if (position == 0)
			convertView.setPadding(0, padding, 0, padding);
		else
			convertView.setPadding(0, 0, 0, padding);

		DepartVo item = getListItem(position);
		String type = item.getName();
		holder.tvDept.setText(item.getHospital() + type);
		if (superiors != null) {
			String name = superiors.get(item.getId());
			holder.tvName.setText(name);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvDept;
		TextView tvName;
	}
}
