/*
 * Lists IM tribes in an AdapterView, one padded TextView per tribe showing its name. The row count
 * is the list size capped by max_visible_item_count. Rows are recycled, so getView builds a
 * TextView only when none is handed in and otherwise just swaps the text.
 */
package com.zensara.xkm.im;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.List;

/**
 * The user's IM tribes, one row with each tribe's name, at most max_visible_item_count rows.
 */
public class TribeAdapter extends BaseAdapter {

    private final Context context;
    private final List<YWTribe> tribes;
    /**
     * Integer.MAX_VALUE means no cap until setMax_visible_item_count is called.
     */
    private int max_visible_item_count = Integer.MAX_VALUE;

    public TribeAdapter(Context context, List<YWTribe> tribes) {
        this.context = context;
        this.tribes = tribes;
    }

    public void setMax_visible_item_count(int max_visible_item_count) {
        this.max_visible_item_count = max_visible_item_count;
    }

    /**
     * Shows the rows once the list is bound; the names come with the tribes, so nothing else is
     * fetched.
     */
    public void loadAsyncTask() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows; for example 8 tribes with a cap of 5 give 5 rows, positions 0
        // to 4.
        return tribes == null ? 0 : Math.min(tribes.size(), max_visible_item_count);
    }

    @Override
    public Object getItem(int position) {
        return tribes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter creates is a TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 16 dp is turned into pixels for the screen density, for example 32 px at density
            // 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        textView.setText(tribes.get(position).getTribeName());
        return textView;
    }
}
