/*
 * Backs a grid or list of shortcut entries held in a mutable list, optionally followed by one
 * trailing "more" cell. The list comes either from shared preferences (the type and access values
 * passed to Shortcut.getNormalItemsByAccess) or from the caller. Each mutator edits the list in
 * place and then calls notifyDataSetChanged so the attached view rebinds. getView binds the icon,
 * name, badge count and a per-item menu icon, and forwards clicks on that icon, with their
 * position, to an OnAdapterIconClickListener.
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
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortCutAdapter extends BaseAdapter {
	private List<Shortcut> list;
	private Context context;
	/**
	 * When true, getCount reports one extra cell past the last shortcut and getView draws it as
	 * the "more" entry; it also picks the grid layout over the list layout for newly inflated
	 * rows.
	 */
	private boolean hasMore = true;
	private OnAdapterIconClickListener onAdapterIconClickListener;
	/**
	 * Row height in pixels applied in getView; 0 leaves each row's inflated height untouched.
	 */
	private int itemHeight;
	/**
	 * Drawable for the menu icon, applied only when a ViewHolder is created, so rows already
	 * inflated keep their old image; values of 0 or less keep the layout's image.
	 */
	private int menuResId;

	public ShortCutAdapter(Context context) {
		// Reads the same two preference keys as reset(), with defaults 33 and 0 when they are
		// unset.
		int type = SharedPrefenceUtil.getInt("type", 33);
		int exDoc = SharedPrefenceUtil.getInt("access", 0);
		LogUtil.i("ShortCutAdapter", "new ShortCutAdapter, type: " + type + ", access: " + exDoc);
		list = Shortcut.getNormalItemsByAccess(type, exDoc);		// 快捷菜单
		this.context = context;
	}

	public ShortCutAdapter(Context context, List<Shortcut> list) {
		this.context = context;
		// A null list becomes an empty one, so size() calls elsewhere need no null check.
		this.list = list == null? new ArrayList<Shortcut>(1): list;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setMenuResId(int menuResId) {
		this.menuResId = menuResId;
	}

	public void reset() {
		int type = SharedPrefenceUtil.getInt("type", 33);
		int exDoc = SharedPrefenceUtil.getInt("access", 0);
		LogUtil.i("ShortCutAdapter", "reset ShortCutAdapter, type: " + type + ", access: " + exDoc);
		list = Shortcut.getNormalItemsByAccess(type, exDoc);		// 快捷菜单
		notifyDataSetChanged();
	}

	public List<Shortcut> getList() {
		return list;
	}

	/**
	 * Returns the removed shortcut, or null when position is outside 0..size-1, in which case
	 * nothing is refreshed.
	 */
	public Shortcut remove(int position) {
		Shortcut shortcut;
		if (position >=0 && position < list.size()) {
			shortcut = list.remove(position);
			notifyDataSetChanged();
		} else
			shortcut = null;
		return shortcut;
	}

	public void reorder(int from, int to) {
		if (from != to) {
			Shortcut f = list.remove(from);
			// The moved item's menu flag is cleared so it does not reappear with its menu icon
			// showing at the new slot.
			if (f.isShowMenu())
				f.setShowMenu(false);
			// The insert index applies after the removal, so moving item 0 to 2 in [A,B,C,D] gives
			// [B,C,A,D].
			list.add(to, f);
			notifyDataSetChanged();
		}
	}

	/**
	 * Appends to the end; a null argument is ignored.
	 */
	public void update(Shortcut shortcut) {
		if (shortcut != null) {
			list.add(shortcut);
			notifyDataSetChanged();
		}
	}

	public void hideMenuIcon(int position) {
		if (position >= 0 && position < list.size()) {
			Shortcut item = list.get(position);
			if (item.isShowMenu()) {
				item.setShowMenu(false);
				notifyDataSetChanged();
			}
		}
	}

	public void showMenuIcon(int position) {
		if (position >= 0 && position < list.size()) {
			Shortcut item = list.get(position);
			if (!item.isShowMenu()) {
				item.setShowMenu(true);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Replaces the whole list only when the new one is non-empty, so this cannot be used to clear
	 * the adapter.
	 */
	public void update(List<Shortcut> list) {
		if (list != null && !list.isEmpty()) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// With 5 shortcuts this returns 6 when hasMore is set (positions 0-5, with 5 as the more
		// cell) and 5 otherwise.
		return hasMore ? (list == null ? 1 : list.size()+1) :
				(list == null ? 0 : list.size());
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
			// The layout is chosen when a row is first inflated; recycled rows keep whatever
			// layout they were made with.
			if (hasMore)
				convertView = LayoutInflater.from(context).inflate(R.layout.item_short_cut_grid, parent, false);
			else
				convertView = LayoutInflater.from(context).inflate(R.layout.item_shortcut, parent, false);
			holder = new ViewHolder(convertView);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (itemHeight != 0) {
			ViewGroup.LayoutParams lp = convertView.getLayoutParams();
			if (itemHeight != lp.height) {
				lp.height = itemHeight;
				convertView.setLayoutParams(lp);
			}
		}

		int last = list == null ? 0 : list.size();
		// A position equal to the list size only occurs when hasMore added the extra cell.
		if (position == last) {
			holder.ivIcon.setImageResource(R.drawable.gengduo);
			holder.tvName.setText("更多");
			holder.tvCount.setVisibility(View.GONE);
			holder.ivMenu.setVisibility(View.GONE);
		} else {
			Shortcut shortcut = list.get(position);
			if (shortcut.isShowMenu()) {
				holder.ivMenu.setVisibility(View.VISIBLE);
				// Selected and activated mirror the menu flag so the row's state drawables can
				// reflect it.
				convertView.setSelected(true);
				convertView.setActivated(true);
			} else {
				holder.ivMenu.setVisibility(View.GONE);
				convertView.setSelected(false);
				convertView.setActivated(false);
			}

			// The position is stored as an Integer tag and read back by menuClickListener, because
			// that one listener instance is shared by all rows.
			holder.ivMenu.setTag(position);
			holder.ivMenu.setOnClickListener(menuClickListener);
			holder.ivIcon.setImageResource(getShortcutId(context, shortcut));

			holder.tvName.setText(shortcut.getName());
			// A zero count hides the badge.
			if (shortcut.getCount() != 0) {
				holder.tvCount.setText("" + shortcut.getCount());
				holder.tvCount.setVisibility(View.VISIBLE);
			} else
				holder.tvCount.setVisibility(View.GONE);
		}

		return convertView;
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (onAdapterIconClickListener != null)
				onAdapterIconClickListener.onAdapterIconClick(position, v);
		}
	};

	public void setOnAdapterIconClickListener(OnAdapterIconClickListener onAdapterIconClickListener) {
		this.onAdapterIconClickListener = onAdapterIconClickListener;
	}

	private int getShortcutId(Context context, Shortcut shortCutModel) {
		String resourceName = shortCutModel.getResourceName();
		// A resource name takes priority and is looked up among the app's drawables, where
		// getIdentifier returns 0 if no such drawable exists; without a name the shortcut's own
		// resource id is used.
		if (resourceName != null) {
			return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		} else {
			return shortCutModel.getResId();
		}
	}

	private class ViewHolder {
		ImageView ivIcon;
		ImageView ivMenu;
		TextView tvName;
		TextView tvCount;

		public ViewHolder(View v) {
			ivIcon = (ImageView) v.findViewById(R.id.iv_icon);
			ivMenu = (ImageView) v.findViewById(R.id.iv_menu);
			tvName = (TextView) v.findViewById(R.id.tv_name);
			tvCount = (TextView) v.findViewById(R.id.tv_count);

			if (menuResId > 0)
				ivMenu.setImageResource(menuResId);

			v.setTag(this);
		}
	}
}
