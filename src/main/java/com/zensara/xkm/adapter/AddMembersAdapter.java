/*
 * Holds the contacts being added as members and draws each one as a card row with a name, phone
 * number, delete button and selected state. updateList pushes new contacts to the front and skips
 * any already present by equals, and a row's delete button removes that entry in place. A separate
 * list of phone numbers decides which rows look selected. The check-null listener is called after
 * deletions and after some additions so the host can react to the list's size, and getList returns
 * the live list itself.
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
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.util.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddMembersAdapter extends BaseAdapter {

    private Context context;
    private LinkedList<ContactBean> list;
    private OnCheckNullListener onCheckNullListener;
    /**
     * Phone numbers of the rows to draw as selected, matched against each contact's phone with
     * contains.
     */
    private List<String> selectedList;
    private int topPadding;
    private int bottomPadding;

    /**
     * Null or empty input is ignored, so this cannot clear the selection; clearSelectList does
     * that. The given list is kept by reference.
     */
    public void setSelectedList(List<String> selectedList) {
        if (selectedList != null && !selectedList.isEmpty()) {
            this.selectedList = selectedList;
            notifyDataSetChanged();
        }
    }

    /**
     * This and addSelectedItem change the selection without notifying, so rows keep their old look
     * until the next redraw.
     */
    public void clearSelectList() {
        if (selectedList != null)
            selectedList.clear();
    }

    public void addSelectedItem(String phone) {
        if (selectedList == null)
            selectedList = new ArrayList<>();
        selectedList.add(phone);
    }

    public AddMembersAdapter(Context context) {
        this.context = context;
        list = new LinkedList<>();
        // Pixel paddings: 16dp for the sides and for the outer top and bottom, and 4dp as the gap
        // below each card.
        topPadding = DisplayUtil.dip2px(context, 16);
        bottomPadding = DisplayUtil.dip2px(context, 4);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_members, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Padding by position makes the rows read as one padded block: with 3 rows, row 0 gets 16
        // above and 4 below, row 1 gets 0 above and 4 below, row 2 gets 0 above and 16 below; a
        // single row gets 16 on every side.
        int last = getCount() - 1;
        if (last == 0) {
            convertView.setPadding(topPadding, topPadding, topPadding, topPadding);
        } else {
            if (position == 0) {
                convertView.setPadding(topPadding, topPadding, topPadding, bottomPadding);
            } else if (position == last) {
                convertView.setPadding(topPadding, 0, topPadding, topPadding);
            } else {
                convertView.setPadding(topPadding, 0, topPadding, bottomPadding);
            }
        }

        ContactBean bean = list.get(position);
        String name = bean.getName();
        holder.tvName.setText(name);
        String phone = bean.getPhone();
        holder.tvPhone.setText(phone);

        // The position is stored on the button and read back in the click handler; each bind
        // refreshes it, so a recycled view deletes the row it currently shows.
        holder.ivDelete.setTag(position);
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                list.remove(pos);
                if (onCheckNullListener != null)
                    onCheckNullListener.onNull();
                notifyDataSetChanged();
            }
        });

        // When selectedList is null the selected state is left as the recycled view had it.
        if (selectedList != null) {
            boolean selected = selectedList.contains(phone);
            holder.selectedView.setSelected(selected);
        }

        return convertView;
    }

    private class ViewHolder {

        View selectedView;
        TextView tvName;
        TextView tvPhone;
        ImageView ivDelete;

        public ViewHolder(View v) {
            selectedView = v.findViewById(R.id.rl_detail);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvPhone = (TextView) v.findViewById(R.id.tv_phone);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            v.setTag(this);
        }

    }

    public void setOnCheckNullListener(OnCheckNullListener onCheckNullListener) {
        this.onCheckNullListener = onCheckNullListener;
    }

    public interface OnCheckNullListener {
        void onNull();
    }

    public void updateList(ArrayList<ContactBean> list) {
        // Each new contact goes to the head in turn, which reverses the incoming order: [A, B]
        // ends up as B, A ahead of the existing rows.
        for (ContactBean contact : list) {
            if (!this.list.contains(contact)) {
                this.list.addFirst(contact);
            }
        }
        notifyDataSetChanged();
        if (onCheckNullListener != null) onCheckNullListener.onNull();
    }

    /**
     * Unlike the one-argument form, this does not call the check-null listener. When nurse is
     * true, each newly added contact's type is set before insertion; contacts already present keep
     * their type.
     */
    public void updateList(ArrayList<ContactBean> list, boolean nurse) {
        for (ContactBean contact : list) {
            if (!this.list.contains(contact)) {
                if (nurse) contact.setType(341);
                this.list.addFirst(contact);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Adds without a duplicate check, so the same contact can appear twice.
     */
    public void updateList(ContactBean contact) {
        list.addFirst(contact);
        notifyDataSetChanged();
        if (onCheckNullListener != null) onCheckNullListener.onNull();
    }

    public LinkedList<ContactBean> getList() {
        return list;
    }

}
