/*
 * Binds one department notice row: the title shortened to 15 characters, an unread marker, the
 * creator's name and the creation time. For notices the current user posted, it also shows a
 * read-count summary. setDepartMentNoticesVo stores the notice and redraws every widget, which
 * relies on initWidgets having looked them up first.
 */
package com.zensara.xkm.adapter.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartMentNoticesVo;

/**
 * 科室通知列表Holder
 * 
 *
 */
public class DepartmentNoticesViewHolder extends ViewHolder {
	
	private String currentUserId;

	private TextView dptTitleTv,deptCreatorTv,deptCreateTimeTv,read_stateTv;
	
	private DepartMentNoticesVo mDepartMentNoticeVo;
	
	// 定义Handler标志
	public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;

	private String userId ;
	
	public DepartmentNoticesViewHolder(NotifyDataChangeInfterface notifyDataChange) {
		mNotifyDataChange = notifyDataChange;
		userId = SharedPrefenceUtil.getString("userId", "");
	}
	
	@Override
	protected void initWidgets() {

		dptTitleTv = findViewById(R.id.dpt_title);
		deptCreatorTv = findViewById(R.id.dept_creator);
		deptCreateTimeTv = findViewById(R.id.dept_create_time);
		read_stateTv = findViewById(R.id.read_state);
		
	}

	@Override
	protected int getItemLayout() {
		return R.layout.deptment_notice_list_item;
	}
	
	public void setDepartMentNoticesVo(DepartMentNoticesVo noticeVo) {
		mDepartMentNoticeVo = noticeVo;
		bindDataToView();
	}
	
	/**
	 * 界面填充数据
	 */
	private void bindDataToView() {
		if (mDepartMentNoticeVo != null) {
				
			if(mDepartMentNoticeVo.title.length() > 15){
				String showTitle = mDepartMentNoticeVo.title.substring(0,  15);
				dptTitleTv.setText(showTitle + "...");
			}else{
				dptTitleTv.setText(mDepartMentNoticeVo.title);
			}
			
			// setCompoundDrawables draws only within bounds already set, so the unread icon gets
			// its minimum size before it is placed at the title's right. Read notices clear the
			// icon.
			if(mDepartMentNoticeVo.isHaveRead){
				dptTitleTv.setCompoundDrawables(null, null, null, null);
			}else{
				Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_weidu);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				dptTitleTv.setCompoundDrawables(null, null, drawable, null);
			}
			
			deptCreatorTv.setText(mDepartMentNoticeVo.owner.name);
			deptCreateTimeTv.setText(DateUtil
					.getDateString(mDepartMentNoticeVo.createTime,
							3));
			
			
			// The user id is read again from preferences on every bind, rather than taken from the
			// userId field set in the constructor.
			currentUserId = SharedPrefenceUtil.getString("userId", "");
			
			//只有自己发的帖子才会显示阅读状态
			if(currentUserId.equals(mDepartMentNoticeVo.owner.id)){
				
				read_stateTv.setVisibility(View.VISIBLE);

				// When there are no read counts, the status view is hidden even for the owner.
				if(mDepartMentNoticeVo.sure != null){

					int unreadNumber = mDepartMentNoticeVo.sure.getTotal() - mDepartMentNoticeVo.sure.getNum();
					int allreadReadNumber = mDepartMentNoticeVo.sure.getNum();

					// The checks run in order, so num equal to total wins: total 0 with num 0
					// shows "全部已读", not "暂无人阅读". With total 10 and num 4 the text is "6人未读, 4人已读".
					if(allreadReadNumber == mDepartMentNoticeVo.sure.getTotal()){
						read_stateTv.setText("全部已读");
					}else if(allreadReadNumber == 0){
						read_stateTv.setText("暂无人阅读");
					}else{
						read_stateTv.setText( unreadNumber+"人未读, "+allreadReadNumber+"人已读");
					}

				}else{
					read_stateTv.setVisibility(View.GONE);
				}
				
				
			}else{
				read_stateTv.setVisibility(View.GONE);
			}
			
		}
	}
}
