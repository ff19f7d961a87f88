/*
 * Shows a selectable patient list that can be narrowed by a case-insensitive search of names,
 * colouring the matched part of each name. updateListView sets both the shown list and the copy
 * that the filter searches. The filter copies that source under mLock on Filter's worker thread,
 * then publishResults swaps in the matches and records the query that getView uses for colouring.
 * Each row is an MFrameLayout that implements Checkable through its radio button, so a ListView
 * choice mode can check rows.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class PatientSortAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	/**
	 * list is what is displayed. origins is the full list the filter searches, set by
	 * updateListView() or, before that, snapshotted on the first filter run.
	 */
	private List<PatientModel> list = null;
	private List<PatientModel> origins;
	/**
	 * Guards copies of origins between updateListView on the UI thread and performFiltering on the
	 * filter's worker thread.
	 */
	private Object mLock = new Object();
	ArrayFilter filter;
	private String filterString;
	
	private Context mContext;

    /**
     * Read only when a row is constructed, so it affects rows created after it is set.
     */
    private boolean noSelect;

	public PatientSortAdapter(Context mContext) {
		this.mContext = mContext;
		this.list = new ArrayList<PatientModel>();
		this.filterString = null;
	}

    public void setNoSelect(boolean noSelect) {
        this.noSelect = noSelect;
    }

	/**
	 * Clears the name highlight and makes list the source of later filtering.
	 */
	public void updateListView(List<PatientModel> list){
		filterString = null;
	    this.list = list;
	    synchronized (mLock) {
	        // Takes a copy so the filter's source doesn't follow later changes to the caller's
	        // list.
	        origins = new ArrayList<PatientModel>(list);
	    }
	    notifyDataSetChanged();
	}

	public List<PatientModel> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return this.list.size();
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
		MFrameLayout holder;
		if (convertView == null) {
			holder = new MFrameLayout(mContext);
			convertView = holder;
		} else {
			holder = (MFrameLayout) convertView;
		}

		PatientModel patientModel = list.get(position);
		String icon = patientModel.getIcon();
		// A missing icon (empty or the text "null") shows a name badge, enabled only for logged-on
		// patients. Its background index cycles with the position, for example row 10 gives 3.
		if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
			holder.tvIcon.setEnabled(patientModel.isLogon());
			holder.draweeView.setVisibility(View.GONE);
			holder.tvIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setText(CommonUtil.getIconShow(patientModel.getName()));
			holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(mContext, position%7));
		} else {
			holder.draweeView.setVisibility(View.VISIBLE);
			holder.tvIcon.setVisibility(View.GONE);
			Glide.with(mContext).load(icon).error(R.drawable.aliwx_head_default).into(holder.draweeView);
		}

		String name = patientModel.getName();
		if (TextUtils.isEmpty(filterString)) {
			holder.tvName.setText(name);
		} else {
			// Both strings are lowercased to find the match. For example, the name "Anna Li" with
			// the query "li" gives start 5, and the span covers characters 5 to 7.
			int start = name.toLowerCase().indexOf(filterString.toLowerCase());
			if (start != -1) {
				SpannableString ss = new SpannableString(name);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_color));
				ss.setSpan(colorSpan, start, start + filterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvName.setText(ss);
			} else {
				holder.tvName.setText(name);
			}
		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided. Sections are char codes handled by the two methods
		// below.
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Finds the first row whose uppercased sort letter equals the section code. For example,
		// 66 ('B') returns the first row sorted under B, and -1 means no row matches. Each sort
		// letter must be non-empty.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first char's code as is, without the uppercasing used above.
		return list.get(position).getSortLetter().charAt(0);
	}

	@Override
	public Filter getFilter() {
		// One filter is created lazily and reused for every query.
		if(filter == null) {
			filter = new ArrayFilter();
		}
		return filter;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// If updateListView has never run, the currently shown list becomes the search source.
			if (origins == null) {
				synchronized (mLock) {
					origins = new ArrayList<PatientModel>(list);
				}
			}

			// An empty query returns a copy of the whole source, which restores the full list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<PatientModel> list;
				synchronized (mLock) {
					list = new ArrayList<PatientModel>(origins);
				}
				results.values = list;
				results.count = list.size();

			} else {
				String prefixString = prefix.toString().toLowerCase();
	
				ArrayList<PatientModel> values;
				synchronized (mLock) {
					values = new ArrayList<PatientModel>(origins);
				}

				final int count = values.size();
				final ArrayList<PatientModel> newValues = new ArrayList<PatientModel>();

				for (int i = 0; i < count; i++) {
					final PatientModel value = values.get(i);
					final String valueText = value.getName().toLowerCase();

					// Matches anywhere in the name, not only at the start. For example, "an"
					// matches both "Zhang" and "Anna".
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					}
				}
	
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Records the query for colouring names in getView. An empty query clears it, so names
			// show plain.
			if (TextUtils.isEmpty(constraint)) {
				filterString = null;
			} else {
				filterString = constraint.toString();
			}

			if (results.values != null) {
				// Only the shown list is replaced. origins is left as it was, so a later empty
				// query can restore every patient.
				list = (List<PatientModel>) results.values;
				notifyDataSetChanged();
			}
		}
	}

	private class MFrameLayout extends FrameLayout implements Checkable {
		TextView tvName;
		TextView tvIcon;
		CircleImageView draweeView;
		RadioButton radioButton;
		
		public MFrameLayout(Context context) {
			super(context);
			
			// Inflates the row layout directly into this frame, which is then itself the list row.
			View view = LayoutInflater.from(context).inflate(R.layout.item_choose_patient, this);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvIcon = (TextView) view.findViewById(R.id.tv_icon);
			draweeView = (CircleImageView) view.findViewById(R.id.sdv_icon);
			radioButton = (RadioButton) view.findViewById(R.id.rb_select);

            // The radio button is hidden, but checking still delegates to it, so the checked state
            // is kept without being shown.
            if (noSelect) {
                radioButton.setVisibility(View.GONE);
            }
		}

		/**
		 * All Checkable calls delegate to the radio button, which lets a ListView choice mode
		 * drive the selection.
		 */
		@Override
		public void setChecked(boolean checked) {
			radioButton.setChecked(checked);
		}

		@Override
		public boolean isChecked() {
			return radioButton.isChecked();
		}

		@Override
		public void toggle() {
			radioButton.toggle();
		}
	}
}
