/*
 * Lists overtime records for confirmation. Each row shows a name, a reformatted date and an
 * editable hour count, plus either a confirm button or a selection checkbox depending on select
 * mode. Two position-keyed stores run alongside the list: booleanArray holds checked rows and
 * editMap holds text typed into each row's hour field. Both are re-indexed whenever rows are
 * removed, so they stay aligned with list positions. getView stores valid edits in editMap and the
 * confirm button reads them back for OnCommittedListener, while checkbox changes go through
 * updateItemCheced, which reports to OnCheckedListener once every row is checked.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.OverTimeEntity;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OvertimeAdapter extends BaseAdapter {
	private Context context;
	private List<OverTimeEntity> list;
	/**
	 * Stored times are parsed with dateFormat (yyyyMMdd) and displayed with this one (yyyy-MM-dd).
	 */
	private SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Checked flags keyed by list position; updateAllMode and updateItemCheced keep them in step
	 * with OverTimeEntity.isChecked.
	 */
	private SparseBooleanArray booleanArray = new SparseBooleanArray();
	private boolean selectMode;
	private OnCheckedListener onCheckedListener;
	private OnCommittedListener onCommittedListener;
	/**
	 * Text last typed into each row's hour field, keyed by position; getView shows it in place of
	 * the entity's stored hours.
	 */
	private Map<Integer, String> editMap;
	
	public OvertimeAdapter(Context context, List<OverTimeEntity> list){
		this.context = context;
		this.list = list;
		editMap = new HashMap<Integer, String>();
	}

	public void update(List<OverTimeEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Removes every row whose flag in booleanArray is true; with update false the caller must
	 * refresh the view itself.
	 */
	public void clear(boolean update) {
		if (list != null) {
			List<OverTimeEntity> deletes = new ArrayList<OverTimeEntity>();
			List<Integer> removed = new ArrayList<Integer>();
			int size = booleanArray.size();
			for (int i = 0; i < size; i++) {
				boolean valueAt = booleanArray.valueAt(i);
				if (valueAt) {
					int index = booleanArray.keyAt(i);
					OverTimeEntity entity =  list.get(index);
					deletes.add(entity);
					removed.add(index);
					editMap.remove(index);
				}
			}
			
			// Must run before the list shrinks, because it walks the old positions to compute the
			// new ones.
			shiftAfterRemoval(removed);
			// Removes by equality rather than by index, since the collected indices are already
			// stale for the shifted stores.
			list.removeAll(deletes);
			if (update) {
				notifyDataSetChanged();
			}
		}
	}
	
	public Map<Integer, String> getEditMap(){
		return editMap;
	}

	/**
	 * Rebuilds both position-keyed stores so surviving rows keep their flags and text under their
	 * new positions. Example: with four rows and position 1 removed, old 0 stays 0, old 2 becomes
	 * 1 and old 3 becomes 2.
	 */
	private void shiftAfterRemoval(List<Integer> removed) {
		SparseBooleanArray flags = new SparseBooleanArray();
		Map<Integer, String> edits = new HashMap<Integer, String>();
		int newPos = 0;
		for (int i = 0; i < list.size(); i++) {
			if (removed.contains(i)) {
				continue;
			}
			flags.put(newPos, booleanArray.get(i));
			String text = editMap.get(i);
			if (text != null) {
				edits.put(newPos, text);
			}
			newPos++;
		}
		booleanArray = flags;
		editMap.clear();
		editMap.putAll(edits);
	}
	
	public void updateSelectMode(boolean selectMode) {
		if (this.selectMode != selectMode) {
			this.selectMode = selectMode;
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets both the flag and the entity's checked state for every row to isAll.
	 */
	public void updateAllMode(boolean isAll) {
		int i = 0;
		for (OverTimeEntity entity : list) {
			booleanArray.put(i, isAll);
			entity.setChecked(isAll);
			i++;
		}
		
		notifyDataSetChanged();
	}

	public void remove(int position) {
		if (list != null) {
			booleanArray.put(position, false);
			editMap.remove(position);
			shiftAfterRemoval(Collections.singletonList(position));
			// The list shrinks only after re-indexing, for the same reason as in clear.
			list.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Marks the row confirmed with the given hours and unchecks its flag; getView then shows the
	 * confirmed label and locks the hour field.
	 */
	public void update(int position, float time) {
		OverTimeEntity entity = list.get(position);
		booleanArray.put(position, false);
		entity.setMaster(time);
		entity.setSure(true);
		notifyDataSetChanged();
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
	public long getItemId(int id) {
		return id;
	}

	public void updateItemCheced(int pos, boolean isChecked) {
		OverTimeEntity entity = list.get(pos);
		// Does nothing when the entity already has this state. Otherwise it counts checked rows
		// from the start and stops at the first unchecked one, so i reaches the list size only
		// when all rows are checked.
		if (entity.isChecked() != isChecked) {
			entity.setChecked(isChecked);
			booleanArray.put(pos, isChecked);
			int i = 0;
			
			for (OverTimeEntity overTimeEntity : list) {
				if (!overTimeEntity.isChecked()) {
					break;
				}
				
				i++;
			}
			
			if (i == list.size() && onCheckedListener != null) {
				onCheckedListener.onAllChecked();
			}
			
			notifyDataSetChanged();
		}
		
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed view is ignored, so listeners
		// always attach to new widgets and the ViewHolder tag is never read back.
		view = LayoutInflater.from(context).inflate(
				R.layout.item_overtime, parent, false);
		final ViewHolder holder = new ViewHolder(view);
		final OverTimeEntity entity = list.get(position);
		holder.tvName.setText(entity.getName());
		Date date;
		// If parsing fails, the date label keeps whatever text the layout gives it.
		try {
			date = dateFormat.parse(entity.getTime());
			holder.tvDate.setText(defaultFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A master value of zero is taken as unset, so the extra hours are shown instead.
		if (entity.getMaster() == 0.0F) {
			holder.etTime.setText(CommonUtil.formatDouble(entity.getExtra()));
		} else {
			holder.etTime.setText(CommonUtil.formatDouble(entity.getMaster()));
		}

		final int pos = position;
		
		// Added after the initial setText, so stored hours are not copied into editMap; the later
		// setText from editMap does pass through it and re-stores the same text.
		holder.etTime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String overtime = s.toString();
				// Empty text skips validation and is stored as empty, which the confirm button
				// treats as no edit. Invalid or out-of-range text such as "25" only shows a toast
				// and is not stored, so the previous value stays.
				if (!TextUtils.isEmpty(overtime)) {
					if (!ExpectDatesUtils.isDoubleNumber(overtime)) {
						ToastUtils.toast(context, "请输入一个正确的加班时长...");
						return;
					}
					float float1 = Float.parseFloat(overtime);
					if (float1 < 0 ||  float1 > 24) {
						ToastUtils.toast(context, "请输入一个正确的加班时长(0-24)...");
						return;
					}
				}
				editMap.put(pos, overtime);
				LogUtil.i("overtime", JSONUtil.toJson(editMap));
			}
		});
		
		// Confirmed rows cannot be confirmed or edited again.
		if (entity.isSure()) {
			holder.tvMenu.setText("已确认");
			holder.tvMenu.setEnabled(false);
			holder.etTime.setEnabled(false);
		} else {
			holder.tvMenu.setText("确认");
			holder.tvMenu.setEnabled(true);
			holder.etTime.setEnabled(true);
		}
		
		if (selectMode) {
			holder.vSelect.setVisibility(View.VISIBLE);
			holder.vMenu.setVisibility(View.GONE);
			
			// The listener is attached before setChecked below, so binding may trigger it;
			// updateItemCheced then does nothing because the entity already holds that state.
			holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Any uncheck reports onNoChecked before the row state is updated.
					if (!isChecked &&  onCheckedListener != null) {
						onCheckedListener.onNoChecked();
					}
					
					updateItemCheced(pos, isChecked);
				}
			});
			
			holder.cbSelect.setChecked(entity.isChecked());
		} else {
			holder.vSelect.setVisibility(View.GONE);
			holder.cbSelect.setChecked(false);
			holder.vMenu.setVisibility(View.VISIBLE);
			// The tag carries the position to the shared click listener.
			holder.tvMenu.setTag(position);
			holder.tvMenu.setOnClickListener(onClickListener);
		}
		
		// A pending edit overrides the hours set above.
		String text = editMap.get(position);
		if (text != null) {
			holder.etTime.setText(text);
		}
		
		return view;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passes the typed hours to the two-argument onCommitted; with no edit or an empty
			// one, only the position is passed.
			int position = (Integer)v.getTag();
			
			String text = editMap.get(position);
			if (!TextUtils.isEmpty(text)) {
				float extra= Float.parseFloat(text);
				if (onCommittedListener != null) {
					onCommittedListener.onCommitted(position, extra);
				}
				
			} else {
				if (onCommittedListener != null) {
					onCommittedListener.onCommitted(position);
				}
			}
			
		}
	};
	
	
	public void setOnCommittedListener(OnCommittedListener onCommittedListener) {
		this.onCommittedListener = onCommittedListener;
	}
	
	public List<OverTimeEntity> getList() {
		return list;
	}
	
	private class ViewHolder {
		private TextView tvName;
		private TextView tvDate;
		private EditText etTime;
		private TextView tvMenu;
		private View vMenu;
		private View vSelect;
		private CheckBox cbSelect;
		
		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvDate = (TextView) view.findViewById(R.id.tv_date);
			etTime = (EditText) view.findViewById(R.id.et_time);
			tvMenu = (TextView) view.findViewById(R.id.tv_menu);
			vMenu = view.findViewById(R.id.ll_menu);
			vSelect = view.findViewById(R.id.fl_container);
			cbSelect = (CheckBox) view.findViewById(R.id.cb_selecte);
			view.setTag(this);
		}
	}
	
	public interface OnCommittedListener {
		void onCommitted(int position, float extra);
		void onCommitted(int position);
	}

	public interface OnCheckedListener {
		void onAllChecked();
		void onNoChecked();
	}

	public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
		this.onCheckedListener = onCheckedListener;
	}
	
}
