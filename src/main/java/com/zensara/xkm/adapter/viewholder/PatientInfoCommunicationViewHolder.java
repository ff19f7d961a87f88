/*
 * Renders one patient-information notice as a list row. The base class inflates the row layout and
 * calls initWidgets to look up its views. setPatientInfoCommunicationNoticesVo then stores the
 * notice and fills the widgets from it straight away. The notifier passed to the constructor is
 * stored, but this class never calls it.
 */
package com.zensara.xkm.adapter.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;

public class PatientInfoCommunicationViewHolder extends ViewHolder{

	
	public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;
	
	// 头像
	private TextView tv_icon;
	private CircleImageView sdv_icon;
	private TextView creator_name;
	private TextView dept_name;
	private TextView update_time;
	
	private TextView receiver_list;
	private TextView patient_communication_title;
	private TextView replay_comment_count;
	
	private TextView unreadCommentflag;
	
	private TextView jiajiTv;
	private TextView unreadFlagTv;
	
	/**
	 * The notice currently shown in this row; each set call replaces it, and bindDataToView reads
	 * it.
	 */
	private PatientInfoCommunicationNoticesVo mPatientInfoCommunication;
	
	public PatientInfoCommunicationViewHolder(NotifyDataChangeInfterface notifyDataChange){
		this.mNotifyDataChange = notifyDataChange;
	}
	
	@Override
	protected void initWidgets() {
		tv_icon = findViewById(R.id.tv_icon);
		sdv_icon = findViewById(R.id.sdv_icon);
		creator_name = findViewById(R.id.creator_name);
		dept_name = findViewById(R.id.dept_name);
		update_time = findViewById(R.id.update_time);
		receiver_list = findViewById(R.id.receiver_list);
		patient_communication_title = findViewById(R.id.patient_communication_title);
		replay_comment_count = findViewById(R.id.replay_comment_count);
		unreadCommentflag = findViewById(R.id.unread_flag);
		jiajiTv = findViewById(R.id.jiaji);
		unreadFlagTv = findViewById(R.id.unread_btn);
	}

	@Override
	protected int getItemLayout()
	{
		return R.layout.patientinfo_communication_list_item;
	}

	/**
	 * Call this only after inflate, because bindDataToView uses the widgets found in initWidgets
	 * and casts mContext to an Activity.
	 */
	public void setPatientInfoCommunicationNoticesVo(PatientInfoCommunicationNoticesVo noticeVo){
		mPatientInfoCommunication = noticeVo;
		bindDataToView();
	}
	
	private void bindDataToView(){
		if(mPatientInfoCommunication != null){
			// owner is dereferenced with no null check, so each notice bound here needs a non-null
			// owner.
			CommonUtil.inflatHeaderIcon(mPatientInfoCommunication.owner.icon, mPatientInfoCommunication.owner.name, tv_icon, sdv_icon, ImageLoaderManager.getInstance().getCurrentSDK(), (Activity)mContext, mPatientInfoCommunication.owner.type);
			creator_name.setText(mPatientInfoCommunication.owner.name);
			
			// Department, receivers and the urgent tag are only updated when patientinfoContent is
			// present; otherwise those views keep their current state.
			if(mPatientInfoCommunication.patientinfoContent != null){
				
				dept_name.setText(CommonUtil.getDeptNameByDeptId(mContext, mPatientInfoCommunication.departId));
				String receiverList = "";
				int count = 0;
				// show at most the first three receivers
				for(MsgUserVo msgUserVo:mPatientInfoCommunication.patientinfoContent.getReceivers()){
					// Null entries and null names add no text but still count toward the limit.
					// For example, receivers [A, null, B, C] build "A,B," and the loop stops
					// before C.
					if(count == 3){
						break;
					}
					String receiverName = "";
					if(msgUserVo != null && msgUserVo.name != null ){
						receiverName = msgUserVo.name+",";
					}
					receiverList += receiverName;
					count++;
				}
				// Strips the trailing comma. If no usable name was found, receiver_list keeps
				// whatever text it already had.
				if(receiverList.length() > 0){
					receiverList = receiverList.substring(0, receiverList.length()-1);
					// The ellipsis depends on the full receiver count, not on how many names were
					// shown, so four receivers always get "..." even if some names were skipped.
					if(mPatientInfoCommunication.patientinfoContent.getReceivers().size()>3){
						receiver_list.setText("接收人: "+receiverList+"...");
					}else{
						receiver_list.setText("接收人: "+receiverList);
					}
				}
				
				if(mPatientInfoCommunication.patientinfoContent.isJiaji()){
					jiajiTv.setVisibility(View.VISIBLE);
				}else{
					jiajiTv.setVisibility(View.GONE);
				}
			
			}
			update_time.setText(DateUtil.getDateString(mPatientInfoCommunication.updatetime, 3));
			patient_communication_title.setText(mPatientInfoCommunication.title);
			// When replayComment is null or empty, the count shows 0 and the new-comment flag is
			// hidden. The flag is shown only when comments exist and isHaveNewComment is set.
			if(mPatientInfoCommunication.replayComment != null && mPatientInfoCommunication.replayComment.size()>0){
				replay_comment_count.setText(mPatientInfoCommunication.replayComment.size()+"");
				if(mPatientInfoCommunication.isHaveNewComment){
					unreadCommentflag.setVisibility(View.VISIBLE);
				}else{
					unreadCommentflag.setVisibility(View.GONE);
				}
			}else{
				unreadCommentflag.setVisibility(View.GONE);
				replay_comment_count.setText("0");
			}
			
			// The unread badge is the inverse of isHaveRead.
			if(mPatientInfoCommunication.isHaveRead){
				unreadFlagTv.setVisibility(View.GONE);
			}else{
				unreadFlagTv.setVisibility(View.VISIBLE);
			}
		}
	}
}
