/*
 * Backs a list of shortcuts that the user can reorder by dragging and optionally delete. The
 * adapter edits its own list through reorder and update, and getList exposes that same list to
 * callers. Delete taps only notify the OnDeleteListener; removing the item and refreshing the list
 * are left to that listener.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.Shortcut;

import java.util.ArrayList;
import java.util.List;

public class DragShortcutAdapter extends BaseAdapter {

    private List<Shortcut> list;

    private Context context;

    private OnDeleteListener deleteListener;

    private boolean showDelete;

    /**
     * Keeps the list as passed, including null, and leaves the delete icons hidden; the other
     * constructor substitutes an empty list.
     */
    public DragShortcutAdapter(Context context, List<Shortcut> list) {
        this.context = context;
        this.list = list;
    }

    public DragShortcutAdapter(Context context, List<Shortcut> list, boolean showDelete) {
        this.context = context;
        if (list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list = list;
        }
        this.showDelete = showDelete;
    }

    public List<Shortcut> getList() {
        return list;
    }

    /**
     * to is counted after from has been removed: [A,B,C,D] with reorder(0,2) first becomes [B,C,D]
     * and then [B,C,A,D]. Equal indices skip the refresh.
     */
    public void reorder(int from, int to) {
        if (from != to) {
            Shortcut f = list.remove(from);
            list.add(to, f);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the shortcut at the end of the list and redraws.
     */
    public void update(Shortcut cut) {
        list.add(cut);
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shortcut_manage, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Shortcut cut = list.get(position);

        holder.tvName.setText(cut.getName());
        if (showDelete) {
            holder.ivDelete.setVisibility(View.VISIBLE);
            final int pos = position;
            final Shortcut item = cut;
            // A new listener is bound on each bind, capturing this row's position and shortcut, so
            // a recycled row never reports an earlier item.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onDelete(pos, item);
                    }
                }
            });
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private class ViewHolder {
        TextView tvName;
        ImageView ivDelete;

        public ViewHolder(View v) {
            tvName = (TextView) v.findViewById(R.id.tv_name);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            v.setTag(this);
        }
    }

    /**
     * 删除快捷键时触发
     */
    public interface OnDeleteListener {
        void onDelete(int position, Shortcut shortcut);
    }
}
