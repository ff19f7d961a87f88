/*
 * Backs a list of selectable rows in which rows with a positive flag use a member layout and all
 * others use a group layout, each row with a radio button and group rows with a menu icon. Checked
 * state lives in checkedArray, keyed by item id, so it survives filtering and view recycling. The
 * first item of the unfiltered data acts as the select-all entry. updateSelect edits that map,
 * redraws, and reports the touched rows to OnItemCheckedChangeListener. The filter from getFilter
 * swaps the shown list for matches taken from origins, a copy made lazily after each replace, and
 * replace drops that copy so the next search runs over the new data.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.entity.SelectItem;
import com.zensara.xkm.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cynodex.com.tools.image.widget.CynodexIconView;

public class MembersAndGroupAdapter extends BaseAdapter implements Filterable {
    /**
     * Tags of rows that isEnabled reports as disabled; while this is null the tag check is
     * skipped.
     */
    private List<String> originTags;
    private Context context;
    private List<SelectItem> list;
    private OnItemCheckedChangeListener onItemCheckedChangeListener;
    /**
     * Maps an item id to its checked flag; an id with no entry is treated as unchecked by every
     * reader here.
     */
    private HashMap<String, Boolean> checkedArray;
    private OnMenuClickListener onMenuClickListener;
    private ArrayFilter filter;
    /**
     * Unfiltered snapshot of list, null until the first filtering after construction or replace;
     * guarded by mLock because performFiltering fills it off the UI thread.
     */
    private List<SelectItem> origins;
    private String filterString;
    private Object mLock = new Object();

    public void setOriginTags(List<String> originTags) {
        this.originTags = originTags;
    }

    public MembersAndGroupAdapter(Context context) {
        this.context = context;
        this.checkedArray = new HashMap<>();
    }

    /**
     * Null or empty input is ignored, so the previous rows stay shown; otherwise the snapshot is
     * cleared and the new list is shown unfiltered. checkedArray is kept, so ids that reappear
     * stay checked.
     */
    public void replace(List<SelectItem> list) {
        if (list != null && !list.isEmpty()) {
            synchronized (mLock) {
                origins = null;
            }
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public List<SelectItem> getList() {
        return list;
    }

    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener onItemCheckedChangeListener) {
        this.onItemCheckedChangeListener = onItemCheckedChangeListener;
    }

    /**
     * Toggles one row, or every displayed row when given the select-all id, then keeps the
     * select-all entry consistent and notifies the listener. position only picks the reported row
     * from the displayed list and is ignored when out of range.
     */
    public void updateSelect(String itemId, int position) {
        List<SelectItem> selectItems = new ArrayList<>();
        boolean all = false;
        // While a filter is active the select-all id still comes from the first unfiltered item,
        // which may be absent from the displayed list.
        String firstItemId = (origins != null ? origins : list).get(0).getItemId();
        if (itemId.equals(firstItemId)) {//全选
            // Clearing select-all unchecks every displayed row and reports no items with all set
            // to true; setting it checks every displayed row and reports all of them except the
            // select-all row itself.
            Boolean bool = checkedArray.get(itemId);
            if (bool != null && bool) {
                for (SelectItem item : list) {
                    checkedArray.put(item.getItemId(), false);
                }
                all = true;
            } else {
                for (SelectItem item : list) {
                    checkedArray.put(item.getItemId(), true);
                    if (!item.getItemId().equals(firstItemId))
                        selectItems.add(item);
                }
            }
        } else {
            Boolean bool = checkedArray.get(itemId);
            if (bool != null && bool) {
                checkedArray.put(itemId, false);
                checkedArray.put(firstItemId, false);
            } else {
                checkedArray.put(itemId, true);
                // Select-all becomes true only when the map holds at least as many ids as
                // displayed rows and every other entry is true. Example: with rows A (select-all),
                // B and C and an empty map, checking B leaves B and A in the map (2 < 3), so A
                // stays false; checking C then gives 3 entries with B and C true, so A becomes
                // true and the listener gets [C], false, true.
                Set<Map.Entry<String, Boolean>> entrySet = checkedArray.entrySet();
                boolean isAll = true;
                if (checkedArray.size() >= getCount()) {
                    for (Map.Entry<String, Boolean> i : entrySet) {
                        if (!i.getKey().equals(firstItemId) && !i.getValue()) {
                            isAll = false;
                            break;
                        }
                    }
                } else {
                    isAll = false;
                }
                checkedArray.put(firstItemId, isAll);
            }
            // Both the check and the uncheck branch report the touched row.
            if (position >= 0 && position < getCount()) {
                SelectItem selectItem = list.get(position);
                selectItems.add(selectItem);
            }
        }
        notifyDataSetChanged();
        if (onItemCheckedChangeListener != null) {
            // The last argument is the select-all state after the change, false when it has no
            // entry.
            Boolean aBoolean = checkedArray.get(firstItemId);
            onItemCheckedChangeListener.onCheckedChange(selectItems, all, aBoolean == null ? false : aBoolean);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with a positive flag get type 1 and the member layout; every other row gets
        // BaseAdapter's default type 0 and the group layout. getViewTypeCount must cover both so
        // recycled views come back with a matching holder.
        int flag = list.get(position).getFlag();
        return flag > 0 ? 1 : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Member rows are never reported as selected; for group rows this sets the menu icon's
     * selected state, which in turn blocks the icon's click.
     */
    public boolean isSelected(int position) {
        SelectItem selectItem = list.get(position);
        if (selectItem.getFlag() > 0) {
            return false;
        }
        String itemId = selectItem.getItemId();
        return checkedArray.containsKey(itemId) && checkedArray.get(itemId);
    }

    @Override
    public boolean isEnabled(int position) {
        // A row whose tag is in originTags is disabled, so the list ignores taps on it, while
        // getView still shows its stored checked state on a disabled radio button.
        if (originTags != null) {
            SelectItem selectItem = list.get(position);
            if (originTags.contains(selectItem.getTag())) {
                return false;
            }
        }
        return super.isEnabled(position);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id depends on where it sits in the current,
        // possibly filtered, list.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        SelectItem item = list.get(position);
        String name = item.getName();
        String itemId = item.getItemId();
        boolean first = item.isFirst();
        if (getItemViewType(position) == 0) {//groupId
            GroupHolder holder;
            // The holder lives in the view's tag and is cast back on reuse; this relies on
            // getItemViewType handing back a view of the same layout type.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_gm_one, parent, false);
                holder = new GroupHolder(v);
            } else {
                holder = (GroupHolder) v.getTag();
            }
            holder.tvName.setText(name);


            int flag = item.getFlag();
            // The first group row with a negative flag gets no menu icon; otherwise the icon
            // stores its position in its tag for menuClickListener.
            if (first && flag < 0) {
                holder.ivMenu.setVisibility(View.GONE);
            } else {
                holder.ivMenu.setVisibility(View.VISIBLE);
                boolean isSelected = isSelected(position);
                holder.ivMenu.setSelected(isSelected);
                holder.ivMenu.setTag(position);
                holder.ivMenu.setOnClickListener(menuClickListener);
            }
            if (first && flag >= 0) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            if (checkedArray.containsKey(itemId)) {
                Boolean bool = checkedArray.get(itemId);
                holder.radioButton.setChecked(bool);
            } else {
                holder.radioButton.setChecked(false);
            }
        } else {
            ItemHolder holder;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.items_group_and_members, parent, false);
                holder = new ItemHolder(v);
            } else {
                holder = (ItemHolder) v.getTag();
            }
            holder.tvName.setText(name);
            holder.tvPosition.setText(RoleType.getTypeName(item.getType(), 0));
            holder.ivIcon.setImageUri(item.getIcon());
            // The circle colour cycles through five entries by position, so an item's colour can
            // change when filtering moves it.
            holder.ivIcon.setIconText(CommonUtil.getIconShow(name), CommonUtil.getCircleIconColor(context, position % 5));
            if (isEnabled(position)) {
                holder.radioButton.setEnabled(true);
                if (checkedArray.containsKey(itemId)) {
                    Boolean bool = checkedArray.get(itemId);
                    holder.radioButton.setChecked(bool);
                } else {
                    holder.radioButton.setChecked(false);
                }
            } else {
                holder.radioButton.setEnabled(false);
                holder.radioButton.setChecked(Boolean.TRUE.equals(checkedArray.get(itemId)));
            }
            if (first) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Reports the menu click only while the icon is not selected, that is, while its group row is
     * unchecked.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (onMenuClickListener != null && !v.isSelected()) {
                onMenuClickListener.onMenuClick(position);
            }
        }
    };

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is copied on the first filtering after each replace(), so every
            // search runs over the latest replaced data.
            if (origins == null) {
                synchronized (mLock) {
                    origins = new ArrayList<>(list);
                }
            }

            // An empty query restores the whole copied list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<SelectItem> list;
                synchronized (mLock) {
                    list = new ArrayList<>(origins);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<SelectItem> values;
                synchronized (mLock) {
                    values = new ArrayList<>(origins);
                }

                final int count = values.size();
                final ArrayList<SelectItem> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final SelectItem value = values.get(i);
                    final String valueText = value.getName().toLowerCase();

                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The list is swapped only for a non-empty result, so a query
            // that matches nothing leaves the current rows on screen.
            if (TextUtils.isEmpty(constraint)) {
                filterString = null;
            } else {
                filterString = constraint.toString();
            }
            if (results.count > 0) {
                list = (List<SelectItem>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    private class GroupHolder {
        TextView tvName;
        RadioButton radioButton;
        ImageView ivMenu;
        View divider;

        private GroupHolder(View v) {
            tvName = ((TextView) v.findViewById(R.id.tv_name));
            radioButton = ((RadioButton) v.findViewById(R.id.rb_select));
            ivMenu = ((ImageView) v.findViewById(R.id.iv_menu));
            divider = v.findViewById(R.id.divider);
            v.setTag(this);
        }
    }

    private class ItemHolder {
        TextView tvName;
        TextView tvPosition;
        CynodexIconView ivIcon;
        RadioButton radioButton;
        View divider;

        private ItemHolder(View v) {
            tvName = ((TextView) v.findViewById(R.id.tv_name));
            tvPosition = ((TextView) v.findViewById(R.id.tv_position));
            ivIcon = ((CynodexIconView) v.findViewById(R.id.sdv_icon));
            radioButton = ((RadioButton) v.findViewById(R.id.rb_select));
            divider = v.findViewById(R.id.divider);
            v.setTag(this);
        }
    }

    /**
     * items are the rows reported by updateSelect, all is true only when select-all was just
     * cleared, and isAll is the select-all state afterwards.
     */
    public interface OnItemCheckedChangeListener {
        void onCheckedChange(List<SelectItem> items, boolean all, boolean isAll);
    }

    public interface OnMenuClickListener {
        void onMenuClick(int position);
    }
}
