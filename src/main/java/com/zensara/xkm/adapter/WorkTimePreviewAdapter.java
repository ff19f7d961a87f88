/*
 * Turns per-day OfficeTime entries into a three-row grid for a read-only preview, with one row
 * each for forenoon, afternoon and night and seven day values per row. The constructor and replace
 * rebuild the grid from a list. getView then draws one row per position, with a label and seven
 * day images.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.OfficeTime;

import java.util.ArrayList;
import java.util.List;

public class WorkTimePreviewAdapter extends BaseAdapter {
	private final LayoutInflater inflater;

	private List<List<Integer>> datas;

	/**
	 * Entries are keyed by label id, so ids 0 to 6 become columns 0 to 6. A repeated id keeps the
	 * last entry, and ids outside that range are dropped. For example, an entry with id 2 and
	 * forenoon 1 puts 1 at row 0, column 2.
	 */
	private List<List<Integer>> getPreviewDatas(List<OfficeTime> list) {
		SparseArray<List<Integer>> sparseArray = new SparseArray<>();

		if (list != null) {
			for (OfficeTime officeTime : list) {
				int pos = officeTime.getLabel().getId();
				int tempFore = officeTime.getForenoon();
				int tempAfter = officeTime.getAfternoon();
				int tempNight = officeTime.getNight();

				List<Integer> tempList = new ArrayList<>(3);

				tempList.add(tempFore);
				tempList.add(tempAfter);
				tempList.add(tempNight);

				sparseArray.put(pos, tempList);
			}
		}



		List<Integer> forenoos = new ArrayList<>(7);
		List<Integer> afternoos = new ArrayList<>(7);
		List<Integer> nights = new ArrayList<>(7);

		for (int i = 0; i < 7; i++) {
			int index = sparseArray.indexOfKey(i);
			// A day with no entry reads as zero in all three rows.
			if (index < 0) {
				forenoos.add(0);
				afternoos.add(0);
				nights.add(0);
			}else{
				List<Integer> temp = sparseArray.valueAt(index);
				forenoos.add(temp.get(0));
				afternoos.add(temp.get(1));
				nights.add(temp.get(2));
			}
		}
		
		List<List<Integer>> result = new ArrayList<>(3);
		result.add(forenoos);
		result.add(afternoos);
		result.add(nights);
		
		return result;
	}

	public WorkTimePreviewAdapter(Context context, List<OfficeTime> list) {
		inflater = LayoutInflater.from(context);
		datas = getPreviewDatas(list);
	}

	public void replace(List<OfficeTime> list) {
		datas = getPreviewDatas(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// After construction datas always holds three rows, so this returns 3.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public List<Integer> getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.item_work_time_preview, parent, false);

		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageView monday = (ImageView) view.findViewById(R.id.monday);
		ImageView tuesday = (ImageView) view.findViewById(R.id.tuesday);
		ImageView wednesday = (ImageView) view.findViewById(R.id.wednesday);
		ImageView thursday = (ImageView) view.findViewById(R.id.thursday);
		ImageView friday = (ImageView) view.findViewById(R.id.friday);
		ImageView saturday = (ImageView) view.findViewById(R.id.saturday);
		ImageView sunday = (ImageView) view.findViewById(R.id.sunday);

		ImageView[] holds = {monday, tuesday, wednesday, thursday, friday, saturday, sunday};

		// Positions 0 and 1 each have their own label, and any other position gets the third.
		if (position == 0) {
			tvName.setText("上午");
		} else if (position == 1) {
			tvName.setText("下午");
		} else {
			tvName.setText("晚上");
		}


		List<Integer> item = getItem(position);
		for (int i=0;i<7;i++){
			int data = item.get(i);
			// 0 clears the image and 1 shows the icon, while any other value leaves the image as
			// inflated. Column i draws into holds[i], so column 0 goes to the monday view.
			if(data == 0){
				holds[i].setImageResource(0);
			}else if(data==1){
				holds[i].setImageResource(R.drawable.icon_zaizhen);
			}
		}


		return view;
	}
}
