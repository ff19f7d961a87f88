/*
 * Lists patients as checkable rows with a colored initials icon and a name, and narrows them by a
 * case-insensitive substring search on the name. The filter's performFiltering works on the
 * origins snapshot, then publishResults swaps in the matching list and stores the query, so
 * getView can color the matched part of each name. update() replaces the shown list and renews
 * origins only once a filter has already run; mLock guards every copy of origins. Each row keeps
 * its checked state in a radio button, so the list view's choice mode drives selection.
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
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class AllotPatientAdapter extends BaseAdapter implements Filterable {
    /**
     * Guards creating and copying origins, which both the filter and update() touch.
     */
    private Object mLock = new Object();
    private Context context;
    private List<MyPatientModel> list;
    private ArrayFilter arrayFilter;
    /**
     * The query last published by the filter, or null when it was empty; getView highlights its
     * first match in each name.
     */
    private String filterString;
    /**
     * Snapshot taken the first time filtering runs and renewed by update(). Every later filter
     * works from it.
     */
    private List<MyPatientModel> origins;

    public AllotPatientAdapter(Context context, List<MyPatientModel> list) {
        this.context = context;
        this.list = list;
    }

    public void update(List<MyPatientModel> list) {
        // A null or empty list is ignored, so the adapter keeps showing its previous rows.
        if (list == null || list.isEmpty()) {
            return;
        }

        this.list = list;
        synchronized (mLock) {
            // origins is renewed only after a filter has taken its first snapshot; before that,
            // the next filtering copies list itself.
            if (origins != null) {
                origins = new ArrayList<MyPatientModel>(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index, in the rows now shown, of the patient whose id equals the member's user
     * id, or -1 on no match or an empty list; after a search the index points into the filtered
     * rows.
     */
    public int getPosition(GroupMemberModel groupMemberModel) {
        if (list == null || list.isEmpty()) {
            return -1;
        }

        for (int i = 0; i < list.size(); i++) {
            MyPatientModel patientModel = list.get(i);
            if (patientModel.getPatientId().equals(groupMemberModel.getUserId())) {
                return i;
            }
        }

        return -1;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MFrameLayout frameLayout;
        if (convertView == null) {
            frameLayout = new MFrameLayout(context);
        } else {
            frameLayout = (MFrameLayout) convertView;
        }

        MyPatientModel model = list.get(position);
        String name = model.getName();
        boolean logon = model.isLogon();

        frameLayout.tvIcon.setText(CommonUtil.getIconShow(name));
        // The circle background cycles through seven styles by position, e.g. row 9 uses style 2.
        frameLayout.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position % 7));
        // The icon is enabled only for a patient who is logged on.
        if (logon) {
            frameLayout.tvIcon.setEnabled(true);
        } else {
            frameLayout.tvIcon.setEnabled(false);
        }

        if (TextUtils.isEmpty(filterString)) {
            frameLayout.tvName.setText(name);
        } else {
            // Matching ignores case like the filter; e.g. query "li" in "Lily" gives start 0, and
            // the span colors characters 0 to 2 of the unchanged name.
            int start = name.toLowerCase().indexOf(filterString.toLowerCase());
            if (start != -1) {
                SpannableString ss = new SpannableString(name);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
                ss.setSpan(colorSpan, start, start + filterString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                frameLayout.tvName.setText(ss);
            } else {
                frameLayout.tvName.setText(name);
            }
        }

        return frameLayout;
    }

    @Override
    public Filter getFilter() {
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }

        return arrayFilter;
    }

    /**
     * Row view that implements Checkable so the list's choice mode sets and reads selection
     * through its radio button.
     */
    private class MFrameLayout extends FrameLayout implements Checkable {
        private TextView tvName;
        private TextView tvIcon;
        private RadioButton radioButton;

        public MFrameLayout(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.item_choose_doctor, this);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            radioButton = (RadioButton) view.findViewById(R.id.rb_select);
            // The radio button is forced visible, whatever the layout sets.
            radioButton.setVisibility(VISIBLE);
        }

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

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filtering copies the current list as the full set that every later search
            // starts from.
            if (origins == null) {
                synchronized (mLock) {
                    origins = new ArrayList<MyPatientModel>(list);
                }
            }

            // An empty query returns a fresh copy of the full set, which clears the search.
            if (prefix == null || prefix.length() == 0) {
                List<MyPatientModel> list;
                synchronized (mLock) {
                    list = new ArrayList<MyPatientModel>(origins);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // The query is lowercased once and matched anywhere in each lowercased name, not
                // only at its start.
                String prefixString = prefix.toString().toLowerCase();
                final ArrayList<MyPatientModel> values;
                synchronized (mLock) {
                    // Working on a copy lets update() replace origins while the loop runs.
                    values = new ArrayList<MyPatientModel>(origins);
                }

                final int count = values.size();
                final ArrayList<MyPatientModel> newValues = new ArrayList<MyPatientModel>();

                for (int i = 0; i < count; i++) {
                    final MyPatientModel value = values.get(i);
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

            list = (List<MyPatientModel>) results.values;
            // With no results the adapter reports itself invalidated instead of changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
