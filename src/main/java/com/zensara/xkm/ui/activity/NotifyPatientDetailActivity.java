/*
 * Shows one patient notice, read from the local database by the "noticesId" extra. initData runs
 * first: it marks the notice and other users' replies as read, then builds the NotifyPatientVo
 * held in mNoticesItem. initViews renders that object into the title, time, content, an optional
 * image grid, attachment cards and a receiver or confirmation summary. Tapping the summary opens a
 * confirmation list or a recipient list, depending on isNeedConfirm. The right nav button forwards
 * the notice, and each attachment card opens YHTZActivity.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.FeedImageAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.NotificationItem_subVo;
import com.zensara.xkm.vo.NotifyPatientVo;

import java.io.Serializable;
import java.util.List;

/**
 * 患者通知的详情
 */
public class NotifyPatientDetailActivity extends XkmBasicTemplateActivity2 {
    private static final String TAG = NotifyPatientDetailActivity.class.getSimpleName();

    private TextView noticeTitle;
    private TextView createTime;
    private TextView noticesContent;
    private TextView receiverTv;
    private WrapperGridView mImageGv;

    private LinearLayout notificationContainer;
    /**
     * Stays null when no stored record matches the id. initViews then leaves every view at its
     * layout default, and the receiver click handler exits early.
     */
    private NotifyPatientVo mNoticesItem;
    /**
     * Holds the image grid's layout until it is inflated. Making it visible inflates it, and only
     * then can umeng_comm_msg_gridview be found.
     */
    private ViewStub msgImagesGvViewstub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_notify_patient_detail);

        // Order matters: initViews reads mNoticesItem, so the data must be loaded before the views
        // are filled.
        initData();
        initViews();
    }

    private void initViews() {
        setNavBarTitle("通知详情");
        // The forward label's click is handled by handleRightNavClick, which sends mNoticesItem on
        // to the forward screen.
        rightNavTv.setText("转发");
        rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
        rightNavTv.setVisibility(View.VISIBLE);

        noticeTitle = (TextView) findViewById(R.id.notice_title);
        createTime = (TextView) findViewById(R.id.notice_time);
        noticesContent = (TextView) findViewById(R.id.notices_content);
        msgImagesGvViewstub = (ViewStub) findViewById(R.id.msg_images_gv_viewstub);
        receiverTv = (TextView) findViewById(R.id.receiver_tv);
        receiverTv.setOnClickListener(clicklisteners);
        notificationContainer = (LinearLayout) findViewById(R.id.notification_container);
        // init data;
        if (mNoticesItem != null) {
            noticeTitle.setText(mNoticesItem.title);
            createTime.setText(DateUtil.getDateString(mNoticesItem.createTime, 3));
            noticesContent.setText(mNoticesItem.content);
            if (mNoticesItem.imageItems != null) {
                // Setting a ViewStub visible inflates it in place. That is why the findViewById
                // below can find the grid; in the else branch the stub is never inflated.
                msgImagesGvViewstub.setVisibility(View.VISIBLE);

                mImageGv = (WrapperGridView) findViewById(R.id.umeng_comm_msg_gridview);
                mImageGv.setBackgroundColor(Color.TRANSPARENT);
                mImageGv.setVisibility(View.VISIBLE);
                FeedImageAdapter gridviewAdapter = new FeedImageAdapter(this);
                gridviewAdapter.addDatasOnly(mNoticesItem.imageItems);
                mImageGv.setAdapter(gridviewAdapter);
                mImageGv.updateColumns(3);
                mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Passes the whole list plus the tapped index, so the browser opens at the
                        // picked image and can page through the others.
                        mImageBrowser.setImageList(mNoticesItem.imageItems, pos);
                        mImageBrowser.show();
                    }
                });
            } else {
                msgImagesGvViewstub.setVisibility(View.GONE);
            }

            List<NotificationItem_subVo> subvos = mNoticesItem.notificationItems;
            if (subvos != null) {
                // Clears any existing children before the cards are rebuilt. This variant does not
                // request a layout, so requestLayout is called after the loop.
                notificationContainer.removeAllViewsInLayout();
                for (int i = 0; i < subvos.size(); i++) {
                    NotificationItem_subVo notificationItem_subVo = subvos.get(i);
                    // Only items with auto false get a card. For items [auto, manual, manual], the
                    // container ends up as card, divider, card, because the divider check uses the
                    // children actually added.
                    if (notificationItem_subVo.auto == false) {
                        // A divider goes before every card except the first one actually added.
                        if (notificationContainer.getChildCount() > 0) {
                            notificationContainer.addView(getLineTextView());
                        }
                        notificationContainer.addView(generateTextView(notificationItem_subVo));
                    }
                }
                notificationContainer.requestLayout();
            }
            if (mNoticesItem.isNeedConfirm) {
                if (mNoticesItem.sure != null) {
                    // Worked cases: with total 5 and num 2 the text is "3人未确认, 2已确认"; with num 5
                    // it is "全部确认"; with num 0 it is "暂无人确认". When total and num are both 0, the
                    // first branch wins and shows "全部确认".
                    int unreadNumber = mNoticesItem.sure.getTotal() - mNoticesItem.sure.getNum();
                    int confirmedNumber = mNoticesItem.sure.getNum();
                    if (confirmedNumber == mNoticesItem.sure.getTotal()) {
                        receiverTv.setText("全部确认");
                    } else if (confirmedNumber == 0) {
                        receiverTv.setText("暂无人确认");
                    } else {
                        receiverTv.setText(unreadNumber + "人未确认, " + confirmedNumber + "已确认");
                    }
                } else {
                    // Hiding the view here also means the confirm branch of the click listener,
                    // which reads sure, cannot be reached while sure is null.
                    receiverTv.setVisibility(View.GONE);
                }

            } else {
                // Shows only the recipient count. The full list is opened from the click listener.
                receiverTv.setText("接收人(" + mNoticesItem.toMsgUsers.size() + ")");
            }
        }

    }

    private void initData() {
        String noticesId = getIntent().getStringExtra("noticesId");
        NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(this).getFactory(
                CmnConstants.DaoType.NOTICE);
        // Returns null for an unknown or missing id. In that case nothing is marked read and
        // mNoticesItem stays null.
        NoticesPo noticesPo = xkmCommonDAO.queryItemById(noticesId);
        if (noticesPo != null) {
            //把通知标为已读
            if (!noticesPo.isRead()) {
                noticesPo.setIsRead(true);
                xkmCommonDAO.update(noticesPo);
            }

            //把他人的回复消息标为已读
            List<NoticesPo> childrenNoticePos = new Select().from(NoticesPo.class).where("parentMsgId = ? and userId != ?", noticesPo.getSid(), SharedPrefenceUtil.getString("userId", "")).orderBy("updatetime desc").execute();
            for(NoticesPo notifyNoticesPo : childrenNoticePos){
                if(!notifyNoticesPo.isRead()){
                    notifyNoticesPo.setIsRead(true);
                    xkmCommonDAO.update(notifyNoticesPo);
                }
            }
            
            // Serialising the record to JSON and parsing it back as NoticesPVo copies every field
            // whose JSON name matches. The view object is then built from that copy.
            NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(noticesPo), NoticesPVo.class);
            mNoticesItem = TranslateDBObjToVo.fromNoticesPoToNotifyPatientVo(noticesPVo);
        }
    }

    /**
     * Only defers to the base class; this screen handles no results of its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleLeftNavClick() {
        super.handleLeftNavClick();
    }

    // dynamic data view;
    private RelativeLayout generateTextView(final NotificationItem_subVo subvo) {
        // Each card spans the container width, with 10dp side margins and 10dp inner padding, on
        // the gray main background.
        android.widget.LinearLayout.LayoutParams notificationLinerParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        notificationLinerParams.setMargins(DisplayUtil.dip2px(this, 10), 0,
                DisplayUtil.dip2px(this, 10), 0);
        RelativeLayout notificationContainerRl = new RelativeLayout(this);
        notificationContainerRl.setPadding(DisplayUtil.dip2px(this, 10),
                DisplayUtil.dip2px(this, 10), DisplayUtil.dip2px(this, 10),
                DisplayUtil.dip2px(this, 10));
        notificationContainerRl.setBackgroundResource(R.color.main_background_gray);
        notificationContainerRl.setLayoutParams(notificationLinerParams);

        // notification icon
        RelativeLayout.LayoutParams fujianBlackLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(this, 20), DisplayUtil.dip2px(this, 20));
        TextView fujianBlackTv = new TextView(this);
        fujianBlackTv.setBackgroundResource(R.drawable.icon_fujian_black);
        fujianBlackTv.setLayoutParams(fujianBlackLayoutParams);
        // RelativeLayout rules refer to views by id, so the icon needs one for the name's RIGHT_OF
        // rule to place the name beside it.
        fujianBlackTv.setId(R.id.fujian_black);
        notificationContainerRl.addView(fujianBlackTv);

        // notification name
        RelativeLayout.LayoutParams notificationNameLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        notificationNameLayoutParams.addRule(RelativeLayout.RIGHT_OF, fujianBlackTv.getId());
        notificationNameLayoutParams.setMargins(DisplayUtil.dip2px(this, 5), 0, 0, 0);
        TextView notificationNameTv = new TextView(this);
        notificationNameTv.setText(subvo.title);
        notificationNameTv.setLayoutParams(notificationNameLayoutParams);
        notificationContainerRl.addView(notificationNameTv);

        // notification zhankai
        RelativeLayout.LayoutParams zhankaLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(this, 20), DisplayUtil.dip2px(this, 20));
        // The expand icon is pinned to the card's right edge, independent of the title's length.
        zhankaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView zhankaTv = new TextView(this);
        zhankaTv.setBackgroundResource(R.drawable.icon_zhankai_black);
        zhankaTv.setLayoutParams(zhankaLayoutParams);
        notificationContainerRl.addView(zhankaTv);

        notificationContainerRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(NotifyPatientDetailActivity.this, YHTZActivity.class);
                intent.putExtra("contentIds", subvo.id);
                // Uses the item's own department when it has one, and otherwise the activity's
                // departId.
                if (!TextUtils.isEmpty(subvo.departId)) {
                    intent.putExtra("departmentId", subvo.departId);
                } else {
                    intent.putExtra("departmentId", departId);
                }

                intent.putExtra("contentTitle", subvo.title);
                startActivity(intent);
            }
        });

        return notificationContainerRl;
    }

    // divider line
    private TextView getLineTextView() {
        // Builds a full-width white line, 1dp tall, placed between consecutive cards.
        android.widget.LinearLayout.LayoutParams lineLayoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 1));
        TextView lineTv = new TextView(this);
        lineTv.setLayoutParams(lineLayoutParams);
        lineTv.setBackgroundColor(getResources().getColor(R.color.white));
        return lineTv;
    }

    /**
     * One listener shared by clickable views and dispatched by view id; only receiver_tv is wired
     * to it in initViews.
     */
    View.OnClickListener clicklisteners = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.receiver_tv:
                if (mNoticesItem == null) {
                    break;
                }
                if (mNoticesItem.isNeedConfirm) {
                    Intent intent = new Intent(NotifyPatientDetailActivity.this,
                            DeptNoticesConfirmReceiverListActivity.class);
                    // The lists are cast to Serializable so they can travel as extras. The
                    // receiving screen is told through "type" that the list belongs to a patient
                    // notice.
                    intent.putExtra("data", (Serializable) mNoticesItem.sure.getSures());
                    intent.putExtra("type", NoticeType.PATIENT.toString());
                    intent.putExtra("noticeId", mNoticesItem.sid);
                    startActivity(intent);
                } else {
                    List<MsgUserVo> toUserVos = mNoticesItem.toMsgUsers;
                    Intent intent = new Intent(NotifyPatientDetailActivity.this,
                            PCInvitedMembersListActivity.class);
                    intent.putExtra("data", (Serializable) toUserVos);
                    startActivity(intent);
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void handleRightNavClick() {
        Intent forwardNotifyPatientIntent = new Intent(this, ForwardNotifyPatientActivity.class);
        // Passes the whole view object, not the id, so the forward screen receives the notice as
        // it was built here.
        forwardNotifyPatientIntent.putExtra("noticesItem", mNoticesItem);
        startActivity(forwardNotifyPatientIntent);
    }
}
