/*
 * Shows each department as one plain text row built in code, with 16dp padding on every side and
 * 16sp text. The row text is the hospital name directly followed by the department name.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.xkm.vo.DepartVo;

import java.util.List;

import cynodex.com.tools.adapter.CommonAdapter;

/**
 * The departments a user may log in to, one row each with its hospital and name.
 */
public class DeptsLoginAdapter extends CommonAdapter<DepartVo> {

    public DeptsLoginAdapter(Context context, List<DepartVo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always a TextView, since this method is the only thing that builds
        // rows.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getContext().getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        DepartVo item = getListItem(position);
        // A missing hospital counts as empty, so a department named "X" with no hospital reads "X"
        // rather than "nullX".
        String hospital = item.getHospital() == null ? "" : item.getHospital();
        textView.setText(hospital + item.getName());
        return textView;
    }
}
