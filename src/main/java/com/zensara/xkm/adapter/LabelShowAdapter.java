/*
 * Builds each row in code as a vertical pair of TextViews: a gray label and the diagnosis text.
 * The label is shown or hidden per item by its first-of-group flag. Every row is disabled, so the
 * list serves only for reading.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.xkm.entity.LabelShowEntity;

import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;

/**
 * Read-only rows of other doctors' diagnoses. The first row of each doctor's group carries the
 * group's label above its text.
 */
public class LabelShowAdapter extends CommonAdapter<LabelShowEntity> {

    public LabelShowAdapter(Context context, List<LabelShowEntity> list) {
        super(context, list);
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps rows from being clicked or highlighted.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is built once and then reused. The label is always child 0 and the text child 1,
        // which the binding below relies on.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            int padding = dip(12);
            TextView label = new TextView(getContext());
            label.setTextColor(Color.GRAY);
            label.setPadding(padding, padding, padding, 0);
            TextView show = new TextView(getContext());
            show.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // The text has 12dp side padding and half that, 6dp, above and below.
            show.setPadding(padding, padding / 2, padding, padding / 2);
            row.addView(label);
            row.addView(show);
        }
        LabelShowEntity item = getListItem(position);
        TextView label = (TextView) row.getChildAt(0);
        label.setText(item.getLabelName());
        // GONE rather than INVISIBLE, so rows after the first in a group take no space for the
        // label.
        label.setVisibility(item.isFirset() ? View.VISIBLE : View.GONE);
        ((TextView) row.getChildAt(1)).setText(item.getShowName());
        return row;
    }

    /**
     * Converts dp to whole pixels for the current screen; 12dp at density 2.0 gives 24.
     */
    private int dip(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }
}
