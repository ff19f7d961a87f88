/*
 * Fills a grid with day cells, each drawn from a JobRecordModel: the day text, a user-entered
 * extra value, and a confirmed master value once the record is sure. Values are merged by matching
 * getTime strings from two sources. setNetList copies extra, master and sure from server records,
 * and update(position, extra) stores user entries and remembers them in retainList. update(dates)
 * swaps in a new day list and reapplies only the remembered extras to it. A cell is clickable only
 * on a record day that isn't confirmed yet. Entries with a zero time are blank cells that can't be
 * clicked. setItemSize fixes each cell's height.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.JobRecordModel;
import com.zensara.xkm.ui.widget.DayView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.ExpectDatesUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordGVAdapter extends BaseAdapter {
	private Context context;
	private List<JobRecordModel> dates;
	private List<JobRecordModel> netList;
	
	/**
	 * Layout params given to every cell; the height stays MATCH_PARENT until setItemSize supplies
	 * a size.
	 */
	private AbsListView.LayoutParams mItemLayoutParams;
	private int mItemSize;
	/**
	 * 用于保存当前已填过的
	 */
	private List<JobRecordModel> retainList;

	public RecordGVAdapter(Context context, List<JobRecordModel> dates) {
		this.dates = dates;
		this.context = context;
		retainList = new ArrayList<JobRecordModel>();
		mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public void update(List<JobRecordModel> dates) {
		// Ignores null or empty lists. Each new record whose getTime equals a retained one takes
		// the retained extra, so user entries outlive a refresh. Master and sure values from an
		// earlier setNetList are not carried over.
		if (dates != null && !dates.isEmpty()) {
			this.dates = dates;
			if (retainList != null && !retainList.isEmpty()) {
				for (JobRecordModel recordModel : this.dates) {
					for (JobRecordModel record : retainList) {
						if (recordModel.getTime().equals(record.getTime())) {
							recordModel.setExtra(record.getExtra());
						}
					}
				}
			}			
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 自己填写的次数
	 * @param position
	 * @param extra
	 */
	public void update(int position, float extra) {
		// Positions past the end are ignored. An edited record is moved to the end of retainList;
		// contains and remove go by JobRecordModel equality.
		if (dates != null && !dates.isEmpty() && dates.size() > position) {
			JobRecordModel item = dates.get(position);
			item.setExtra(extra);
			
			if (!retainList.contains(item)) {
				retainList.add(item);
			} else {
				retainList.remove(item);
				retainList.add(item);
			}
			
			notifyDataSetChanged();
		}
	}
	
	public void setNetList(List<JobRecordModel> netList) {
		// Loops over the current dates, so a day list must already be set. Server extra, master
		// and sure replace the local values for each day with the same getTime.
		if (netList != null && !netList.isEmpty()) {
			this.netList = netList;
			for (JobRecordModel recordModel : dates) {
				for (JobRecordModel record : this.netList) {
					if (recordModel.getTime().equals(record.getTime())) {
						recordModel.setExtra(record.getExtra());
						recordModel.setMaster(record.getMaster());
						recordModel.setSure(record.isSure());
					}
				}
			}					
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The same list object the adapter keeps, not a copy.
	 */
	public List<JobRecordModel> getRetainList() {
		return retainList;
	}

	@Override
	public int getCount() {
		return dates == null ? 0 : dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_record, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JobRecordModel entity = dates.get(position);
		long timeInMillis = entity.getTimeInMillis();
		boolean recordDay = ExpectDatesUtils.isRecordDay(timeInMillis);
		
		// Record days not yet confirmed are marked clickable on the model and drawn as upcoming;
		// all other days are drawn as past.
		if(recordDay && !entity.isSure()) {
			entity.setClickable(true);
			holder.tvDay.setAfterDay(true);
			holder.tvDay.setPreDay(false);			
			holder.tvDay.setCurrent(false);
		} else {
			entity.setClickable(false);
			holder.tvDay.setPreDay(true);
			holder.tvDay.setAfterDay(false);			
			holder.tvDay.setCurrent(false);
		}
		
		try {
			// Both sides are compared as integers, so "07" and "7" count as the same day. A match
			// overrides the upcoming or past look with the current-day look.
			int day = Integer.parseInt(entity.getTime());
			if (day == Integer.parseInt(ExpectDatesUtils.getCurrentDayString())) {
				holder.tvDay.setCurrent(true);
				holder.tvDay.setAfterDay(false);
				holder.tvDay.setPreDay(false);
			}
		} catch (NumberFormatException e) {
			// 日期无法解析时不标记为当天
		}		
		
		// A zero time marks a placeholder cell: all three views are hidden, and isEnabled returns
		// false for it.
		if (entity.getTimeInMillis() == 0) {
			holder.tvDay.setVisibility(View.GONE);
			holder.tvRecod.setVisibility(View.GONE);
			holder.tvCommit.setVisibility(View.GONE);			
		} else {
			holder.tvDay.setVisibility(View.VISIBLE);
			holder.tvRecod.setVisibility(View.VISIBLE);
			holder.tvCommit.setVisibility(View.VISIBLE);
			
			holder.tvDay.setText(entity.getDayString());
			float extra = entity.getExtra();
			// An extra of exactly 0 counts as not entered and is hidden.
			if (extra == 0.0f) {
				holder.tvRecod.setVisibility(View.GONE);
			} else {
				holder.tvRecod.setVisibility(View.VISIBLE);
				holder.tvRecod.setText(CommonUtil.formatDouble(extra));
			}
			
			float master = entity.getMaster();
			if (entity.isSure()) {
				holder.tvCommit.setVisibility(View.VISIBLE);
				holder.tvCommit.setText(CommonUtil.formatDouble(master));
			} else {
				holder.tvCommit.setVisibility(View.GONE);
			}
		}
		
		// The row was inflated with the grid as parent, so it carries AbsListView params. They are
		// replaced only when the height differs from the chosen size.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
		if (lp.height != mItemSize) {
			convertView.setLayoutParams(mItemLayoutParams);
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		JobRecordModel item = dates.get(position);
		// Placeholder cells with a zero time can't be clicked.
		if (item.getTimeInMillis() == 0) {
			return false;
		}
		return super.isEnabled(position);
	}
	
	/**
	 * Rebuilds the shared params and redraws only when the height changes.
	 */
	public void setItemSize(int columnHeight) {
		if (mItemSize != columnHeight) {
			mItemSize = columnHeight;
			mItemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemSize);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches the cell's views and stores itself as the view tag for recycled cells.
	 */
	private class ViewHolder {
		DayView tvDay;
		TextView tvRecod;
		TextView tvCommit;

		public ViewHolder(View view) {
			tvDay = (DayView) view.findViewById(R.id.tv_day);
			tvRecod = (TextView) view.findViewById(R.id.tv_record);
			tvCommit = (TextView) view.findViewById(R.id.tv_commit);
			view.setTag(this);
		}
	}
}
