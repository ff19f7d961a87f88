/*
 * Lists subordinate doctors received as the "data" extra and returns the choice to the caller.
 * Tapping a row returns that doctor's id as "sub_data", and the "all" button returns the string
 * "all"; both use result code 1. Text typed in the search box runs a case-insensitive substring
 * filter through the adapter's Filter, and the matching part of each name is shown in the main
 * color. Tapping a row's round icon opens a card preview for that doctor instead of choosing it.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.SubDoctor;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择下级医生列表
 */
public class SubDoctorChooseActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher {

    private ListView listView;
    /**
     * Stays null when no doctors were passed in, which is why the search listener checks it.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_doctor_choose);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView viewHint = (TextView) findViewById(R.id.tv_hint);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_all).setOnClickListener(this);
        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        listView = (ListView) findViewById(R.id.lv_list);

        int type = SharedPrefenceUtil.getInt("type", 0);
        // Stored type values 32 and 34 switch the title, empty hint and search hint to the nurse
        // wording; the list handling stays the same.
        if (type == 32 || type == 34) {
            textView.setText("我的下级护士");
            viewHint.setText("您还没有下级护士或其还未登录");
            etSearch.setHint("护士姓名");
        }

        ArrayList<SubDoctor> doctors = getIntent().getParcelableArrayListExtra("data");
        if (null != doctors && !doctors.isEmpty()) {
            viewHint.setVisibility(View.GONE);
            adapter = new MyAdapter(doctors);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SubDoctor doctor = (SubDoctor) adapter.getItem(position);
                    String doctorId = doctor.getDoctorId();

                    Intent data = new Intent();
                    data.putExtra("sub_data", doctorId);
                    // The result code is 1, not Activity.RESULT_OK (-1), so the caller has to
                    // check for 1.
                    setResult(1, data);
                    finish();
                }
            });
        } else {
            viewHint.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                onBackPressed();
                break;
            case R.id.tv_all:// 全部
                Intent data = new Intent();
                data.putExtra("sub_data", "all");
                setResult(1, data);

                finish();
                break;
        }
    }

    /**
     * 图标点击侦听器
     * set tag of doctorId
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String doctorId = (String) v.getTag();

            Intent intent = new Intent(SubDoctorChooseActivity.this, VCardPreviewActivity.class);
            intent.putExtra("data", doctorId);
            String departId = SharedPrefenceUtil.getString("departId", "null");
            intent.putExtra("depart", departId);
            startActivity(intent);
        }
    };

    private class MyAdapter extends BaseAdapter implements Filterable {

        /**
         * The rows currently shown; each filter run replaces it with a new list.
         */
        private List<SubDoctor> list;
        private ArrayFilter arrayFilter;
        /**
         * The last non-empty search text, used to highlight matches; null when the box is empty.
         */
        private String filterString;
        /**
         * Snapshot of the full list, taken on the first filter run; every later run filters this
         * snapshot, so rows dropped earlier can come back.
         */
        private List<SubDoctor> origins;
        /**
         * Guards copies of origins, because filtering runs on a worker thread.
         */
        private Object mLock = new Object();

        public MyAdapter(List<SubDoctor> list) {
            this.list = list;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_choose_doctor, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SubDoctor subDoctor = list.get(position);
            String doctorName = subDoctor.getDoctorName();
            if (TextUtils.isEmpty(filterString)) {
                holder.tvName.setText(doctorName);
            } else {
                // Highlights only the first match, whatever its case. With the name "Zhang Li" and
                // the search "li", indexOf returns 6 and the span covers positions 6 to 8.
                int start = doctorName.toLowerCase().indexOf(filterString.toLowerCase());
                if (start != -1) {
                    SpannableString ss = new SpannableString(doctorName);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                    ss.setSpan(colorSpan, start, filterString.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvName.setText(ss);
                } else {
                    holder.tvName.setText(doctorName);
                }
            }
            holder.tvIcon.setTag(subDoctor.getDoctorId());
            holder.tvIcon.setOnClickListener(iconClickListener);
            holder.tvIcon.setText(CommonUtil.getIconShow(doctorName));
            // The seven circle backgrounds repeat in turn; row 9 gets background 9 % 7 = 2.
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(SubDoctorChooseActivity.this, position % 7));
            return convertView;
        }


        @Override
        public Filter getFilter() {
            if (arrayFilter == null) {
                arrayFilter = new ArrayFilter();
            }
            return arrayFilter;
        }

        private class ArrayFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                // Filter runs this on a background thread, then hands the results to
                // publishResults on the UI thread.
                FilterResults results = new FilterResults();

                if (origins == null) {
                    synchronized (mLock) {
                        origins = new ArrayList<SubDoctor>(list);
                    }
                }

                // An empty search returns a copy of the whole snapshot, restoring every row.
                if (prefix == null || prefix.length() == 0) {

                    ArrayList<SubDoctor> list;
                    synchronized (mLock) {
                        list = new ArrayList<>(origins);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {

                    String prefixString = prefix.toString().toLowerCase();

                    ArrayList<SubDoctor> values;
                    synchronized (mLock) {
                        values = new ArrayList<>(origins);
                    }

                    final int count = values.size();
                    final ArrayList<SubDoctor> newValues = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        final SubDoctor value = values.get(i);
                        final String valueText = value.getDoctorName().toLowerCase();

                        // Matches anywhere in the name, not only at its start: "li" matches both
                        // "Li Ming" and "Zhang Li".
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
                // Clearing filterString for an empty search turns the highlight off in getView.
                if (TextUtils.isEmpty(constraint)) {
                    filterString = null;
                } else {
                    filterString = constraint.toString();
                }
                //noinspection unchecked
                list = (List<SubDoctor>) results.values;
                // When nothing matches, the adapter reports its data as invalid instead of
                // changed.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }

        private class ViewHolder {
            TextView tvName;
            TextView tvIcon;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit restarts filtering; with no adapter, typing has no effect.
        if (adapter != null) {
            adapter.getFilter().filter(s);
        }
    }
}
