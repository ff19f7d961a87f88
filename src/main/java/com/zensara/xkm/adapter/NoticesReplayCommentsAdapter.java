/*
 * Binds reply comments to NoticesCommentViewHolder rows and passes row events up to the screen.
 * Each holder is built with this adapter as its callback. A type-1 data change redraws the list
 * and is then forwarded to the listener set through setReNotifyDataChangeInterface, and string
 * page-jump requests are forwarded the same way.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.view.View;

import com.zensara.xkm.adapter.viewholder.NoticesCommentViewHolder;
import com.zensara.xkm.adapter.viewholder.ViewHolder;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.ReplyCommentVo;

public class NoticesReplayCommentsAdapter extends CommonAdapter<ReplyCommentVo, NoticesCommentViewHolder>
 implements ViewHolder.NotifyDataChangeInfterface{

	private Context mContext;
	public ReNotifyDataChangeInfterface reNotifyDataChangeInterface;
	
	public NoticesReplayCommentsAdapter(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Both factory overloads ignore the item and return the same holder type, so every row uses
	 * one holder class.
	 */
	@Override
	protected NoticesCommentViewHolder createViewHolder(ReplyCommentVo data) {
		return new NoticesCommentViewHolder(this);
	}

	@Override
	protected NoticesCommentViewHolder createViewHolder() {
		return new NoticesCommentViewHolder(this);
	}

	@Override
	protected void setItemData(int position, NoticesCommentViewHolder viewHolder, View rootView) {
		ReplyCommentVo data = getItem(position);
		viewHolder.setNoticeCommentVo(data);
	}

	@Override
	public void notifyDataChangeNow(int notifyDataType, String params) {
		// Only type 1 causes a redraw and forwarding; any other type is dropped without effect.
		if(1 == notifyDataType){
			notifyDataSetChanged();
			// The outer listener is optional; without it the list still redraws.
			if(reNotifyDataChangeInterface!=null)
			reNotifyDataChangeInterface.reNotifyDataChangeNow(notifyDataType, params);
		}
	}
	
	public void setReNotifyDataChangeInterface(ReNotifyDataChangeInfterface reNotifyDataChangeInterface){
		this.reNotifyDataChangeInterface = reNotifyDataChangeInterface;
	}

	/**
	 * Implemented by the hosting screen to hear about refreshes and page jumps that start in a
	 * row.
	 */
	public interface ReNotifyDataChangeInfterface{
		public void reNotifyDataChangeNow(int notifyDataType, String params);
		public void jumpToOthersPage(String pageType, String data);
	}

	@Override
	public void jumpToOthersPage(DepartMentNoticesVo departMentNoticesVo, String pageType) {
	}

	/**
	 * Page jumps go nowhere unless a listener has been set.
	 */
	@Override
	public void jumpToOthersPage(String pageType, String data) {
		if(reNotifyDataChangeInterface!=null){
			reNotifyDataChangeInterface.jumpToOthersPage(pageType, data);
		}
	}
}
