/*
 * Shows a fixed seven-day week, Monday through Sunday, as list rows with three image toggles each
 * for forenoon, afternoon and night. Constructors and update(List) merge caller data into freshly
 * built day entries, so the backing list always holds those seven days in that order. Tapping an
 * image reports the row and slot to the registered OnWorkTimeClickListener. The flag changes only
 * when update(String, int) is then called, which flips it and redraws. setResourceId picks the
 * selected and unselected icons, and built-in drawables are used while either is left at zero.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.OfficeDay;
import com.zensara.xkm.entity.OfficeTime;

import java.util.ArrayList;
import java.util.List;

public class WorkTimeAdapter extends BaseAdapter {
	private List<OfficeTime> list;
	private Context context;
	/**
	 * Zero means unset; setValueText then falls back to the built-in choose and not-choose
	 * drawables.
	 */
	private int chooseResId;
	private int notChooseResId;

	public void setResourceId(int chooseResId, int notChooseResId) {
		this.chooseResId = chooseResId;
		this.notChooseResId = notChooseResId;
	}

	private OnWorkTimeClickListener onWorkTimeClickListener;


	public WorkTimeAdapter(Context context) {
		super();
		this.context = context;
		list = getShowDatas();
	}

	public WorkTimeAdapter(Context context, boolean gray) {
		super();
		this.context = context;
		list = getShowDatas();
		this.gray = gray;
	}

	/**
	 * Unlike the other constructors, this copies selection flags from the given list onto the
	 * seven default days.
	 */
	public WorkTimeAdapter(Context context, List<OfficeTime> list) {
		this.context = context;
		setTheList(list);
	}

	/**
	 * Builds seven new day entries and copies the three flags into each from the first list item
	 * whose label is the same object. Later duplicates and labels outside the week are ignored,
	 * and days with no match keep a new entry's values. The caller's objects are not stored, so
	 * later edits to them don't reach the adapter.
	 */
	private void setTheList(List<OfficeTime> list) {
		List<OfficeTime> origin = getShowDatas();
		if (list != null && !list.isEmpty()) {
			for (OfficeTime officeTime : origin) {
				for (OfficeTime item : list) {
					if (officeTime.getLabel() == item.getLabel()) {
						officeTime.setForenoon(item.getForenoon());
						officeTime.setAfternoon(item.getAfternoon());
						officeTime.setNight(item.getNight());
						break;
					}
				}
			}
		}
		this.list = origin;
	}

	/**
	 * The order of this array fixes the row order: position 0 is Monday and position 6 is Sunday.
	 */
	private List<OfficeTime> getShowDatas() {
		OfficeDay[] days = { OfficeDay.MON, OfficeDay.TUES, OfficeDay.WED,
				OfficeDay.THURS, OfficeDay.FRI, OfficeDay.SAT, OfficeDay.SUN };
		List<OfficeTime> list = new ArrayList<>();
		for (int i = 0; i < days.length; i++) {
			OfficeTime item = new OfficeTime();
			item.setLabel(days[i]);
			list.add(item);
		}

		return list;
	}

	/**
	 * Null or empty input returns without change, keeping the current selection instead of
	 * resetting the week.
	 */
	public void update(List<OfficeTime> list) {
		if (list == null || list.isEmpty())
			return;
		setTheList(list);
		notifyDataSetChanged();
	}

	public List<OfficeTime> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Flips one slot of the row: 0 becomes 1 and any other value becomes 0. For example, calling
	 * with "night" and 3 when row 3 has night 1 sets it to 0. An unknown tag changes nothing but
	 * still triggers a redraw.
	 */
	public void update(String tag, int positioin) {
		OfficeTime item = list.get(positioin);
		if ("forenoon".equals(tag)) {
			int value = item.getForenoon();
			if (value == 0) {
				item.setForenoon(1);
			} else {
				item.setForenoon(0);
			}
		} else if ("afternoon".equals(tag)) {
			int value = item.getAfternoon();
			if (value == 0) {
				item.setAfternoon(1);
			} else {
				item.setAfternoon(0);
			}
		} else if ("night".equals(tag)) {
			int value = item.getNight();
			if (value == 0) {
				item.setNight(1);
			} else {
				item.setNight(0);
			}
		}

		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView tvDay;
		ImageView ivFroenoon;
		ImageView ivAfternoon;
		ImageView ivNight;

		public ViewHolder(View view) {
			tvDay = ((TextView) view.findViewById(R.id.tv_day));
			ivFroenoon = ((ImageView) view.findViewById(R.id.iv_forenoon));
			ivAfternoon = ((ImageView) view.findViewById(R.id.iv_afternoon));
			ivNight = ((ImageView) view.findViewById(R.id.iv_night));

			view.setTag(this);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_work_time, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OfficeTime item = list.get(position);
		holder.tvDay.setText(item.getLabel().getName());
		setValueText(item.getForenoon(), holder.ivFroenoon);
		setValueText(item.getAfternoon(), holder.ivAfternoon);
		setValueText(item.getNight(), holder.ivNight);
		// Tags are rewritten on every bind because convertView may be recycled from another row,
		// and a stale position would report the wrong day.
		holder.ivFroenoon.setTag(position + "," + "forenoon");
		holder.ivAfternoon.setTag(position + "," + "afternoon");
		holder.ivNight.setTag(position + "," + "night");
		holder.ivFroenoon.setOnClickListener(onClickListener);
		holder.ivAfternoon.setOnClickListener(onClickListener);
		holder.ivNight.setOnClickListener(onClickListener);
		return convertView;
	}

	private boolean gray;

	// Tag format is "position,slot"
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tag of "4,night" splits into position 4 and slot "night", which leads to
			// onNightClick(4).
			String[] strs = ((String) v.getTag()).split(",");
			int positon = Integer.parseInt(strs[0]);
			String str = strs[1];
			if (onWorkTimeClickListener == null)
				return;
			if ("forenoon".equals(str)) {
				onWorkTimeClickListener.onForenoonClick(positon);
			} else if ("afternoon".equals(str)) {
				onWorkTimeClickListener.onAfternoonClick(positon);
			} else if ("night".equals(str)) {
				onWorkTimeClickListener.onNightClick(positon);
			}
		}
	};

	public void setOnWorkTimeClickListener(
			OnWorkTimeClickListener onWorkTimeClickListener) {
		this.onWorkTimeClickListener = onWorkTimeClickListener;
	}

	/**
	 * Only a value of exactly 1 shows the selected icon; every other value shows the unselected
	 * one.
	 */
	private void setValueText(int value, ImageView textView) {
		if (value == 1) {
			int resId;
			if (chooseResId == 0) {
				resId = R.drawable.icon_choose;
			} else {
				resId = chooseResId;
			}
			textView.setImageResource(resId);
		} else {
			textView.setImageResource(notChooseResId == 0 ? R.drawable.icon_not_choose
					: notChooseResId);
		}
	}

	public interface OnWorkTimeClickListener {
		void onForenoonClick(int position);

		void onAfternoonClick(int position);

		void onNightClick(int position);
	}

}
