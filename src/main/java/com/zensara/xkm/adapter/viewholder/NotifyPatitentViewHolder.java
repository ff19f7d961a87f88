/*
 * Shows one patient-notification list row: a confirm-required or no-confirm icon, a receiver
 * summary, a title naming the first recipient, and the creation time. initWidgets looks up the
 * views and wires the receiver text's click. setNotifyPatientVo stores the notice and binds it
 * into those views. The notice type decides both what the receiver summary says and which list
 * activity a click on it opens.
 */
package com.zensara.xkm.adapter.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.DeptNoticesConfirmReceiverListActivity;
import com.zensara.xkm.ui.activity.PCInvitedMembersListActivity;
import com.zensara.xkm.ui.widget.AutoChangeLineViewGroup;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NotifyPatientVo;

import java.io.Serializable;
import java.util.List;

public class NotifyPatitentViewHolder extends ViewHolder {
    private NotifyPatientVo mNotifyPatientVo;

    public static final int NOTIFY_LISTVIEW_GRIDVIEW = 1;

    private TextView noticeContent;

    private WrapperGridView mImageGv;
    private ViewStub msgImagesGvViewstub;
    private TextView mTitle;
    private TextView noticeUpdatetime;

    private TextView forwardBtn;
    private AutoChangeLineViewGroup notifyItemLl;

    private TextView notifyPatientIcon;
    private TextView notificationTitle;
    private TextView createTimeTv;

    private TextView receiverTv;
    private TextView confirmMsgCountTv;
    private TextView msgConfirmLine;
    private TextView unreadIconTv;
    private TextView replyMsgCountTv;

    public NotifyPatitentViewHolder(
            NotifyDataChangeInfterface notifyDataChange) {
        mNotifyDataChange = notifyDataChange;
    }

    @Override
    protected void initWidgets() {

        notifyPatientIcon = findViewById(R.id.notify_patient_icon);
        notificationTitle = findViewById(R.id.notification_title);
        createTimeTv = findViewById(R.id.create_time_tv);
        receiverTv = findViewById(R.id.receiver_tv);

        // A confirm-required notice opens the confirm receiver list with the confirmations, the
        // PATIENT type and the notice sid. Otherwise the invited members list opens with the
        // recipient list. Both lists are cast to Serializable for the extras, so a runtime list
        // that is not serializable throws ClassCastException here.
        receiverTv.setOnClickListener(new View.OnClickListener() { //接收人点击
            @Override
            public void onClick(View view) {
                if (mNotifyPatientVo != null) {
                    if (mNotifyPatientVo.isNeedConfirm) { //需要确认

                        Intent intent = new Intent(mContext, DeptNoticesConfirmReceiverListActivity.class);
                        intent.putExtra("data", (Serializable) mNotifyPatientVo.sure.getSures());
                        intent.putExtra("type", NoticeType.PATIENT.toString());
                        intent.putExtra("noticeId", mNotifyPatientVo.sid);
                        mContext.startActivity(intent);
                    } else { //不需要确认

                        List<MsgUserVo> toUserVos = mNotifyPatientVo.toMsgUsers;

                        Intent intent = new Intent(mContext, PCInvitedMembersListActivity.class);
                        intent.putExtra("data", (Serializable) toUserVos);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected int getItemLayout() {
        return R.layout.notify_patitent_list_item;
    }

    public void setNotifyPatientVo(NotifyPatientVo notifyPatientVo) {
        mNotifyPatientVo = notifyPatientVo;
        bindDataToView();
    }

    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        // 点击一项
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    };

    /**
     * 将数据绑定到指定的控件
     */
    private void bindDataToView() {
        // Nothing is bound when the notice is null, so the views keep whatever a previous row set.
        if (mNotifyPatientVo != null) {

            if (mNotifyPatientVo.isNeedConfirm) { //需要确认

                notifyPatientIcon.setBackgroundResource(R.drawable.icon_xuyaoqueren);

                //接收人对象信息
                int unreadNumber = mNotifyPatientVo.sure.getTotal() - mNotifyPatientVo.sure.getNum();
                int allreadReadNumber = mNotifyPatientVo.sure.getNum();

                //  接收人信息
                if(allreadReadNumber == mNotifyPatientVo.sure.getTotal()) {
                    receiverTv.setText("全部确认");
                } else if(allreadReadNumber == 0) {
                    receiverTv.setText("暂无人确认");
                } else {
                    receiverTv.setText(unreadNumber + "人未确认, " + allreadReadNumber + "人已确认");
                }

            } else { // 不需要确认

                notifyPatientIcon.setBackgroundResource(R.drawable.icon_wuxuqueren);
                // A null recipient list counts as 0, giving "接收人(0)".
                receiverTv.setText("接收人(" + (mNotifyPatientVo.toMsgUsers == null ? 0 : mNotifyPatientVo.toMsgUsers.size()) + ")");
            }

            // 通知标题
            if (mNotifyPatientVo.toMsgUsers != null && mNotifyPatientVo.toMsgUsers.size() > 0) {
                MsgUserVo msgUserVo;
                // One recipient gives "notification to X"; several give "notification to X and
                // others", always naming the first entry. An empty or null list clears the title.
                if (mNotifyPatientVo.toMsgUsers.size() == 1) {
                    msgUserVo = mNotifyPatientVo.toMsgUsers.get(0);
                    notificationTitle.setText("发给" + msgUserVo.name + "患者的通知");
                } else {
                    msgUserVo = mNotifyPatientVo.toMsgUsers.get(0);
                    notificationTitle.setText("发给" + msgUserVo.name + "等患者的通知");
                }
            } else {
                notificationTitle.setText("");
            }

            createTimeTv.setText(DateUtil.getDateString(mNotifyPatientVo.createTime,
                    3));// 创建时间
        }
    }
}
