/*
 * Backs an auto-complete list of HsptAndDeptDataVo.Data items. Each item is shown by name, with
 * the part of the name equal to the current filter string tinted. setFilterString records the
 * string and starts the nested filter. On its first run the filter copies the starting list into
 * originals, and from then on it picks case-insensitive name matches out of that copy. The
 * filter's results replace datas, which getCount, getItem and getView read. originals is only
 * assigned while it is null, so later changes to the list passed in are not seen by filtering.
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
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.HsptAndDeptDataVo;

import java.util.LinkedList;

/**
 * 为包含 name 字段的类提供 autoComText的匹配源
 */
public class DatasMathAdapter extends BaseAdapter implements Filterable, Filter.FilterListener {

    /**
     * Guards the list copies made inside the filter, whose performFiltering runs on a worker
     * thread rather than the main thread.
     */
    private Object mLock = new Object();

    private Context   context;
    private LinkedList<HsptAndDeptDataVo.Data> datas;
    /**
     * Snapshot of the full list taken on the first filtering pass; every later pass searches this,
     * because by then datas may hold only an earlier result.
     */
    private LinkedList<HsptAndDeptDataVo.Data> originals;
    /**
     * Text tinted in getView; it is stored before the asynchronous filter runs.
     */
    private String filterString;
    private MathFilter mFilter;

    public DatasMathAdapter(Context context, LinkedList<HsptAndDeptDataVo.Data> datas) {
        this.context = context;
        this.datas = datas;
    }

    public DatasMathAdapter(Context context, LinkedList<HsptAndDeptDataVo.Data> datas, String filterString) {
        this.context = context;
        this.datas = datas;
        this.filterString = filterString;
    }

    /**
     * Stores the text for tinting and starts an asynchronous filter with it; the rows change only
     * when publishResults runs.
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

        HsptAndDeptDataVo.Data data = datas.get(position);
        String name = data.getName();
        // Here the search is case-sensitive, while the filter matches case-insensitively. With
        // filter "ab", name "Xaby" gets index 1 and characters 1 to 3 tinted, but name "XABy" is
        // listed and shown untinted.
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

    /**
     * Only logs the number of matches; no state in the adapter depends on it.
     */
    @Override
    public void onFilterComplete(int count) {
        LogUtil.i("filter", "onFilterComplete: " + count);
    }

    private class ViewHolder {

    }


    private class MathFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Lazy snapshot: the first pass copies whatever datas holds at that moment.
            if (originals == null) {
                synchronized (mLock) {
                    originals = new LinkedList<>(datas);
                }
            }

            // A null or empty constraint publishes a fresh copy of the whole snapshot, so clearing
            // the text shows every item again.
            if (prefix == null || prefix.length() == 0) {
                LinkedList<HsptAndDeptDataVo.Data> list;
                synchronized (mLock) {
                    list = new LinkedList<>(originals);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                LinkedList<HsptAndDeptDataVo.Data> values;
                synchronized (mLock) {
                    values = new LinkedList<>();
                }
                // Keeps, in snapshot order, each item whose lowercased name contains the
                // lowercased constraint anywhere.
                for (HsptAndDeptDataVo.Data value : originals) {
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
            datas = (LinkedList) results.values;
            // publishResults runs on the main thread. A nonempty result sends a change notice,
            // while zero matches calls notifyDataSetInvalidated instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
