/*
 * Lists patients with avatar, name, optional bed number and a check icon, supports a
 * case-insensitive substring search on the name, and maps rows to index letters for a fast-scroll
 * sidebar. update() sets the shown list and copies it into origins under mLock; the filter copies
 * origins, matches names, and publishResults replaces patientModels and stores the query for
 * highlighting. Checked state is read from each PatientInfo, not from the row view. Sections are
 * the character codes of each patient's sort letter.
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
import com.zensara.xkm.entity.PatientInfo;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseDptPatientAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    private List<PatientInfo> patientModels;
    private Context context;
    /**
     * The query last published by the filter, or null when it was empty.
     */
    private String filterString;
    private ArrayFilter arrayFilter;
    /**
     * Guards copying origins, which both update() and the filter do.
     */
    private Object mLock = new Object();
    /**
     * Full list the filter searches: a copy of the list given to update(), or, before any
     * update(), a snapshot taken on the first filtering.
     */
    private List<PatientInfo> origins;

    public ChooseDptPatientAdapter(Context context) {
        this.context = context;
    }

    public void update(List<PatientInfo> patientModels) {
        // A null or empty list is ignored, so the adapter keeps its previous rows.
        if (patientModels == null || patientModels.isEmpty()) {
            return;
        }

        this.patientModels = patientModels;
        synchronized (mLock) {
            // origins is renewed on every accepted update, so the next search runs over the new
            // list even if a filter has run before.
            origins = new ArrayList<PatientInfo>(patientModels);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientModels == null ? 0 : patientModels.size();
    }

    @Override
    public PatientInfo getItem(int position) {
        // Returns null when no list is set; an out-of-range position still throws from the list.
        return patientModels == null ? null : patientModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.items_choose_my_patient_list, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PatientInfo patient = patientModels.get(position);
        String name = patient.getName();
        if (TextUtils.isEmpty(filterString)) {
            viewHolder.tvName.setText(name);
        } else {
            // This search ignores case, like the filter.
            int start = name.toLowerCase().indexOf(filterString.toLowerCase());
            if (start != -1) {
                SpannableString ss = new SpannableString(name);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
                // The span's length is the query's; e.g. query "an" found at index 3 colors
                // characters 3 to 5.
                ss.setSpan(colorSpan, start, start + filterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.tvName.setText(ss);
            } else {
                viewHolder.tvName.setText(name);
            }
        }
        String icon = patient.getIcon();
        // The avatar comes from CommonUtil with the icon, the name and one of five styles picked
        // by position, e.g. row 7 uses style 2.
        CommonUtil.inflatHeaderIcon(icon, patient.getName(), viewHolder.itemNameTv, viewHolder.itemNameImg, ImageLoaderManager.getInstance().getCurrentSDK(), position % 5);

        // Both the bed label and the number are set either way, so a recycled row never keeps the
        // last patient's bed.
        if (TextUtils.isEmpty(patient.getBed())) {
            viewHolder.tvBedNumber.setVisibility(View.GONE);
            viewHolder.tvBed.setVisibility(View.GONE);
        } else {
            viewHolder.tvBed.setVisibility(View.VISIBLE);
            viewHolder.tvBedNumber.setVisibility(View.VISIBLE);
            viewHolder.tvBedNumber.setText(patient.getBed());
        }

        // The check icon mirrors the model's checked flag, so changing selection means changing
        // the PatientInfo and refreshing.
        if (patient.isChecked()) {
            viewHolder.checkBoxTv.setBackgroundResource(R.drawable.icon_xuanze_on);
        } else {
            viewHolder.checkBoxTv.setBackgroundResource(R.drawable.icon_xuanze_off);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }

        return arrayFilter;
    }

    @Override
    public Object[] getSections() {
        // Returns an empty section array; the two methods below work with character codes instead.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Scans the shown rows for the first whose sort letter, uppercased, has the code
        // sectionIndex, e.g. 66 finds the first "B" row; returns -1 when none does. Each sort
        // letter must be non-empty.
        for (int i = 0; i < getCount(); i++) {
            PatientInfo sortModel = patientModels.get(i);
            String sortStr = sortModel.getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort letter as it is, e.g. 'C' gives 67.
        return patientModels.get(position).getSortLetter().charAt(0);
    }

    /**
     * Returns the shown list itself, which is the filtered list after a search.
     */
    public List<PatientInfo> getPatientModels() {
        return patientModels;
    }

    private class ViewHolder {
        TextView itemNameTv;
        CircleImageView itemNameImg;

        TextView tvBedNumber;
        TextView tvBed;
        TextView tvName;

        TextView checkBoxTv;

        public ViewHolder(View view) {
            itemNameTv = (TextView) view.findViewById(R.id.item_name_tv);
            itemNameImg = (CircleImageView) view.findViewById(R.id.item_name_img);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvBed = (TextView) view.findViewById(R.id.tv_bed);
            tvBedNumber = (TextView) view.findViewById(R.id.tv_bed_number);
            checkBoxTv = (TextView) view.findViewById(R.id.check_box_tv);
            // The holder attaches itself as the view's tag, which getView reads back for recycled
            // rows.
            view.setTag(this);
        }
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Before any update(), the first filtering takes a snapshot of the current list.
            if (origins == null) {
                synchronized (mLock) {
                    origins = new ArrayList<PatientInfo>(patientModels);
                }
            }

            // An empty query returns a copy of the full set, which clears the search.
            if (prefix == null || prefix.length() == 0) {
                List<PatientInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<PatientInfo>(origins);
                }

                results.values = list;
                results.count = list.size();
            } else {
                // The lowercased query is matched anywhere in each lowercased name.
                String prefixString = prefix.toString().toLowerCase();
                final ArrayList<PatientInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<PatientInfo>(origins);
                }

                final int count = values.size();
                final ArrayList<PatientInfo> newValues = new ArrayList<PatientInfo>();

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

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (TextUtils.isEmpty(constraint)) {
                filterString = null;
            } else {
                filterString = constraint.toString();
            }

            patientModels = (List<PatientInfo>) results.values;
            // With no results the adapter reports itself invalidated instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
