/*
 * Shows selected items in a RecyclerView with two kinds of row: items with a nonzero flag get view
 * type 1 and an icon row, others get the base type 0 and a group row with a name. updateItem,
 * addItems, remove and clear change the list and send the matching notify calls so the view tracks
 * each insert or removal. onBindViewHolder stores the bind position as the row tag, and one shared
 * click listener passes that position to the registered OnItemClickLitener. The removal paths also
 * rebind the rows after the removed one, which refreshes those stored positions.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.SelectItem;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cynodex.com.tools.image.widget.CynodexIconView;

public class SelectItemHZAdapter extends RecyclerView.Adapter {

	private List<SelectItem> list;
	private Context context;
	/**
	 * The female and male icon colours are read once here and reused on every bind.
	 */
	private final int femaleColor;
	private final int maleColor;
	
	private OnItemClickLitener mOnItemClickLitener;

	public static interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public SelectItemHZAdapter(Context context, List<SelectItem> list) {
		super();
		this.context = context;
		// A null list is replaced with a new empty one; any other list is kept and changed in
		// place, so the caller sees every edit.
		if (list == null) {
			this.list = new ArrayList<SelectItem>();
		} else {
			this.list = list;
		}
		
		Resources resources = context.getResources();		
		femaleColor = resources.getColor(R.color.icon_colorf);
		maleColor = resources.getColor(R.color.icon_colorm);
	}
	
	public List<SelectItem> getList() {
		return list;
	}
	
	public void clear() {
		if (list != null && !list.isEmpty()) {
			// The old size is taken before clearing because the removal notice needs it.
			int count = list.size();
			list.clear();
			notifyItemRangeRemoved(0, count);
		}
	}
	
	public void updateItem(SelectItem item, boolean ignoreDelete) {
		// With ignoreDelete false this works as a toggle. The first item with the same itemId is
		// removed and the method returns; otherwise the item is appended. With ignoreDelete true,
		// the item is appended only when the list doesn't already contain it by equality. An
		// insert is reported only if the size grew: a list of 3 that gains an item reports an
		// insert at 3.
		int size = list.size();
		if (!ignoreDelete) {
			String target = item.getItemId();
			for (int i = 0; i < size; i++) {
				SelectItem sItem = list.get(i);
				String other = sItem.getItemId();
				if (target.equals(other)) {
					list.remove(i);
					notifyItemRemoved(i);
					// Rebinds from the removed index on, so later rows get their shifted positions
					// as tags.
					notifyItemRangeChanged(i, getItemCount());
					return;
				}
			}
		}
		
		if (ignoreDelete) {
			if (!list.contains(item)) {
				list.add(item);
			}
		} else {
			list.add(item);
		}
		
		if (list.size() > size) {
			notifyItemInserted(size);
		}
	}
		
	
	public void addItems(List<SelectItem> items) {
		// Entries already in the list are removed from the caller's items list itself, and the
		// rest are appended as one range. Example: 4 existing items and 3 incoming with one
		// duplicate give start 4 and range 2.
		if (items != null && !items.isEmpty()) {
			Iterator<SelectItem> it = items.iterator();
			while (it.hasNext()) {
				SelectItem item = it.next();
				if (list.contains(item)) {
					it.remove();
				}
			}
			int start = list.size();
			int range = items.size();
			
			list.addAll(items);
			notifyItemRangeInserted(start, range);
		}
	}
	
	public SelectItem remove(int position) {
		// An out-of-range position throws from List.remove. Rows from the removed index on are
		// rebound so their tags match their new positions.
		SelectItem selectItem = list.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, getItemCount());
		return selectItem;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LogUtil.i("SelectItemHZAdapter", "onCreateViewHolder: " + parent.toString());
		RecyclerView.ViewHolder viewHolder = null;
		// Type 0 uses the group layout; any other type uses the icon layout.
		if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_hz, parent, false);
            viewHolder = new GroupHolder(view);
		} else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_icon, parent, false);
            viewHolder = new ItemHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SelectItem selectItem = list.get(position);
		if (getItemViewType(position) == 0) {
			GroupHolder groupHolder = (GroupHolder) holder;
			groupHolder.tvName.setText(selectItem.getName());
		} else {
            int type = selectItem.getType();
            ItemHolder itemHolder = (ItemHolder) holder;

            String iconShow = CommonUtil.getIconShow(selectItem.getName());
            // Types 32 and 34 use the female colour, and type 0 uses one of 7 colours picked by
            // position % 7. Any other type uses the male colour. The image URI is set after the
            // text icon.
            if (type == 32 || type == 34) {
                itemHolder.ivIcon.setIconText(iconShow, femaleColor);
            } else if(type == 0) {
                itemHolder.ivIcon.setIconText(iconShow, CommonUtil.getCircleIconColor(context, position % 7));
            } else {
                itemHolder.ivIcon.setIconText(iconShow, maleColor);
            }
			itemHolder.ivIcon.setImageUri(selectItem.getIcon());
        }

		LogUtil.i("SelectItemHZAdapter", "bindViewHolder: " + "getLayoutPosition: " + holder.getLayoutPosition() +
                                               ",getAdapterPosition: " + holder.getAdapterPosition() +
                                               ", getOldPosition: " + holder.getOldPosition() +
                                               ",getPosition " + holder.getPosition());

		// The tag holds the position at bind time; it changes only when the row is bound again.
		View view = holder.itemView;
		view.setTag(position);
		view.setOnClickListener(onClickListener);
	}
	
	/**
	 * One listener serves every row. It reads the position back from the tag and does nothing when
	 * no click listener is registered.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {		
			int pos = (Integer) v.getTag();
			if (mOnItemClickLitener != null) {
				mOnItemClickLitener.onItemClick(v, pos);
			}
		}
	};

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public int getItemViewType(int position) {
		SelectItem item = list.get(position);
		// A nonzero flag means an icon row (1); otherwise the base RecyclerView type, 0, gives a
		// group row.
		return item.getFlag() != 0 ? 1 : super.getItemViewType(position);
	}

	private class GroupHolder extends RecyclerView.ViewHolder {

		TextView tvName;

		public GroupHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}

	/**
	 * Holds the icon view of an icon row; its text size is set once when the holder is created.
	 */
	private class ItemHolder extends RecyclerView.ViewHolder {

		View rootView;
		CynodexIconView ivIcon;

		public ItemHolder(View itemView) {
			super(itemView);
			ivIcon = (CynodexIconView) itemView.findViewById(R.id.sdv_icon);
			ivIcon.setIconTextSize(12);
		}
	}
	
}
