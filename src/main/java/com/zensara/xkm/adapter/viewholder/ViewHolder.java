/*
 * Base for list-row holders. inflate builds the row from the subclass layout and tags the view
 * with this holder. It then wraps the view in a ViewFinder and calls initWidgets, so subclasses
 * can look up their child views.
 */
package com.zensara.xkm.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensara.xkm.util.ViewFinder;
import com.zensara.xkm.vo.DepartMentNoticesVo;

public abstract class ViewHolder implements ViewParser
{
	protected Context mContext;
	public View itemView;
	protected ViewFinder mViewFinder;
	public NotifyDataChangeInfterface mNotifyDataChange;
	
	/**
	 * Lets a row call back to its owner to request a refresh, with a type and id, or to navigate
	 * elsewhere.
	 */
	public interface NotifyDataChangeInfterface {
		public void notifyDataChangeNow(int type,String guid);
		public void jumpToOthersPage(DepartMentNoticesVo departNoticesVo,final String from);
		public void jumpToOthersPage(String id,String from);
		
	}

	protected abstract int getItemLayout();

	/**
	 * Final, so every subclass goes through the same setup order.
	 */
	@Override
	public final View inflate(Context context, ViewGroup root, boolean attachToRoot)
	{
		mContext = context;
		itemView = LayoutInflater.from(context).inflate(getItemLayout(), root, attachToRoot);
		itemView.setTag(this);
		mViewFinder = new ViewFinder(itemView);
		// Runs last because findViewById delegates to mViewFinder, which only exists after the
		// line above.
		initWidgets();
		return itemView;
	}

	protected void initWidgets()
	{
	}

	public <T extends View> T findViewById(int id)
	{
		return mViewFinder.findViewById(id);
	}
}
