/*
 * Lists hospital departments, each row showing the department and hospital names plus a focus
 * button, and filters them by text the user types. The first filter call copies the current list
 * into origins, and every later filter runs against that snapshot, replacing list with the
 * matching subset in publishResults. Calling update swaps in a new list and clears origins so the
 * next filter snapshots the new data. Taps on a row's focus button are passed, with the row
 * position, to the listener set through setOnFocusListener.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.vo.DepartVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院部门列表
 */

public class AddFriendDeptAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<DepartVo> list;
    private ArrayFilter arrayFilter;
    private OnFocusListener onFocusListener;
    /**
     * Snapshot of the unfiltered list, created lazily by the filter; it stays null until the first
     * filtering and becomes null again after update.
     */
    private List<DepartVo> origins;
    /**
     * Guards creation and copying of origins, because Filter.performFiltering runs on a background
     * thread while update runs on the caller's thread.
     */
    private Object mLock = new Object();

    public AddFriendDeptAdapter(Context context, List<DepartVo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Clearing origins matters here: without it, later filtering would keep searching the old
     * snapshot and the new data would never be matched.
     */
    public void update(List<DepartVo> list) {
        this.list = list;
        origins = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The position indexes the list currently shown, which after filtering is the filtered
        // subset rather than the full list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A freshly inflated row gets a ViewHolder that stores itself as the view's tag, so
            // recycled views can fetch it back in the else branch.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_friend_dept, parent, false);
            holder = new ViewHolder(convertView);
        } else holder = (ViewHolder) convertView.getTag();

        final DepartVo item = list.get(position);
        holder.tvDepartment.setText(item.getName());
        holder.tvHospital.setText(item.getHospital());
        // A new listener is attached on every bind so a recycled view reports its current
        // position, not the one it was first bound to; that position refers to the filtered list
        // when a filter is active.
        holder.tvFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFocusListener != null) {
                    onFocusListener.onFocus(position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        TextView tvHospital, tvDepartment;
        TextView tvFocus;

        public ViewHolder(View view) {
            tvHospital = (TextView) view.findViewById(R.id.tv_hospital);
            tvDepartment = (TextView) view.findViewById(R.id.tv_dept);
            tvFocus = (TextView) view.findViewById(R.id.tv_focus);

            view.setTag(this);
        }
    }

    public void setOnFocusListener(OnFocusListener onFocusListener) {
        this.onFocusListener = onFocusListener;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first request and reused after that.
        if (arrayFilter == null) arrayFilter = new ArrayFilter();
        return arrayFilter;
    }

    public interface OnFocusListener {
        void onFocus(int position);
    }

    public void updateFocus(int position) {
        DepartVo vo = list.get(position);
        notifyDataSetChanged();
    }

    /**
     * 自己定义过滤功能
     */
    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            final List<DepartVo> source;
            synchronized (mLock) {
                // The snapshot is taken only once: for example, 5 departments are copied on the
                // first keystroke, and later keystrokes narrow those same 5, so deleting
                // characters brings rows back.
                if (origins == null) {
                    if (list == null) origins = new ArrayList<>();
                    else origins = new ArrayList<>(list);
                }
                source = origins;
            }

            if (constraint != null && constraint.length() != 0) {
                // Both the constraint and the fields are lowercased, so matching ignores case, and
                // contains matches anywhere in the text; for example "card" matches "Cardiology".
                String prefixString = constraint.toString().toLowerCase();

                final ArrayList<DepartVo> values;
                synchronized (mLock) {
                    values = new ArrayList<>(source);
                }

                final int count = values.size();
                final ArrayList<DepartVo> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final DepartVo value = values.get(i);
                    // getName and getHospital are dereferenced directly, so every item needs
                    // non-null names for filtering to work.
                    final String valueText = value.getName().toLowerCase();
                    final String valueText2 = value.getHospital().toLowerCase();

                    // Match against department name or hospital name
                    if (valueText.contains(prefixString) || valueText2.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                // A null or empty constraint returns a full copy of the snapshot, which restores
                // every row.
                synchronized (mLock) {
                    final ArrayList<DepartVo> list = new ArrayList<>(source);
                    results.values = list;
                    results.count = list.size();
                }
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter now shows the result list; an empty result invalidates the data set
            // instead of only reporting a change.
            list = (List<DepartVo>) results.values;
            if (results.count > 0) notifyDataSetChanged();
            else notifyDataSetInvalidated();
        }
    }


}
