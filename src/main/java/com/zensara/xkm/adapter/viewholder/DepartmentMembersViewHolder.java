/*
 * Binds one member row in the department member picker. setDeptMembersGroup stores a
 * MemberGroupsVo and redraws the row. With a non-blank icon URL, Glide loads the photo; otherwise
 * a text avatar shows at most the last two characters of the name. A tap on the check box, the
 * name, the photo or the text avatar sends flag 0 and the member id through mNotifyDataChange.
 */
package com.zensara.xkm.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.vo.MemberGroupsVo;

import cynodex.com.tools.image.widget.CircleImageView;

/**
 * 科室成员列表Holder
 * 
 *
 */
public class DepartmentMembersViewHolder extends ViewHolder {
	
	
	private MemberGroupsVo selectedMembersVo;
	
	private TextView chooseCheckTv,deptPersonIconWithName,aptPersonName;
	
	private CircleImageView deptPersonIcon;
	
	
	
	public DepartmentMembersViewHolder(NotifyDataChangeInfterface notifyDataChange) {
		mNotifyDataChange = notifyDataChange;
	}
	
	@Override
	protected void initWidgets() {

		chooseCheckTv = findViewById(R.id.chooose_check_tv);
		deptPersonIconWithName = findViewById(R.id.dept_person_icon_with_name);
		aptPersonName = findViewById(R.id.apt_person_name);
		deptPersonIcon = findViewById(R.id.dept_person_icon);
		

		chooseCheckTv.setOnClickListener(clickListener);
		deptPersonIconWithName.setOnClickListener(clickListener);
		aptPersonName.setOnClickListener(clickListener);
		deptPersonIcon.setOnClickListener(clickListener);
		
	
	}

	@Override
	protected int getItemLayout() {
		return R.layout.activity_deptment_members_item_list_item;
	}
	
	public void setDeptMembersGroup(MemberGroupsVo selectedMembers) {
		selectedMembersVo = selectedMembers;
		bindDataToView();
	}
	
	/**
	 * 界面填充数据
	 */
	private void bindDataToView() {
		if (selectedMembersVo != null) {
			
			// A null, empty or whitespace-only URL takes the text-avatar branch; when a load
			// fails, aliwx_head_default is shown.
			if(selectedMembersVo.uicon != null && !selectedMembersVo.uicon.trim().equals("")){
				Glide.with(mContext).load(selectedMembersVo.uicon).error(R.drawable.aliwx_head_default).into(deptPersonIcon);
				
				deptPersonIcon.setVisibility(View.VISIBLE);
				aptPersonName.setVisibility(View.VISIBLE);
				aptPersonName.setText(selectedMembersVo.uname);
				// The photo and the text avatar exclude each other: each branch shows one and
				// hides the other.
				deptPersonIconWithName.setVisibility(View.GONE);
				
				if(selectedMembersVo.isChecked){
					chooseCheckTv.setBackgroundResource(R.drawable.icon_seleted_checked);
				}else{
					chooseCheckTv.setBackgroundResource(R.drawable.icon_selection_uncheck);
					
				}
				
				
			}else{
				
				String name = selectedMembersVo.uname;
				// For a null name, "无名" appears only in the text avatar. aptPersonName keeps
				// whatever visibility it had before, with its text cleared.
				if (name == null){
					name = "无名";
					aptPersonName.setText("");
				}else{
					aptPersonName.setVisibility(View.VISIBLE);
					aptPersonName.setText(name);
					// 头像处只显示名字的最后两个字
					if (name.length() > 2) {
						name = name.substring(name.length() - 2, name.length());  
					}
				}
				
				deptPersonIconWithName.setVisibility(View.VISIBLE);
				deptPersonIconWithName.setText(name);
				deptPersonIcon.setVisibility(View.GONE);
				
				// The check state is applied in both branches, so a reused row always reflects the
				// current member's isChecked.
				if(selectedMembersVo.isChecked){
					chooseCheckTv.setBackgroundResource(R.drawable.icon_seleted_checked);
				}else{
					chooseCheckTv.setBackgroundResource(R.drawable.icon_selection_uncheck);
					
				}
				
			}
						
		}
	}
	
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.apt_person_name:
			case R.id.chooose_check_tv:
			case R.id.dept_person_icon_with_name:
			case R.id.dept_person_icon:

				if (mNotifyDataChange != null) {
					// Unlike the group holders, this one passes the literal 0 as the flag.
					mNotifyDataChange.notifyDataChangeNow(0, selectedMembersVo.id);
				}

				break;
			default:
				break;
			}

		}
	};
	
}
