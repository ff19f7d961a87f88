/*
 * Backs a department member suggestion list. Rows show each member's name, with the part equal to
 * the filter string tinted. A nested filter picks case-insensitive name matches from a snapshot of
 * the list, taken on the filter's first run. update swaps in a new list and drops that snapshot,
 * so the next filter pass copies the new list instead. Filter results replace datas, which
 * getCount, getItem and getView read.
 */
package com.zensara.xkm.match;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.DeptMembersInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DoctorMathAdapterTest extends BaseAdapter implements Filterable {

    /**
     * Guards the list copies made in performFiltering, which runs on a worker thread.
     */
    private Object mLock = new Object();

    private Context   context;
    private List<DeptMembersInfo> datas;
    /**
     * Full-list snapshot that filtering searches; it is null until the first pass and again after
     * update.
     */
    private List<DeptMembersInfo> originals;
    private OnMathDataListener onMathDataListener;
    private String filterString;
    private MathFilter mFilter;

    /**
     * Replaces the shown list at once and discards the snapshot, so a later filter pass works from
     * this list. filterString stays as it was, so rows are still tinted with the old text until it
     * changes.
     */
    public void update(List<DeptMembersInfo> datas) {
        this.datas = datas;
        if (originals != null) {
            originals = null;
        }

        notifyDataSetChanged();
    }

    /**
     * Starts with an empty list, so getCount returns 0 before any data arrives.
     */
    public DoctorMathAdapterTest(Context context) {
        this.context = context;
        datas = new LinkedList<>();
    }

    public DoctorMathAdapterTest(Context context, List<DeptMembersInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Stores the text for tinting, then starts the asynchronous filter; the rows change only when
     * publishResults runs.
     */
    public void setFilterString(String filterString) {
        this.filterString = filterString;
        getFilter().filter(filterString);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever a new result list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_mathes, parent, false);
        } else {
            textView = (TextView) convertView;
        }

        DeptMembersInfo data = datas.get(position);
        String name = data.getName();
        // Case-sensitive here but case-insensitive in the filter. With filter "Li", name "Lina"
        // gets characters 0 to 2 tinted, while "LILY" is listed and shown untinted.
        int index = filterString != null ? name.indexOf(filterString) : -1;
        if (filterString != null && -1 != index) {

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1DBFB7"));
            SpannableString spannableString = new SpannableString(name);
            spannableString.setSpan(colorSpan, index, index + filterString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableString);
        } else {
            textView.setText(name);
        }

        return textView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new MathFilter();
        }
        return mFilter;
    }

    public void setOnMathDataListener(OnMathDataListener onMathDataListener) {
        this.onMathDataListener = onMathDataListener;
    }

    private class ViewHolder {

    }


    private class MathFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first pass copies whatever datas holds at that moment, or the list passed to
            // update.
            if (originals == null) {
                synchronized (mLock) {
                    originals = new ArrayList<>(datas);
                }
            }

            // A null or empty constraint publishes a copy of the full snapshot, so clearing the
            // text shows every member.
            if (prefix == null || prefix.length() == 0) {
                List<DeptMembersInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<>(originals);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                List<DeptMembersInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<>();
                }
                // Keeps each member whose lowercased name contains the lowercased constraint, in
                // snapshot order: constraint "an" keeps both "BAN" and "xana".
                for (DeptMembersInfo value : originals) {
                    if (value.getName().toLowerCase().contains(prefixString)) {
                        values.add(value);
                    }
                }

                results.values = values;
                results.count = values.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            datas = (List) results.values;
            // Runs on the main thread. A nonempty result sends a change notice, while zero matches
            // calls notifyDataSetInvalidated.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    public interface OnMathDataListener {
        void onNoMathData();
    }
}
