/*
 * Lists patients with name, bed number, avatar and a follow button, and supports filtering by name
 * through Android's Filter mechanism. Two lists are kept: patientModels is what the view shows,
 * and origins is a copy of the last full list that every filter pass starts from. mLock guards
 * origins because filtering runs on a worker thread. Filter results replace patientModels and
 * store the query so getView can color the matched part of each name. Tapping the follow button
 * reports the patient's id and position to an OnPatientFocusListener, and updateFocus marks that
 * row as followed.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class SubPatientAdapter extends BaseAdapter implements Filterable {
	private List<PatientInfo> patientModels;
	/**
	 * Unfiltered copy used as the source for each filter pass; update and replace refresh it,
	 * publishResults does not.
	 */
	private List<PatientInfo> origins;
	private Context context;
	private ArrayFilter arrayFilter;
	/**
	 * Query of the last published filter, or null when it was empty; getView uses it to highlight
	 * matches.
	 */
	private String filterString;
	private OnAdapterIconClickListener onAdapterIconClickListener;
	private OnPatientFocusListener onPatientFocusListener;

	public SubPatientAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Null is ignored; otherwise the given list is shown as is and a copy becomes the new filter
	 * source, while filterString keeps any earlier query.
	 */
	public void update(List<PatientInfo> patientModels) {
		if (patientModels != null) {
			this.patientModels = patientModels;
			synchronized (mLock) {
				origins = new ArrayList<>(patientModels);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Unlike update, null is accepted: the view then shows no rows and the filter source becomes
	 * an empty list.
	 */
	public void replace(List<PatientInfo> patientModels) {
		this.patientModels = patientModels;
		synchronized (mLock) {
			origins = patientModels == null ? new ArrayList<PatientInfo>() : new ArrayList<>(patientModels);
		}
		notifyDataSetChanged();
	}

	public List<PatientInfo> getList() {
		return patientModels;
	}

	/**
	 * Sets status 2 on the patient at position, which getView renders like any non-zero status
	 * (followed icon, button disabled); returns that patient, or null for an empty list or
	 * out-of-range position.
	 */
	public PatientInfo updateFocus(int position) {
		PatientInfo p = null;
		if (patientModels != null && !patientModels.isEmpty() && position >= 0 && position < patientModels.size()) {
			p = patientModels.get(position);
			p.setStatus(2);
			notifyDataSetChanged();
		}
		return p;
	}

	@Override
	public int getCount() {
		return patientModels == null ? 0 : patientModels.size();
	}

	@Override
	public Object getItem(int position) {
		return patientModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.items_dept_patients, parent, false);
			holder = new ViewHolder(convertView);
		} else
			holder = (ViewHolder) convertView.getTag();

		PatientInfo patientModel = patientModels.get(position);
		String name = patientModel.getName();
		if (TextUtils.isEmpty(filterString))
		  holder.tvName.setText(name);
		else {
			// Matching is case-insensitive and only the first occurrence is colored; for name
			// "Alice" and filter "li", start is 1 and the span covers characters 1 and 2.
			int start = name.toLowerCase().indexOf(filterString.toLowerCase());
			if (start != -1) {
				SpannableString ss = new SpannableString(name);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
				ss.setSpan(colorSpan, start, start + filterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tvName.setText(ss);
			} else
				holder.tvName.setText(name);
		}

		int status = patientModel.getStatus();
		// status 0: not yet followed, the follow button stays clickable
		if (status == 0) {
			holder.tvFouce.setVisibility(View.VISIBLE);
			holder.ivHead.setImageResource(R.drawable.icon_jiaguanzhu);
			holder.iconView.setEnabled(true);
			// Position and patient id are packed as "position,id", for example "3,p17" for row 3,
			// and split apart again in onClickListener.
			holder.iconView.setTag(position+","+patientModel.getId());
			holder.iconView.setOnClickListener(onClickListener);
		} else {
			holder.tvFouce.setVisibility(View.GONE);
			holder.ivHead.setImageResource(R.drawable.icon_yiguanzhu);
			// Followed rows get no new listener; disabling the view stops clicks from a listener
			// left over from an earlier binding of this recycled row.
			holder.iconView.setEnabled(false);
		}

		String bedNo = patientModel.getBed();
		// Both bed and icon treat the literal text "null" the same as an empty value.
		if (TextUtils.isEmpty(bedNo) || "null".equals(bedNo))
			holder.tvBed.setVisibility(View.GONE);
		else {
			holder.tvBed.setVisibility(View.VISIBLE);
			holder.tvBed.setText("床号: " + bedNo);
		}

		String icon = patientModel.getIcon();
		if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
			holder.draweeView.setVisibility(View.GONE);
			holder.tvIcon.setVisibility(View.VISIBLE);
			holder.tvIcon.setText(CommonUtil.getIconShow(name));
			// The background id is picked from index position % 7, so row 9 uses index 2.
			holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context,position % 7));
			// The letter avatar's enabled state follows isLogon.
			if (patientModel.isLogon()) {
				holder.tvIcon.setEnabled(true);
			} else
				holder.tvIcon.setEnabled(false);
		} else {
			holder.draweeView.setVisibility(View.VISIBLE);
			holder.tvIcon.setVisibility(View.GONE);
			// A thumbnail URL derived with size 60 is loaded alongside the full icon and shown
			// until the full image arrives; if loading fails, Glide shows the default head
			// drawable.
			String thumb = CommonUtil.pickImageUrl(icon, 60);
			Glide.with(context).load(icon).error(R.drawable.aliwx_head_default)
					.thumbnail(Glide.with(context).load(thumb)).into(holder.draweeView);
		}

		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// getView wires only the follow button (ll_menu) to this listener, and its tag is
			// split into position and patient id.
			if (v.getId() == R.id.ll_menu) {
				String s = (String) v.getTag();
				String[] ss = s.split(",");
				int position = Integer.parseInt(ss[0]);
				if (onPatientFocusListener != null)
					onPatientFocusListener.onFocus(ss[1], position);
			} else {
				int position = (Integer) v.getTag();
				if (onAdapterIconClickListener != null)
					onAdapterIconClickListener.onAdapterIconClick(position, v);
			}
		}
	};

	private class ViewHolder {
		TextView tvIcon;
		TextView tvBed;
		TextView tvName;
		TextView tvFouce;
		ImageView ivStatus;
		CircleImageView draweeView;
		ImageView ivMenu;
		ImageView ivHead;
		View iconView;
		public ViewHolder(View view) {
			tvIcon = (TextView) view.findViewById(R.id.tv_icon);
			tvBed = (TextView) view.findViewById(R.id.tv_bed);
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvFouce = (TextView) view.findViewById(R.id.tv_focus);
			ivStatus = (ImageView) view.findViewById(R.id.iv_status);
			// Status and menu icons are hidden once per inflated row, and getView never shows
			// them.
			ivStatus.setVisibility(View.GONE);
			draweeView = (CircleImageView) view.findViewById(R.id.sdv_icon);
			ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
			ivMenu.setVisibility(View.GONE);
			ivHead = (ImageView) view.findViewById(R.id.iv_head);
			iconView = view.findViewById(R.id.ll_menu);
			view.setTag(this);
		}
	}

	public void setOnAdapterIconClickListener(OnAdapterIconClickListener onAdapterIconClickListener) {
		this.onAdapterIconClickListener = onAdapterIconClickListener;
	}

	public void setOnPatientFocusListener(OnPatientFocusListener onPatientFocusListener) {
		this.onPatientFocusListener = onPatientFocusListener;
	}

	@Override
	public Filter getFilter() {
		// Created lazily and reused, so repeated getFilter calls share one filter.
		if (arrayFilter == null)
			arrayFilter = new ArrayFilter();
		return arrayFilter;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// Taken here only if update() or replace() has not set it yet.
			if (origins == null) {
				synchronized (mLock) {
					origins = new ArrayList<>(patientModels);
				}
			}

			// An empty query returns a fresh copy of the full list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<PatientInfo> list;
				synchronized (mLock) {
					list = new ArrayList<>(origins);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// This is a case-insensitive substring match, not only a prefix match: "li" keeps
				// both "Alice" and "Lisa".
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<PatientInfo> values;
				// Copied under the lock so the loop works on a stable snapshot even if update or
				// replace swaps origins meanwhile.
				synchronized (mLock) {
					values = new ArrayList<>(origins);
				}

				final int count = values.size();
				final ArrayList<PatientInfo> newValues = new ArrayList<>();

				for (int i = 0; i < count; i++) {
					final PatientInfo value = values.get(i);
					final String valueText = value.getName().toLowerCase();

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
			// Runs on the UI thread; the query is stored before the list is swapped so the redraw
			// that follows highlights against the same query.
			if (TextUtils.isEmpty(constraint))
				SubPatientAdapter.this.filterString = null;
			else
				SubPatientAdapter.this.filterString = constraint.toString();
			SubPatientAdapter.this.patientModels = (List<PatientInfo>) results.values;

			// An empty result invalidates the data set instead of only notifying a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Lock object shared by every access to origins.
	 */
	private Object mLock = new Object();

	public interface OnPatientFocusListener {
		/**
		 * pid is the patient id as text, taken from the button's tag string.
		 */
		void onFocus(String pid, int position);
	}
}
