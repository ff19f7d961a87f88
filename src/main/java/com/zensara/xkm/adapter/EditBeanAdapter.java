/*
 * Shows a list of editable strings, each row having an optional delete icon. Rows and list storage
 * come from the shared cynodex CommonAdapter base. update overwrites one entry in place, and
 * tapping a delete icon passes that row's position to the base class's remove.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;

import java.util.List;

public class EditBeanAdapter extends cynodex.com.tools.adapter.CommonAdapter<String> {

    private boolean ignoreIcon;

    public EditBeanAdapter(Context context) {
        super(context);
    }

    public EditBeanAdapter(Context context, List<String> list) {
        super(context, list);
    }

    /**
     * Replaces the entry in the base class's list and redraws; the position must already exist in
     * the list.
     */
    public void update(int position, String update) {
        getList().set(position, update);
        notifyDataSetChanged();
    }

    public void setIgnoreIcon(boolean ignoreIcon) {
        this.ignoreIcon = ignoreIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_edit, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String item = getListItem(position);
        holder.tvText.setText(item);

        // Read on every bind, so a change takes effect on the next redraw.
        if (ignoreIcon) {
            holder.ivDelete.setVisibility(View.GONE);
        } else {
            holder.ivDelete.setVisibility(View.VISIBLE);
            // The position travels in the view tag so one shared listener can serve every row.
            holder.ivDelete.setTag(position);
            holder.ivDelete.setOnClickListener(onClickListener);
        }
        return convertView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position stored at the last bind of this row.
            int pos = (int) v.getTag();
            remove(pos);
        }
    };

    private class ViewHolder {
        private ImageView ivDelete;
        private TextView tvText;

        private ViewHolder(View view) {
            tvText = (TextView) view.findViewById(R.id.tv_text);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            view.setTag(this);
        }
    }
}
