/*
 * Binds one department group row: the group name, a check mark and a "more members" control.
 * setDeptMembersGroup stores the group and redraws it. Taps on the name or the check mark report
 * the group id to mNotifyDataChange with flag 1. Taps on the more-members container ask it to open
 * another page for that group, passing the group's id and name.
 */
package com.zensara.xkm.adapter.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.vo.DeptMembersGroup;

/**
 * 科室分组列表Holder
 * 
 *
 */
public class DepartmentGroupViewHolder extends ViewHolder {
	
	private DeptMembersGroup mGroupInfo;
	
	private TextView nameTv,choooseCheckTv,moreMembersBtn;
	
	private LinearLayout moreMembersLl;
	
	// 定义Handler标志
	public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;
	
	public DepartmentGroupViewHolder(NotifyDataChangeInfterface notifyDataChange) {
		mNotifyDataChange = notifyDataChange;
	}
	
	@Override
	protected void initWidgets() {

		nameTv = findViewById(R.id.apt_members_name);
		moreMembersLl = findViewById(R.id.more_members);
		choooseCheckTv = findViewById(R.id.chooose_check_tv);
		moreMembersBtn = findViewById(R.id.more_members_btn);

		// Listeners are attached only if onItemClickListener is already set when the widgets are
		// looked up.
		if(onItemClickListener != null){
			nameTv.setOnClickListener(onItemClickListener);
			choooseCheckTv.setOnClickListener(onItemClickListener);
			moreMembersLl.setOnClickListener(onItemClickListener);
			
		}
	
	}

	@Override
	protected int getItemLayout() {
		return R.layout.activity_deptment_members_list_item;
	}
	
	public void setDeptMembersGroup(DeptMembersGroup group) {
		mGroupInfo = group;
		bindDataToView();
	}
	
	/**
	 * 界面填充数据
	 */
	private void bindDataToView() {
		if (mGroupInfo != null) {
			
			nameTv.setText(mGroupInfo.name);
			
			// A checked group greys out and disables the more button and its container, so taps
			// there do not reach the listener until the group is unchecked. The else branch
			// re-enables both, so a reused row does not stay disabled.
			if(mGroupInfo.isChecked){
				choooseCheckTv.setBackgroundResource(R.drawable.icon_seleted_checked);
				
				moreMembersBtn.setBackgroundResource(R.drawable.icon_apt_members_listitem_more_disable);
				moreMembersBtn.setEnabled(false);
				moreMembersLl.setEnabled(false);
			}else{
				choooseCheckTv.setBackgroundResource(R.drawable.icon_selection_uncheck);
				
				moreMembersBtn.setBackgroundResource(R.drawable.icon_apt_members_listitem_more_activated);
				moreMembersBtn.setEnabled(true);
				moreMembersLl.setEnabled(true);
			}
			
		}
	}
	
	View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.chooose_check_tv:
			case R.id.apt_members_name:
				if (mNotifyDataChange != null) {
					mNotifyDataChange.notifyDataChangeNow(NOTIFY_LISTVIEW_GRIDVIEW, mGroupInfo.getId());
				}

				break;

			case R.id.more_members:
				
				if (mNotifyDataChange != null) {
					// This path passes the id field directly, while the select path calls getId().
					mNotifyDataChange.jumpToOthersPage(mGroupInfo.id, mGroupInfo.name);
				}
				
				break;
			default:
				break;
			}

		}
	};
}
