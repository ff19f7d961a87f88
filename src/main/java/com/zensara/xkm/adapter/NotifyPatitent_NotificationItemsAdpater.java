/*
 * Binds NotificationItem_subVo entries to NotificationItemViewHolder rows and passes row events to
 * an optional outer listener. Holders get this adapter as their callback. A data-change notice of
 * any type redraws the list and is then forwarded with the same type and params. Page-jump
 * requests given as a page type and data string are forwarded the same way.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.NotificationItemViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.NotificationItem_subVo;

public class NotifyPatitent_NotificationItemsAdpater extends CommonAdapter<NotificationItem_subVo, NotificationItemViewHolder>
 implements ViewHolder.NotifyDataChangeInfterface{

	private Context mContext;
	public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;
	
	public NotifyPatitent_NotificationItemsAdpater(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected NotificationItemViewHolder createViewHolder() {
		return new NotificationItemViewHolder(this);
	}

	/**
	 * The item argument does not affect which holder is made; both overloads build the same one.
	 */
	@Override
	protected NotificationItemViewHolder createViewHolder(NotificationItem_subVo data) {
		return new NotificationItemViewHolder(this);
	}

	@Override
	protected void setItemData(int position, NotificationItemViewHolder viewHolder, View rootView) {
		NotificationItem_subVo data = getItem(position);
		viewHolder.setNotificationItem_subVo(data);
	}

	@Override
	public void notifyDataChangeNow(int notifyDataType, String params) {
			// No type is filtered here: every notifyDataType, including values other than 1,
			// causes a redraw and is forwarded.
			notifyDataSetChanged();
			// The two debug lines show whether the call got as far as the forwarding step, since
			// the second one logs only when a listener is present.
			LogUtil.d(NotifyPatitent_NotificationItemsAdpater.class.getSimpleName(), "notifyDataChangeNow -----------3");
			if(reNotifyDataChangeInterface!=null){
				LogUtil.d(NotifyPatitent_NotificationItemsAdpater.class.getSimpleName(), "notifyDataChangeNow -----------4");
				reNotifyDataChangeInterface.reNotifyDataChangeNow(notifyDataType, params);
				}
	}
	
	public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface reNotifyDataChangeInterface){
		this.reNotifyDataChangeInterface = reNotifyDataChangeInterface;
	}

	/**
	 * The outer screen implements this to learn of refreshes and jumps that start in a row.
	 */
	public interface ReNotifyDataChangeInfterface{
		public void reNotifyDataChangeNow(int notifyDataType, String params);
		public void jumpToOthersPage(String pageType, String data);
	}

	/**
	 * The overload taking a notice object does nothing in this adapter.
	 */
	@Override
	public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo, String pageType) {
	}

	@Override
	public void jumpToOthersPage(String pageType, String data) {
		// Without a listener the jump request is dropped.
		if(reNotifyDataChangeInterface!=null){
			reNotifyDataChangeInterface.jumpToOthersPage(pageType, data);
		}
	}
}
