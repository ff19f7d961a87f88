/*
 * Lists medical notes by name and filters them by a case-insensitive match anywhere in the name.
 * The rows always show list. The first filter pass copies list into origins, and every later pass
 * matches against that copy, so an empty query brings every note back. update swaps in a new list
 * and drops the copy, and remove deletes from both so they stay in step. Each menu icon carries
 * its row position as a tag, and one shared click listener passes that position to the
 * OnAdapterIconClickListener.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;

import java.util.ArrayList;
import java.util.List;

public class MedicalNoteAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<MedicalNoteModel> list;
    /**
     * Holds the last constraint published by the filter, or null when that query was empty; update
     * resets it to null.
     */
    private String filterString;

    public void setFilterString(String s) {
        filterString = s;
    }

    /**
     * Returns the removed note, or null when list is null or position is outside 0..size-1. The
     * same object also leaves origins, so a later filter pass cannot bring it back. Nothing is
     * notified here, so the view redraws only when the caller triggers it.
     */
    public MedicalNoteModel remove(int position) {
        if (list != null && 0 <= position && position < list.size()) {
            MedicalNoteModel removed = list.remove(position);
            synchronized (mLock) {
                if (origins != null) {
                    origins.remove(removed);
                }
            }
            return removed;
        }
        return null;
    }

    public MedicalNoteAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    /**
     * The list is kept by reference, so remove also changes the caller's list.
     */
    public MedicalNoteAdapter(Context context, List<MedicalNoteModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Clearing origins makes the next filter pass copy this new list rather than the old one.
     */
    public void update(List<MedicalNoteModel> list) {
        this.filterString = null;
        synchronized (mLock) {
            this.origins = null;
        }
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_medical_list, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MedicalNoteModel noteModel = list.get(position);
        String name = noteModel.getName();
        viewHolder.tvName.setText(name);
        // The tag is reset on every bind because the view may be reused for another position; the
        // shared listener reads it back to learn which row was tapped.
        viewHolder.ivMenu.setTag(position);
        viewHolder.ivMenu.setOnClickListener(onClickListener);
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ImageView ivMenu;

        private ViewHolder(View v) {
            ivIcon = (ImageView) v.findViewById(R.id.iv_image);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            ivMenu = (ImageView) v.findViewById(R.id.iv_menu);
            v.setTag(this);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (onAdapterIconClickListener != null) {
                onAdapterIconClickListener.onAdapterIconClick(position, v);
            }
        }
    };

    private OnAdapterIconClickListener onAdapterIconClickListener;

    public void setOnAdapterIconClickListener(OnAdapterIconClickListener lis) {
        onAdapterIconClickListener = lis;
    }

    private List<MedicalNoteModel> origins;

    @Override
    public Filter getFilter() {
        if (arrayFilter == null) {
            arrayFilter = new ArrayFilter();
        }
        return arrayFilter;
    }

    private ArrayFilter arrayFilter;
    /**
     * Guards origins between the filter's background thread and calls such as update and remove.
     */
    private Object mLock = new Object();

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Keep a copy of the unfiltered list on first use.
            if (origins == null) {
                synchronized (mLock) {
                    origins = new ArrayList<MedicalNoteModel>(list);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<MedicalNoteModel> list;
                synchronized (mLock) {
                    list = new ArrayList<MedicalNoteModel>(origins);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<MedicalNoteModel> values;
                synchronized (mLock) {
                    values = new ArrayList<MedicalNoteModel>(origins);
                }

                final int count = values.size();
                final ArrayList<MedicalNoteModel> newValues = new ArrayList<MedicalNoteModel>();

                for (int i = 0; i < count; i++) {
                    final MedicalNoteModel value = values.get(i);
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

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (TextUtils.isEmpty(constraint)) {
                filterString = null;
            } else {
                filterString = constraint.toString();
            }
            if (results.count > 0) {
                list = (List) results.values;
            }
            notifyDataSetChanged();
        }
    }
}
