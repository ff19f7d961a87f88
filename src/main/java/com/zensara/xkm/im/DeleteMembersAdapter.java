/*
 * List adapter for picking entries with a per-row checkbox and removing them by IM id. Checked
 * state is kept per row position in a SparseBooleanArray. updateItemChecked toggles a position,
 * redraws the list and tells the listener whether the item was chosen or unchosen. removeItems
 * drops every model whose IM id is in the given set, returns those ids and clears all checks. Row
 * 0 never shows a selector.
 */
package com.zensara.xkm.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorTempModel;
import com.zensara.xkm.presenter.OnItemChoosedListener;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import cynodex.com.tools.adapter.CommonAdapter;
import cynodex.com.tools.image.widget.CircleImageView;

public class DeleteMembersAdapter extends CommonAdapter<DoctorTempModel> {

    private OnItemChoosedListener<DoctorTempModel> onItemChoosedListener;

    public void setOnItemChoosedListener(OnItemChoosedListener<DoctorTempModel> onItemChoosedListener) {
        this.onItemChoosedListener = onItemChoosedListener;
    }

    public DeleteMembersAdapter(Context context) {
        this(context, null);
    }

    public DeleteMembersAdapter(Context context, List<DoctorTempModel> list) {
        super(context, list);
    }

    /**
     * Keyed by list position rather than by item, so it only stays valid while the list order is
     * unchanged.
     */
    private SparseBooleanArray checkedMap = new SparseBooleanArray();

    /**
     * Returns null when the adapter has no list; otherwise returns the removed IM ids in list
     * order. Every entry whose id is in the set is removed, even when several entries share an id,
     * and each adds its id. Checks are cleared afterwards because removal shifts positions: after
     * removing position 1, the item formerly at position 2 would otherwise inherit its check.
     */
    public ArrayList<String> removeItems(Set<String> itemIms) {
        List<DoctorTempModel> list = getList();
        ArrayList<String> removeIds = null;
        if (list != null) {
            removeIds = new ArrayList<>(itemIms.size());
            Iterator<DoctorTempModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                DoctorTempModel next = iterator.next();
                String imid = next.getImid();
                if (itemIms.contains(imid)) {
                    iterator.remove();
                    removeIds.add(imid);
                }
            }
            checkedMap.clear();
            notifyDataSetChanged();
        }
        return removeIds;
    }

    public void updateItemChecked(int position) {
        // The old value is read first. If the row was checked, the listener gets onItemNoChoosed,
        // otherwise onItemChoosed, both tagged "tribe". For example, toggling an unchecked
        // position 3 stores true and calls onItemChoosed with 3 and its item.
        boolean checked = checkedMap.get(position, false);
        checkedMap.put(position, !checked);
        notifyDataSetChanged();
        if (onItemChoosedListener != null) {
            DoctorTempModel item = getListItem(position);
            if (checked) {
                onItemChoosedListener.onItemNoChoosed("tribe", position, item);
            } else {
                onItemChoosedListener.onItemChoosed("tribe", position, item);
            }
        }
    }

    /**
     * Returns the live map, so callers see later toggles and the clear done in removeItems.
     */
    public SparseBooleanArray getCheckedMap() {
        return checkedMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_choose_patient, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DoctorTempModel item = getListItem(position);
        String name = item.getName();
        holder.tvName.setText(name);
        String icon = item.getIcon();
        int type = item.getType();
        // Both branches set the visibility of ivHead and tvIcon explicitly, so a recycled row
        // doesn't keep the other branch's state.
        if (TextUtils.isEmpty(icon)) {
            holder.ivHead.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);
            holder.tvIcon.setText(CommonUtil.getIconShow(name));

            // Types 32 and 34 use the f background and every other type uses the m one. The text
            // avatar is disabled for items that are not logged on.
            if (type == 32 || type == 34) {
                holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
            } else {
                holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
            }
            holder.tvIcon.setEnabled(item.isLogon());
        } else {
            holder.ivHead.setVisibility(View.VISIBLE);
            holder.tvIcon.setVisibility(View.GONE);
            // Loads the full image, uses the 60-size URL from CommonUtil.pickImageUrl as its
            // thumbnail, and falls back to the default head image on error.
            Glide.with(getContext()).load(icon).thumbnail(Glide.with(getContext()).load(CommonUtil.pickImageUrl(icon, 60))).error(R.drawable.aliwx_head_default).into(holder.ivHead);
        }

        // Row 0 hides its selector, so it never shows as checked; other rows read their check from
        // checkedMap.
        if (position == 0) {
            holder.rbSelect.setVisibility(View.GONE);
        } else {
            holder.rbSelect.setVisibility(View.VISIBLE);

            boolean checked = checkedMap.get(position, false);
            holder.rbSelect.setChecked(checked);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvIcon;
        TextView tvName;
        CircleImageView ivHead;
        RadioButton rbSelect;

        /**
         * Storing the holder as the view's tag lets getView reuse it for recycled rows instead of
         * looking the views up again.
         */
        private ViewHolder(View convertView) {
            tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            ivHead = (CircleImageView) convertView.findViewById(R.id.sdv_icon);
            rbSelect = (RadioButton) convertView.findViewById(R.id.rb_select);
            rbSelect.setButtonDrawable(R.drawable.xkm_checked_selector3);
            convertView.setTag(this);
        }
    }
}
