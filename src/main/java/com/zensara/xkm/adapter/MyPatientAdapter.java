/*
 * List adapter for patient rows that can be filtered by name. patientModels holds what is shown,
 * and origins holds the full list that ArrayFilter searches, guarded by mLock because filtering
 * runs on a worker thread. update() and replace() reset both lists, and addAll() appends to both.
 * publishResults() then replaces patientModels with the filter's own list and stores the
 * constraint, which getView() uses to highlight the match. Taps on a row's menu icon report that
 * row's position to the registered OnAdapterIconClickListener.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class MyPatientAdapter extends BaseAdapter implements Filterable{

    private Context context;
    private List<MyPatientModel> patientModels;
    /**
     * Full list the filter searches: a copy made by update() or replace() and extended by
     * addAll(). If none is set yet, the first filter pass copies patientModels.
     */
    private List<MyPatientModel> origins;
    private ArrayFilter arrayFilter;
    /**
     * The last non-empty constraint; getView() colours its first case-insensitive match in each
     * name.
     */
    private String filterString;
    private OnAdapterIconClickListener onAdapterIconClickListener;

    /**
     * One listener serves every row; it reads the position from the tag that getView() sets on the
     * menu icon.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (onAdapterIconClickListener != null) {
                onAdapterIconClickListener.onAdapterIconClick(position, v);
            }
        }
    };

    public MyPatientAdapter(Context context) {
        this.context = context;
    }

    public void update(List<MyPatientModel> patientModels) {
        // Null or empty input is ignored, so clearing the list has to go through replace().
        if (patientModels == null || patientModels.isEmpty()) {
            return;
        }
        this.patientModels = patientModels;
        // Locking keeps a filter pass on its worker thread from reading origins while it is being
        // replaced.
        synchronized (mLock) {
            origins = new ArrayList<>(patientModels);
        }
        notifyDataSetChanged();
    }

    public void replace(List<MyPatientModel> patientModels) {
        // Accepts null, which makes getCount() return 0 and gives the filter an empty origins
        // list.
        this.patientModels = patientModels;
        synchronized (mLock) {
            origins = patientModels == null ? new ArrayList<MyPatientModel>()
                    : new ArrayList<>(patientModels);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<MyPatientModel> patientModels) {
        if (patientModels == null) {
            return;
        }
        synchronized (mLock) {
            // The first add into an empty adapter wraps the input in a LinkedList so later appends
            // don't change the caller's list.
            if (this.patientModels == null) {
                this.patientModels = new LinkedList<MyPatientModel>(patientModels);
            } else {
                this.patientModels.addAll(patientModels);
            }
            // When origins is still null, the first filter pass copies patientModels instead, and
            // that copy already holds these rows.
            if (origins != null) {
                origins.addAll(patientModels);
            }
        }
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.items_patient_manage_list, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyPatientModel patient = patientModels.get(position);
        String name = patient.getName();
        if (TextUtils.isEmpty(filterString)) {
            holder.tvName.setText(name);
        } else {
            // Matching ignores case; with name "Anna" and filter "NN" the span covers indices 1 to
            // 3.
            int start = name.toLowerCase().indexOf(filterString.toLowerCase());
            if (start != -1) {
                SpannableString ss = new SpannableString(name);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.main_color));
                ss.setSpan(colorSpan, start, start + filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvName.setText(ss);
            } else {
                holder.tvName.setText(name);
            }
        }

        String note = patient.getNote();
        // A literal "null" string is treated as no note, and the same check is used for bed and
        // icon.
        if (TextUtils.isEmpty(note) || "null".equals(note)) {
            holder.tvNote.setVisibility(View.GONE);
        }else {
            holder.tvNote.setVisibility(View.VISIBLE);
            holder.tvNote.setText("(" + note + ")");
        }
        String bed = patient.getBed();
        if (TextUtils.isEmpty(bed) || "null".equals(bed)) {
            holder.tvBed.setVisibility(View.GONE);
        }else {
            holder.tvBed.setVisibility(View.VISIBLE);
            holder.tvBed.setText("床号: " + bed);
        }

        int outSate = patient.getOut();
        // Status 0 hides the badge, and values 1 and 2 pick different drawables.
        if (outSate == 0) {
            holder.ivStatus.setVisibility(View.GONE);
        }else {
            holder.ivStatus.setVisibility(View.VISIBLE);
            if (outSate == 1){
                holder.ivStatus.setImageResource(R.drawable.jinrichuyuan);
            }else if (outSate == 2){
                holder.ivStatus.setImageResource(R.drawable.mingrichuyuan);
            }
        }
        String icon = patient.getIcon();
        if (TextUtils.isEmpty(icon) || "null".equals(icon)) {
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
            // The avatar background comes from position % 7, so row 9 gets background 2.
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position % 7));
            holder.tvIcon.setEnabled(patient.isLogon());
        } else {
            holder.draweeView.setVisibility(View.VISIBLE);
            holder.tvIcon.setVisibility(View.GONE);
            // Builds a smaller URL with CommonUtil.pickImageUrl(icon, 60), which Glide loads as a
            // thumbnail while the full icon loads.
            String thumbnial = CommonUtil.pickImageUrl(icon, 60);
            Glide.with(context)
                    .load(icon)
                    .thumbnail(Glide.with(context).load(thumbnial))
                    .error(R.drawable.aliwx_head_default)
                    .into(holder.draweeView);
        }

        // The tag is set again on every bind because recycled rows change position.
        holder.ivMenu.setTag(position);
        holder.ivMenu.setOnClickListener(onClickListener);
        return convertView;

    }

    private class ViewHolder {
        TextView tvIcon;
        TextView tvBed;
        TextView tvName;
        TextView tvNote;
        ImageView ivStatus;
        ImageView ivMenu;
        CircleImageView draweeView;
        public ViewHolder(View view) {
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            tvBed = (TextView) view.findViewById(R.id.tv_bed);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvNote = (TextView) view.findViewById(R.id.tv_note);
            ivStatus = (ImageView) view.findViewById(R.id.iv_status);
            ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
            draweeView = (CircleImageView) view.findViewById(R.id.sdv_icon);
            view.setTag(this);
        }
    }

    public void setOnAdapterIconClickListener(OnAdapterIconClickListener onAdapterIconClickListener) {
        this.onAdapterIconClickListener = onAdapterIconClickListener;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every caller shares one filter.
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }
        return arrayFilter;
    }

    /**
     * Guards origins between UI-thread updates and performFiltering(), which Filter runs on a
     * worker thread.
     */
    private Object mLock = new Object();

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Before update(), replace() or a copy has set origins, the first pass snapshots the
            // rows currently shown.
            if (origins == null) {
                synchronized (mLock) {
                    origins = new ArrayList<>(patientModels);
                }
            }
            // An empty constraint returns a copy of the full list rather than origins itself, so
            // later edits to either list don't affect the other.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<MyPatientModel> list;
                synchronized (mLock) {
                    list = new ArrayList<>(origins);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is a case-insensitive substring test anywhere in the name, not only at
                // its start.
                String prefixString = constraint.toString().toLowerCase();

                ArrayList<MyPatientModel> values;
                synchronized (mLock) {
                    values = new ArrayList<>(origins);
                }

                int count = values.size();
                ArrayList<MyPatientModel> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    MyPatientModel value = values.get(i);
                    String valueText = value.getName().toLowerCase();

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

            // Runs on the UI thread; an empty constraint clears filterString so getView() stops
            // highlighting.
            if (TextUtils.isEmpty(constraint)) {
                filterString = null;
            } else {
                filterString = constraint.toString();
            }
            patientModels = (List<MyPatientModel>) results.values;
            // No matches invalidates the list instead of only reporting a data change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
