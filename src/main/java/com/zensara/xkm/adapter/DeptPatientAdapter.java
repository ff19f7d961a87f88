/*
 * Shows a department's patients in a list and lets the user narrow them by name. Callers load data
 * through update, replace or addAll, and getView binds each PatientModel to a recycled row. Each
 * row highlights the current search text and sends taps on two targets back to the registered
 * listeners. getFilter's ArrayFilter searches origins, the full copy, on the Filter's worker
 * thread. On the UI thread it then swaps in the matching list and stores the search text used for
 * highlighting; mLock guards origins between those threads.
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
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cynodex.com.tools.image.widget.CircleImageView;

public class DeptPatientAdapter extends BaseAdapter implements Filterable {
    private Context context;

    /**
     * The list the rows show: the caller's list after update or replace, a LinkedList after addAll
     * on an empty adapter, or the filter's result list after filtering.
     */
    private List<PatientModel> patientModels;

    /**
     * The full list the filter searches: update() and replace() set it to a copy of the new
     * list; if none is set yet, the first filtering copies patientModels.
     */
    private List<PatientModel> origins;

    /**
     * Search text from the last published filter, or null when the filter was cleared; getView
     * uses it to colour the match in each name.
     */
    private String filterString;

    private ArrayFilter arrayFilter;

    /**
     * Guards every read and write of origins, since performFiltering runs off the UI thread while
     * update and replace run on it.
     */
    private Object mLock;

    /**
     * Read only when a ViewHolder is built, so setNoMenu must be called before rows are inflated
     * to affect them.
     */
    private boolean noMenu;

    private OnPatientFocusListener onPatientFocusListener;

    private OnAdapterIconClickListener onAdapterIconClickListener;
    
    private long currentTime;

    public void setNoMenu(boolean noMenu) {
        this.noMenu = noMenu;
    }

    public DeptPatientAdapter(Context context) {
        this.context = context;
        mLock = new Object();
    }

    /**
     * A null list is ignored and leaves the current data shown. The given list becomes the shown
     * list itself, while origins gets a separate copy so filtering never changes it.
     */
    public void update(List<PatientModel> patientModels) {
        if (patientModels != null) {
            this.patientModels = patientModels;
            synchronized (mLock) {
                origins = new ArrayList<>(patientModels);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike update, null is accepted: the shown list becomes null, so getCount returns 0, and
     * origins becomes an empty list.
     */
    public void replace(List<PatientModel> patientModels){
        this.patientModels = patientModels;
        synchronized (mLock) {
            origins = patientModels == null ? new ArrayList<PatientModel>() : new ArrayList<>(patientModels);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the shown list; when update set it earlier, that is the caller's own list object.
     * origins is not changed here, so the next filter searches only what update or replace last
     * supplied.
     */
    public void addAll(List<PatientModel> patientModels) {
        if (patientModels != null) {
            
            if (this.patientModels == null) {
                this.patientModels = new LinkedList<>(patientModels);
            } else {
                this.patientModels.addAll(patientModels);
            }
            notifyDataSetChanged();
        }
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
        // The id is the row position, so it follows the current filtered order rather than a
        // patient.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.items_dept_patients, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatientModel patient = patientModels.get(position);
        String name = patient.getName();
        if (TextUtils.isEmpty(filterString)) {
            holder.tvName.setText(name);
        } else {
            // Matching ignores case and colours only the first hit. For example, name "Li Ming",
            // filter "ming" gives start 3, and the span covers characters 3 to 7.
            int start = name.toLowerCase().indexOf(filterString.toLowerCase());
            if (start != -1) {
                SpannableString ss = new SpannableString(name);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor
                        (R.color.main_color));
                ss.setSpan(colorSpan, start, filterString.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvName.setText(ss);
            } else {
                holder.tvName.setText(name);
            }
        }
        int status = patient.getStatus();
        // Status 0 shows the focus prompt and makes the ll_menu area clickable. Any other status
        // disables that area, so its old tag and listener from a recycled row cannot fire.
        if (status == 0) {
            holder.tvFouce.setVisibility(View.VISIBLE);
            holder.ivHead.setImageResource(R.drawable.icon_jiaguanzhu);
            holder.iconView.setEnabled(true);
            // The tag packs "position,patientId" so onClick can split it back into both values.
            holder.iconView.setTag(position + "," + patient.getPatientId());
            holder.iconView.setOnClickListener(onClickListener);
        } else {
            holder.tvFouce.setVisibility(View.GONE);
            holder.ivHead.setImageResource(R.drawable.icon_yiguanzhu);
            holder.iconView.setEnabled(false);
        }
        String bed = patient.getBed();
        // A literal "null" string is treated the same as a missing bed number.
        if (TextUtils.isEmpty(bed) || "null".equals(bed)) {
            holder.tvBed.setVisibility(View.GONE);
        } else {
            holder.tvBed.setVisibility(View.VISIBLE);
            holder.tvBed.setText("床号: " + bed);
        }
        int outSate = patient.getOut();
        // 0 hides the discharge badge; 1 and 2 pick different badge images. Any other non-zero
        // value shows the badge with whatever image the row already had.
        if (outSate == 0) {
            holder.ivStatus.setVisibility(View.GONE);
        } else {
            holder.ivStatus.setVisibility(View.VISIBLE);
            if (outSate == 1) {
                holder.ivStatus.setImageResource(R.drawable.jinrichuyuan);
            } else if (outSate == 2) {
                holder.ivStatus.setImageResource(R.drawable.mingrichuyuan);
            }
        }
        // The menu icon's tag is an Integer position, unlike the ll_menu string tag; onClick tells
        // the two apart by view id.
        holder.ivMenu.setTag(position);
        holder.ivMenu.setOnClickListener(onClickListener);
        
        String icon = patient.getIcon();
        
        // With a usable icon URL, the full image loads with the pickImageUrl result as its
        // thumbnail request and a default head on error. Otherwise a text avatar from the name is
        // shown.
        if (!TextUtils.isEmpty(icon) && !"null".equals(icon)) {
            holder.draweeView.setVisibility(View.VISIBLE);
            holder.tvIcon.setVisibility(View.GONE);
            
            String thumbnail = CommonUtil.pickImageUrl(icon, 60);
            Glide.with(context).load(icon)
                .error(R.drawable.aliwx_head_default)
                .thumbnail(Glide.with(context).load(thumbnail)).into(holder.draweeView);
        }else{
            holder.draweeView.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.tvIcon.setText(CommonUtil.getIconShow(name));
            // Cycles through seven backgrounds by row: position 9 uses index 2.
            holder.tvIcon.setBackgroundResource(CommonUtil.getCircleIconId(context, position % 7));
            holder.tvIcon.setEnabled(patient.isLogon());
        }

        return convertView;
    }

    /**
     * 处理关注病人和菜单图标的点击
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ll_menu carries the string tag set for patients with status 0; every other view
            // wired here is ivMenu, whose tag is an Integer.
            if(v.getId() == R.id.ll_menu) {
                String[] split = ((String) v.getTag()).split(",");
                int position = Integer.parseInt(split[0]);
                if (onPatientFocusListener != null) {
                    onPatientFocusListener.onFocus(split[1], position);
                }
            } else {
                int position = (int) v.getTag();
                if (onAdapterIconClickListener != null) {
                    onAdapterIconClickListener.onAdapterIconClick(position, v);
                }
            }
        }
    };

    public void setOnPatientFocusListener(OnPatientFocusListener onPatientFocusListener) {
        this.onPatientFocusListener = onPatientFocusListener;
    }

    public void setOnAdapterIconClickListener(OnAdapterIconClickListener onAdapterIconClickListener) {
        this.onAdapterIconClickListener = onAdapterIconClickListener;
    }

    @Override
    public Filter getFilter() {
        // One filter is created lazily and reused, so consecutive searches share the same
        // ArrayFilter.
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }
        return arrayFilter;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // If update or replace was never called, the list shown at first search becomes the
            // searchable full list.
            if (origins == null) {
                synchronized (mLock) {
                    origins = new ArrayList<>(patientModels);
                }
            }
            if (constraint == null || constraint.length() == 0) {
                synchronized (mLock) {
                    ArrayList<PatientModel> list = new ArrayList<>(origins);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Despite the name, a name matches when it contains the text anywhere, ignoring
                // case: "an" matches both "Zhang" and "Wang".
                String prefixString = constraint.toString().toLowerCase();
                ArrayList<PatientModel> values;
                synchronized (mLock) {
                    values = new ArrayList<>(origins);
                }

                final int count = values.size();
                final ArrayList<PatientModel> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final PatientModel value = values.get(i);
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
            // Runs on the UI thread; the stored text drives highlighting in getView.
            if (TextUtils.isEmpty(constraint)) {
                filterString = null;
            } else {
                filterString = constraint.toString();
            }
            patientModels = (List<PatientModel>) results.values; //has the filtered values
            // An empty result invalidates the data set instead of just refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    private class ViewHolder {
        TextView tvIcon;
        TextView tvBed;
        TextView tvName;
        ImageView ivHead;
        View iconView;
        ImageView ivMenu;
        TextView tvFouce;
        ImageView ivStatus;
        CircleImageView draweeView;

        public ViewHolder(View view) {
            tvIcon = (TextView) view.findViewById(R.id.tv_icon);
            tvBed = (TextView) view.findViewById(R.id.tv_bed);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvFouce = (TextView) view.findViewById(R.id.tv_focus);
            ivStatus = (ImageView) view.findViewById(R.id.iv_status);
            draweeView = (CircleImageView) view.findViewById(R.id.sdv_icon);
            ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
            ivHead = (ImageView) view.findViewById(R.id.iv_head);
            iconView = view.findViewById(R.id.ll_menu);
            // Menu visibility is fixed when the row is first built, so later setNoMenu calls reach
            // only newly inflated rows.
            if(noMenu) {
                ivMenu.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            } else {
                ivMenu.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            }
            view.setTag(this);
        }
    }

    /**
     * 关注某个病人的监听器
     */
    public interface OnPatientFocusListener {
        /**
         * Receives the patient id parsed from the ll_menu tag and that row's position.
         */
        void onFocus(String patientId, int position);
    }
}
