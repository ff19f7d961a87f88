/*
 * Fills one row of the approval list from a DepartMentNoticesVo: the applicant's avatar and name,
 * a status label, the creation time, up to three approver names and a shortened request type. The
 * constructor reads the current user id from shared preferences once. initWidgets binds the view
 * fields from approve_notice_list_item. setDepartMentNoticesVo stores the item and redraws the
 * row, so it has to run only after the widgets have been looked up.
 */
package com.zensara.xkm.adapter.viewholder;

import android.app.Activity;
import android.view.ViewStub;
import android.widget.TextView;

import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MsgUserVo;

import java.util.List;

/**
 * 审批列表Holder
 * 
 *
 */
public class ApproveNoticesViewHolder extends ViewHolder {

	private TextView waiteToProve, approvePerson, noticeUpdatetime,
			noticeContent, noticeOwner, replyMsgCount, unreadIconTv,
			noticesConfirm, headerTv,applyerName,updateTimeTv,confirmNowTv,
			applyContentType;
	private CircleImageView headerImg;

	private ViewStub msgImagesGvViewstub;

	private TextView mTitle;

	private DepartMentNoticesVo mDepartMentNoticeVo;

	public WrapperGridView mImageGv;
	/**
	 * Current user's id, read once at construction; it is compared with the owner id to choose the
	 * label shown while a request is still undecided.
	 */
	private String userId ;
	// 定义Handler标志
	public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;

	public ApproveNoticesViewHolder(
			NotifyDataChangeInfterface notifyDataChange) {
		this.mNotifyDataChange = notifyDataChange;
		userId = SharedPrefenceUtil.getString("userId", "");
	}

	@Override
	protected void initWidgets() {

		headerTv = findViewById(R.id.tv_icon);
		headerImg = findViewById(R.id.sdv_icon);
		applyerName = findViewById(R.id.apply_name);
		waiteToProve = findViewById(R.id.waite_to_prove);
		approvePerson = findViewById(R.id.approve_person);
		updateTimeTv = findViewById(R.id.update_time);
		applyContentType = findViewById(R.id.apply_content_type);

	}

	@Override
	protected int getItemLayout() {
		return R.layout.approve_notice_list_item;
	}

	/**
	 * Each call replaces the held item and rebinds every widget, so a reused row shows only the
	 * new item's data.
	 */
	public void setDepartMentNoticesVo(DepartMentNoticesVo noticeVo) {
		mDepartMentNoticeVo = noticeVo;
		bindDataToView();
	}

	/**
	 * 界面填充数据
	 */
	private void bindDataToView() {
		if (mDepartMentNoticeVo != null) {
			// 头像
			if (mDepartMentNoticeVo.owner != null) {

				// The avatar is drawn only when an owner exists. inflatHeaderIcon gets both the
				// text and image views plus the owner's icon, name and type, and mContext must be
				// an Activity because of the cast.
				CommonUtil.inflatHeaderIcon(mDepartMentNoticeVo.owner.icon,
						mDepartMentNoticeVo.owner.name, headerTv, headerImg,
						ImageLoaderManager.getInstance().getCurrentSDK(),
						(Activity) mContext, mDepartMentNoticeVo.owner.type);
			}

			// With no owner the name view still shows the suffix alone, "的申请".
			applyerName.setText((mDepartMentNoticeVo.owner != null ? mDepartMentNoticeVo.owner.name : "")+"的申请");
			
			//待批 或者 同意
			if(mDepartMentNoticeVo.owner == null || !mDepartMentNoticeVo.owner.id.equals(userId)){
				if( CommonUtil.isAgreenOrReject(mDepartMentNoticeVo) == 1){
					waiteToProve.setBackground(null);
					waiteToProve.setText("(同意)");
				}else if(CommonUtil.isAgreenOrReject(mDepartMentNoticeVo) == -1){
					waiteToProve.setBackground(null);
					waiteToProve.setText("(拒绝)");
				}else{
					waiteToProve.setBackgroundResource(R.drawable.icon_daipi);
					waiteToProve.setText("");
				}
			}else{ //申请的是我们自己
				if( CommonUtil.isAgreenOrReject(mDepartMentNoticeVo) == 1){
					waiteToProve.setBackground(null);
					waiteToProve.setText("(同意)");
				}else if(CommonUtil.isAgreenOrReject(mDepartMentNoticeVo) == -1){
					waiteToProve.setBackground(null);
					waiteToProve.setText("(拒绝)");
				}else{  //申请的是我们自己的时候 既未同意也未拒绝时  显示审批中
					waiteToProve.setBackground(null);
					waiteToProve.setText("(审批中)");
				}
			}
			
			
			
			updateTimeTv.setText(DateUtil
					.getDateString(mDepartMentNoticeVo.createTime,
							3));

			List<MsgUserVo> toUsers = mDepartMentNoticeVo.toUsers;
			String approveNames = "";
			int approveNumber = 0;
			// Collects at most three names, each followed by a comma; with four approvers the loop
			// stops before adding the fourth.
			for (MsgUserVo msgUser : toUsers) {
				if (approveNumber == 3) {
					break;
				}
				approveNames += msgUser.name + ",";
				approveNumber++;
			}
			// A length over 1 means at least one name was added, and the trailing comma is
			// dropped. More than three approvers adds "...", so A, B, C, D shows "审批人: A,B,C...".
			// With no approvers the text is cleared.
			if (approveNames.length() > 1) {
				if(toUsers.size() > 3){
					approvePerson.setText("审批人: "+approveNames.substring(0, approveNames.length() - 1)
							+ "...");
				}else{
					approvePerson.setText("审批人: "+approveNames.substring(0, approveNames.length() - 1));
				}
			} else {
				approvePerson.setText("");
			}

			// Titles longer than 15 characters are cut to their first 15 plus "...", so a
			// 20-character title shows 15 characters; a title of exactly 15 is shown whole.
			if (mDepartMentNoticeVo.title.length()>15) {
				String showTitle = mDepartMentNoticeVo.title.substring(0, 15);
				applyContentType.setText("申请类别:"+showTitle + "...");
			}else{
				applyContentType.setText("申请类别:"+mDepartMentNoticeVo.title);
			}
			
		}
	}
	

}
