/*
 * Adapts a list of DoctorTempModel members into cells. After the members come zero, one or two
 * action cells (add, then delete), and the total is capped at 20. The number of action cells comes
 * from ignoreIcon and userRole. getAddIconPosition marks where the member cells end, and getCount
 * and getView both rely on it. The list is held by reference, so remove also changes the caller's
 * list. Changing showDelete and calling update both redraw through notifyDataSetChanged.
 */
package com.zensara.xkm.im;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.DoctorTempModel;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;

import java.util.List;

public class TribeMembersAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorTempModel> mList;
	private LayoutInflater inflater;

	//是否显示删除图标
	private boolean showDelete;
	//是否忽略使用的图标
	private boolean ignoreIcon;
	//当前用户ID
	private String currentUser;

	/**
	 * Only compared with 4: role 4 gets one action cell, and any other value gets two.
	 */
	private int userRole;

	public void setIgnoreIcon(boolean ignoreIcon) {
		this.ignoreIcon = ignoreIcon;
	}

	public void setCurrentUser(String currentUser) {
		// Null is stored as an empty string. Before the first call the field is still null, which
		// getView checks for.
		this.currentUser = currentUser == null ? "" : currentUser;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}

	//设置是否显示删除，更新UI
	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
		// Redraws the visible cells so the delete badges appear or vanish at once.
		notifyDataSetChanged();
	}

	public boolean isShowDelete() {
		return showDelete;
	}

	/**
	 * 删除集合中的数据
	 *
	 * @param position 要删除数据的索引
	 */
	public void remove(int position) {
		//马上更新数据集合
		mList.remove(position);
		// Redraws so the cells after the removed one, and the action cells, move up one position.
		notifyDataSetChanged();
	}

	public TribeMembersAdapter(Activity context, List<DoctorTempModel> list) {
		this.context = context;
		mList = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 更新
	 *
	 * @param list
	 */
	public void update(List<DoctorTempModel> list) {
		// A null list is ignored and the current one is kept.
		if (list != null) {
			mList = list;
			notifyDataSetChanged();
		}
	}

	private int getIconCount() {
		// ignoreIcon takes precedence. Otherwise role 4 gets only the add cell, and other roles
		// get add and delete.
		return ignoreIcon ? 0 : userRole == 4 ? 1 : 2;
	}

	public int getAddIconPosition() {
		// Example: 5 members and a role other than 4 give a count of 7, with add at 5 and delete
		// at 6. With 19 members the count caps at 20, so add lands at 18 and only 18 members are
		// drawn.
		return getCount() - getIconCount();
	}

	@Override
	public int getCount() {
		//定义最多张数
		int count = 0;
		if (mList != null) {
			count = mList.size();
		}
		count += getIconCount();
		return count >= 20 ? 20 : count;
	}

	@Override
	public Object getItem(int position) {
		// Action-cell positions lie past the member list, so they yield null.
		if (position >= 0 && position < mList.size())
			return mList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		CircleImageView headView;
		TextView tvName;
		public TextView tvIcon;//没有图片用文字代替
		ImageView ivDelete; //每个item自带的删除图标
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Recycled rows reuse their ViewHolder. Each branch below therefore sets the visibility of
		// every part it shows or hides.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tribe_members, null);
			holder = new ViewHolder();
			holder.headView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int count = getAddIconPosition();
		// Action cell: the name is INVISIBLE rather than GONE, so the cell keeps its text space.
		// The first action position shows the add image and the next one the delete image.
		if (position >= count) {
			holder.tvName.setVisibility(View.INVISIBLE);
			holder.headView.setVisibility(View.VISIBLE);
			if (position == count) {
				holder.headView.setImageResource(R.drawable.icon_tianjiachengyuan);
			} else {
				holder.headView.setImageResource(R.drawable.icon_shanchuchengyuan);
			}
			holder.tvIcon.setVisibility(View.GONE);
			holder.ivDelete.setVisibility(View.GONE);
		} else {
			DoctorTempModel user = mList.get(position);
			//显示删除图片
			String imId = user.getImid();
			// The badge is never shown on the current user's own entry or on entries without an
			// imid.
			if (showDelete && currentUser != null && imId != null && !currentUser.equals(imId)) {
				holder.ivDelete.setVisibility(View.VISIBLE);
			} else {
				holder.ivDelete.setVisibility(View.GONE);
			}
			holder.tvName.setVisibility(View.VISIBLE);
			int type = user.getType();
			if (user != null) {
				String name = user.getName();
				holder.tvName.setText(name);
				String icon = user.getIcon();
				// Without an icon URL, a text avatar from CommonUtil.getIconShow(name) is shown.
				// Type 32 or 34 picks the _f background, and any other type picks the _m one.
				if (TextUtils.isEmpty(icon)) {
					holder.headView.setVisibility(View.GONE);
					holder.tvIcon.setVisibility(View.VISIBLE);
					if (type == 32 || type == 34) {
						holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_f);
					} else {
						holder.tvIcon.setBackgroundResource(R.drawable.circle_icon_selector_m);
					}
					holder.tvIcon.setText(CommonUtil.getIconShow(name));
				} else {
					holder.headView.setVisibility(View.VISIBLE);
					holder.tvIcon.setVisibility(View.GONE);
					ImageView imageView = holder.headView;
					// Glide shows the image from pickImageUrl(icon, 60) as a thumbnail while the
					// full URL loads, and shows the default head image if loading fails.
					Glide.with(context).load(icon)
							.thumbnail(Glide.with(context).load(CommonUtil.pickImageUrl(icon, 60)))
							.error(R.drawable.aliwx_head_default)
							.into(imageView);
				}
			}
		}
		return convertView;
	}

}
