/*
 * Binds one chip in the strip of already chosen groups and members. Only one of three containers
 * is shown per item, picked in order: a group name, else a person's photo loaded by Glide, else a
 * person's name. Tapping any of the three containers sends flag 2 and the item id through
 * mNotifyDataChange.
 */
package com.zensara.xkm.adapter.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.vo.DepartMemberSelectedVo;

import cynodex.com.tools.image.widget.CircleImageView;

/**
 * 已选分组及成员Holder
 * 
 *
 */
public class DepartmentSelectedGroupViewHolder extends ViewHolder {

	private DepartMemberSelectedVo selectedMembersVo;

	private FrameLayout deptGroupNameContainer, deptPersonNameContainer,
			selectedPersonIconOptionContainer;

	private CircleImageView selectedPersonIconOption;

	private TextView deptGroupName, deptPersonName;

	// 定义Handler标志
	public static final int NOTIFY_LISTVIEW_GRIDVIEW = 2;

	public DepartmentSelectedGroupViewHolder(
			NotifyDataChangeInfterface notifyDataChange) {
		mNotifyDataChange = notifyDataChange;
	}

	@Override
	protected void initWidgets() {

		deptGroupNameContainer = findViewById(R.id.dept_group_name_container);
		deptGroupName = findViewById(R.id.dept_group_name);
		deptGroupNameContainer.setOnClickListener(clickListener);

		deptPersonNameContainer = findViewById(R.id.dept_person_name_container);
		deptPersonName = findViewById(R.id.dept_person_name);
		deptPersonNameContainer.setOnClickListener(clickListener);

		selectedPersonIconOptionContainer = findViewById(R.id.dept_person_icon_option_container);
		selectedPersonIconOption = findViewById(R.id.dept_person_icon_option);
		selectedPersonIconOptionContainer.setOnClickListener(clickListener);

	}

	@Override
	protected int getItemLayout() {
		return R.layout.dept_group_members_option_item;
	}

	public void setDeptMembersGroup(DepartMemberSelectedVo selectedMembers) {
		selectedMembersVo = selectedMembers;
		bindDataToView();
	}

	/**
	 * 界面填充数据
	 */
	private void bindDataToView() {
		if (selectedMembersVo != null) {

			// A non-blank groupName wins even when the person fields are also set. Blank here
			// means null, empty or whitespace only.
			if (selectedMembersVo.groupName != null
					&& !selectedMembersVo.groupName.trim().equals("")) {
				
				deptGroupNameContainer.setVisibility(View.VISIBLE);
				deptGroupName.setText(selectedMembersVo.groupName);
				deptPersonNameContainer.setVisibility(View.GONE);
				selectedPersonIconOptionContainer.setVisibility(View.GONE);

			} else if (selectedMembersVo.personIcon != null
					&& !selectedMembersVo.personIcon.trim().equals("")) {

				deptGroupNameContainer.setVisibility(View.GONE);
				deptPersonNameContainer.setVisibility(View.GONE);
				selectedPersonIconOptionContainer.setVisibility(View.VISIBLE);
				
				// Glide here uses the container's own context rather than mContext; when a load
				// fails, aliwx_head_default is shown.
				Glide.with(selectedPersonIconOptionContainer.getContext()).load(selectedMembersVo.personIcon)
						.error(R.drawable.aliwx_head_default)
						.into(selectedPersonIconOption);

			} else if (selectedMembersVo.personName != null
					&& !selectedMembersVo.personName.trim().equals("")) {

				deptPersonNameContainer.setVisibility(View.VISIBLE);
				deptPersonName.setText(selectedMembersVo.personName);
				deptGroupNameContainer.setVisibility(View.GONE);
				selectedPersonIconOptionContainer.setVisibility(View.GONE);
			}

		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.dept_person_name_container:
			case R.id.dept_group_name_container:
			case R.id.dept_person_icon_option_container:

				if (mNotifyDataChange != null) {
					// The id is read from selectedMembersVo at click time, so it is always that of
					// the item bound last.
					mNotifyDataChange.notifyDataChangeNow(
							NOTIFY_LISTVIEW_GRIDVIEW, selectedMembersVo.id);
				}

				break;
			default:
				break;
			}

		}
	};

}
