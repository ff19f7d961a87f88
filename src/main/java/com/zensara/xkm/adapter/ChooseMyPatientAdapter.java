/*
 * Backs a selectable patient list that can be narrowed by a case-insensitive name search. update()
 * sorts the incoming list with MyPatientsComparator and keeps two lists: origins, a full copy
 * guarded by mLock, and patientModels, the list on screen. The inner filter builds a subset of
 * origins on the filter's worker thread. publishResults then swaps that subset into patientModels
 * and stores the query in filterString, which getView uses to colour the matched part of each
 * name. Section lookups scan patientModels by the first character of each patient's sort letter.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.MyPatientsComparator;
import com.zensara.xkm.entity.PatientInfo;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseMyPatientAdapter extends BaseAdapter implements Filterable, SectionIndexer {

    /**
     * Created lazily by getFilter and then reused, so every search goes through the same filter
     * instance.
     */
    private ArrayFilter arrayFilter;

    /**
     * Full unfiltered list that each search starts from; it is read and replaced under mLock
     * because filtering runs off the UI thread.
     */
    private List<PatientInfo> origins;

    private Object mLock = new Object();

    /**
     * Query of the last published filter, or null when that query was empty; getView highlights
     * this text inside names.
     */
    private String filterString;

    private Context context;

    /**
     * Rows currently shown: either the list given to update() or the latest filter result.
     */
    private List<PatientInfo> patientModels;

    public ChooseMyPatientAdapter(Context context) {
        this.context = context;
    }

    public void update(List<PatientInfo> _patientModels) {
        // Null or empty input is ignored, so the previous rows stay on screen.
        if(_patientModels == null || _patientModels.isEmpty()){
            return;
        }

        // Sorts the caller's list in place, so the caller sees the new order too and origins
        // receives the sorted order.
        Collections.sort(_patientModels, new MyPatientsComparator());
        synchronized (mLock) {
            origins = new ArrayList<PatientInfo>(_patientModels);
        }
        // patientModels shares the caller's list while origins holds its own copy, so filtering
        // never alters the full set.
        this.patientModels = _patientModels;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientModels == null ? 0 : patientModels.size();
    }

    @Override
    public PatientInfo getItem(int position) {
        return patientModels == null ? null : patientModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycles the row view; ViewHolder's constructor stores itself as the view's tag, so
        // getTag returns it here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.items_choose_my_patient_list, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PatientInfo info = patientModels.get(position);

        String name = info.getName();

        if (TextUtils.isEmpty(filterString)) {
            viewHolder.tvName.setText(name);
        } else {
            // Both sides are lower-cased, so the match ignores case; for the name "Wang Li" and
            // the query "li", start is 5 and the span covers characters 5 to 7.
            int start = name.toLowerCase().indexOf(filterString.toLowerCase());

            if (start != -1) {
                SpannableString ss = new SpannableString(name);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources()
                        .getColor(R.color.main_color));
                ss.setSpan(colorSpan, start, filterString.length() + start,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvName.setText(ss);
            } else {
                viewHolder.tvName.setText(name);
            }
        }

        String iconUrl = info.getIcon();
        // Passes the row position modulo 5, so the value cycles from 0 to 4 down the list; row 7,
        // for example, gives 2.
        CommonUtil.inflatHeaderIcon(iconUrl,
                info.getName(),
                viewHolder.itemNameTv,
                viewHolder.itemNameImg,
                ImageLoaderManager.getInstance().getCurrentSDK(),
                (position % 5));

        // Both bed views are hidden together when the patient has no bed, so no empty label is
        // shown.
        if (TextUtils.isEmpty(info.getBed())) {
            viewHolder.tvBedNumber.setVisibility(View.GONE);
            viewHolder.tvBed.setVisibility(View.GONE);
        } else {
            viewHolder.tvBed.setVisibility(View.VISIBLE);
            viewHolder.tvBedNumber.setVisibility(View.VISIBLE);
            viewHolder.tvBedNumber.setText(info.getBed());
        }

        // The checked flag lives on PatientInfo, so a selection stays with its patient across view
        // recycling and filtering.
        if (info.isChecked()) {
            viewHolder.checkBoxTv.setBackgroundResource(R.drawable.icon_xuanze_on);
        } else {
            viewHolder.checkBoxTv.setBackgroundResource(R.drawable.icon_xuanze_off);
        }

        return convertView;
    }

    private class ViewHolder {

        TextView itemNameTv;

        CircleImageView itemNameImg;

        TextView tvName;

        TextView tvBed;

        TextView tvBedNumber;

        TextView checkBoxTv;

        public ViewHolder(View view) {

            itemNameTv = (TextView) view.findViewById(R.id.item_name_tv);
            itemNameImg = (CircleImageView) view.findViewById(R.id.item_name_img);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvBed = (TextView) view.findViewById(R.id.tv_bed);
            tvBedNumber = (TextView) view.findViewById(R.id.tv_bed_number);
            checkBoxTv = (TextView) view.findViewById(R.id.check_box_tv);

            view.setTag(this);
        }
    }

    @Override
    public Filter getFilter() {
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }
        return arrayFilter;
    }

    private class ArrayFilter extends Filter {
        /**
         * Runs on the filter's worker thread; it copies origins under mLock and only reads that
         * copy, so the shown list stays unchanged until publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // origins is filled from patientModels on the first filtering, and each list passed to
            // update() replaces it.
            if (origins == null) {
                synchronized (mLock) {
                    origins = patientModels == null ? new ArrayList<PatientInfo>()
                            : new ArrayList<PatientInfo>(patientModels);
                }
            }

            // A null or empty query returns a copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<PatientInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<PatientInfo>(origins);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<PatientInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<PatientInfo>(origins);
                }

                final int count = values.size();
                final ArrayList<PatientInfo> newValues = new ArrayList<PatientInfo>();

                for (int i = 0; i < count; i++) {
                    final PatientInfo value = values.get(i);
                    // Matches anywhere in the name, not only at its start: the query "an" keeps
                    // both "Anna" and "Dean".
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

        /**
         * Runs on the UI thread; it stores the query for highlighting and swaps the result in as
         * the shown list.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (TextUtils.isEmpty(constraint)) {
                filterString = null;
            } else {
                filterString = constraint.toString();
            }

            patientModels = (List<PatientInfo>) results.values;

            // An empty result invalidates the data set instead of only signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Returns an empty array, so no section labels are offered.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /**
     * Finds the first row whose upper-cased sort letter has the char code sectionIndex; for
     * sectionIndex 66 ('B'), a patient sorted under "b" matches. Returns -1 when no row matches.
     */
    @Override
    public int getPositionForSection(final int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            PatientInfo info = patientModels.get(i);

            String sortStr = info.getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);

            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the char code of the sort letter's first character as stored, without upper-casing;
     * "a" gives 97.
     */
    @Override
    public int getSectionForPosition(int position) {
        return patientModels.get(position).getSortLetter().charAt(0);
    }

    /**
     * Returns the shown list itself, which after a search is the filtered subset rather than the
     * full set.
     */
    public List<PatientInfo> getPatientModels() {
        return patientModels;
    }
}
