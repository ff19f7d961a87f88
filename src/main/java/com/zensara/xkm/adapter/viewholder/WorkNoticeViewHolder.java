/*
 * Fills one notice-center list row from a WorkNoticeCentersVo. The caller stores the notice with
 * setWorkNoticeCentersVo or initItemData. initWidgets then finds the views of the layout returned
 * by getItemLayout and picks an icon and title by matching the notice type's string. For some
 * types it also wires an action button that either starts another activity or calls a web service
 * and updates the notice's local database record. initWidgets reads mNoticeCentersVo straight
 * away, so a notice must be stored before it runs, or the first getNoticeType call throws.
 */
package com.zensara.xkm.adapter.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.AllotDoctorActivity;
import com.zensara.xkm.ui.activity.DeptCertificationActivity;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.widget.BadgeView;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AddMembersVo;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class WorkNoticeViewHolder extends ViewHolder {

    public static final int NOTIFY_LISTVIEW_GRIDVIEW = 0x01;

    private String fromTip = "来自";

    private TextView mWorkNoticeIcon; // 通知类型 icon
    private TextView mWorkNoticesIconUnread; // 未读通知

    private TextView mNoticesTitle;  //标题

    private TextView mContentFrom; //来源科室

    private TextView mNoticeUpdateTime; // 更新时间

    private TextView mNoticeContent; // 通知内容

    private TextView workNoticeBtnTv; // 事件处理

    /**
     * Notice currently bound to this holder; it is null until one of the two setters runs, and
     * every click listener reads it when clicked rather than when created.
     */
    private WorkNoticeCentersVo mNoticeCentersVo;
    /**当前用户Id*/
    private String userId;
    private List<DepartVo> departVoList;
    /**
     * One dialog shared by every click on this row's button: shown before the invite request and
     * dismissed on each of the callback's three exits (success, bad response, failure).
     */
    private XkmProgressDialog progressDialog;
    private Context mContext;
    /**
     * Reads the user id from shared preferences with "" as the default, and loads the cached
     * department list once for that same key; neither value is refreshed later.
     */
    public WorkNoticeViewHolder(Context context) {
        mContext = context;
        userId = SharedPrefenceUtil.getString("userId","");
        departVoList=SimpleCacheManager.getInstance(context).getUserDepartments(SharedPrefenceUtil.getString("userId",""));
        progressDialog=new XkmProgressDialog(context,R.style.aligator_progressDialog);
    }

    @Override
    protected void initWidgets() {
        // With no notice type nothing is looked up or bound, so every view field stays null and
        // the row keeps whatever the layout shows by default.
        if (mNoticeCentersVo.getNoticeType() == null) {
            LogUtil.d(WorkNoticeViewHolder.class.getSimpleName(), "----------> noticeType is null" + mNoticeCentersVo.getTitle());
        } else {
            mWorkNoticeIcon = findViewById(R.id.work_notice_icon);
            mWorkNoticesIconUnread = findViewById(R.id.work_notice_icon_unread);
            workNoticeBtnTv = findViewById(R.id.work_notice_btn_tv);
            mNoticesTitle = findViewById(R.id.notice_title);
            mNoticeContent = findViewById(R.id.notice_content);
            mContentFrom = findViewById(R.id.content_from);
            mNoticeUpdateTime = findViewById(R.id.notice_updatetime);
            // Defaults shared by every type: source department, time formatted with style 3, and
            // the bare title as content; some branches below overwrite the content.
            mContentFrom.setText(CommonUtil.getDeptNameByDeptId(mContext,mNoticeCentersVo.getDepartId()));
            mNoticeUpdateTime.setText(DateUtil.getDateString(mNoticeCentersVo.getTime(), 3));
            mNoticeContent.setText(mNoticeCentersVo.getTitle());

            // Both the unread marker and the action button start hidden, so any type whose branch
            // doesn't touch them keeps them hidden.
            mWorkNoticesIconUnread.setVisibility(View.GONE);
            workNoticeBtnTv.setVisibility(View.GONE);

            // Types are matched by comparing toString results, not by enum identity, and the first
            // matching branch wins. Content becomes fromInfo, " :", then the title, e.g. fromInfo
            // "A" and title "B" give "A :B".
            if (NoticeType.DEPARTMENT.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_keshigonggao);
                mNoticesTitle.setText("科室公告");
                mNoticeContent.setText(mNoticeCentersVo.getFromInfo()+" :"+mNoticeCentersVo.getTitle());
            } else if (NoticeType.APPROVE.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //移动审批
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_yidongshenpi);
                mNoticesTitle.setText("移动审批");
                mNoticeContent.setText(mNoticeCentersVo.getFromInfo()+" :"+mNoticeCentersVo.getTitle());
            } else if (NoticeType.MEDICALNOTE.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_bingqinghutong);
                mNoticesTitle.setText("病情互通");
                mNoticeContent.setText(mNoticeCentersVo.getFromInfo()+" :"+mNoticeCentersVo.getTitle());
            } else if (NoticeType.PATIENT.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_tongzhihuanzhe);
                mNoticesTitle.setText("通知患者");
                mNoticeContent.setText(mNoticeCentersVo.getFromInfo()+" :"+mNoticeCentersVo.getTitle());
            } else if (NoticeType.ASSIN_DIRECT_DOC.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {

                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_shouluxinhuanzhe);
                mNoticesTitle.setText("收录新患者");
                workNoticeBtnTv.setVisibility(View.VISIBLE);
                workNoticeBtnTv.setText("再指派");
                // Reassign action: passes the patient id as "data" and the notice sid as
                // "noticeCenterId" to AllotDoctorActivity.
                workNoticeBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AllotDoctorActivity.class);
                        intent.putExtra("data",mNoticeCentersVo.getPatientId() );
                        intent.putExtra("noticeCenterId",mNoticeCentersVo.getSid() );
                        mContext.startActivity(intent);
                    }
                });
                mWorkNoticesIconUnread.setVisibility(View.GONE);
                // Operation type 3 is the value the invite callback below stores after a
                // successful request. It grays the button and removes its listener, while the
                // button's visibility is still decided by the read check that follows.
                if (mNoticeCentersVo.getOpertyType() ==3) {
                    workNoticeBtnTv.setBackgroundResource(R.drawable.notice_center_button_gray);
                    workNoticeBtnTv.setOnClickListener(null);
                }
                // Final visibility rule used by every button-bearing branch: an unread notice
                // shows only the unread marker, and a read notice shows only the button. This
                // overrides the VISIBLE set a few lines earlier.
                if (!mNoticeCentersVo.isRead()) {  //未读不显示按钮
                    workNoticeBtnTv.setVisibility(View.GONE);
                    mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                } else {
                    workNoticeBtnTv.setVisibility(View.VISIBLE);
                    mWorkNoticesIconUnread.setVisibility(View.GONE);
                }
            } else if (NoticeType.DOCTOR_CHANGE.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                // Same icon, title, reassign action and handled/read rules as the branch above.
                // The unread marker is set by the read check anyway, so this branch needs no
                // separate reset.
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_shouluxinhuanzhe);
                mNoticesTitle.setText("收录新患者");
                workNoticeBtnTv.setVisibility(View.VISIBLE);
                workNoticeBtnTv.setText("再指派");
                workNoticeBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AllotDoctorActivity.class);
                        intent.putExtra("data",mNoticeCentersVo.getPatientId() );
                        intent.putExtra("noticeCenterId",mNoticeCentersVo.getSid() );
                        mContext.startActivity(intent);
                    }
                });
                if (mNoticeCentersVo.getOpertyType() ==3) {
                    workNoticeBtnTv.setBackgroundResource(R.drawable.notice_center_button_gray);
                    workNoticeBtnTv.setOnClickListener(null);
                }
                if (!mNoticeCentersVo.isRead()) {  //未读不显示按钮
                    workNoticeBtnTv.setVisibility(View.GONE);
                    mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                } else {
                    workNoticeBtnTv.setVisibility(View.VISIBLE);
                    mWorkNoticesIconUnread.setVisibility(View.GONE);
                }
            }else if (NoticeType.ACCESS.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //授权管理
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_shouquanguanli);
                mNoticesTitle.setText("授权管理");
            } else if (NoticeType.WORKPLAN.toString().equals(mNoticeCentersVo.getNoticeType().toString())) { //新排班
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_xinpaiban);
                mNoticesTitle.setText("新排班");
            }else if(NoticeType.EXTRA_APPROVE.toString().equals(mNoticeCentersVo.getNoticeType().toString())){  //加班审核
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_jiabanshenhe);
                mNoticesTitle.setText("加班审核");
            }else if (NoticeType.EXTRA.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //加班记录
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_jiabanshenhe);
                mNoticesTitle.setText("记录加班");
            }else if (NoticeType.VALFAIL.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //科室认证失败
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_xitongtongtongzhi);
                mNoticesTitle.setText("科室认证");
                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                workNoticeBtnTv.setVisibility(View.VISIBLE);
                workNoticeBtnTv.setText("重新认证");
                // Re-certification action: opens DeptCertificationActivity with "anew" set to
                // true, the department id returned by getReCentificaionDeptId, and the notice sid
                // so that screen can refer back to this notice.
                workNoticeBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DeptCertificationActivity.class);
                        intent.putExtra("anew",true);
                        intent.putExtra("departId",mNoticeCentersVo.getReCentificaionDeptId());
                        intent.putExtra("noticeCenterId",mNoticeCentersVo.getSid());
                        mContext.startActivity(intent);
                    }
                });

                // Overridden by the read check below, which alone decides the marker's final
                // state.
                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                if (mNoticeCentersVo.getOpertyType() ==3) {
                    workNoticeBtnTv.setBackgroundResource(R.drawable.notice_center_button_gray);
                    workNoticeBtnTv.setOnClickListener(null);
                }
                if (!mNoticeCentersVo.isRead()) {  //未读不显示按钮
                    workNoticeBtnTv.setVisibility(View.GONE);
                    mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                } else {
                    workNoticeBtnTv.setVisibility(View.VISIBLE);
                    mWorkNoticesIconUnread.setVisibility(View.GONE);
                }
            }else if (NoticeType.VALSUC.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //科室认证成功
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_xitongtongtongzhi);
                mNoticesTitle.setText("科室认证");
                // Explicitly hidden, matching the reset at the top of the method.
                mWorkNoticesIconUnread.setVisibility(View.GONE);
            } else if (NoticeType.PATIENTPAY.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_huanzhezixun);
                mNoticesTitle.setText("咨询业务");
            } else if (NoticeType.INVITED_RECEIVER.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //邀请通知
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_tianjiashenqing);
                mNoticesTitle.setText("邀请通知");
            } else if (NoticeType.WORKPLAN_CHANGE.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_xinpaiban);
                mNoticesTitle.setText("排班更改");
            } else if (NoticeType.MASTER_ADD_P.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_zhongdianhuanzhe);
                mNoticesTitle.setText("重点患者提示");
            } else if (NoticeType.INVITED_MEMBERS.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //添加申请
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_tianjiashenqing);
                mNoticesTitle.setText("添加申请");
                workNoticeBtnTv.setVisibility(View.VISIBLE);
                workNoticeBtnTv.setText("同意");
                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                // Accept-invite action: sends the notice's user to inviteDeptMembers
                // asynchronously. The row's views are not changed in the callback; only the stored
                // notice record is.
                workNoticeBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.show();
                        WebService webService = RestService.getInstance().getCommonService(mContext,WebService.class);
                        Call<AddMembersVo>  addMembersVoCall=webService.inviteDeptMembers(mNoticeCentersVo.getUser());
                        addMembersVoCall.enqueue(new Callback<AddMembersVo>() {
                            @Override
                            public void onResponse(Response<AddMembersVo> response, Retrofit retrofit) {
                                // Success requires a body whose response message equals "1". Any
                                // other body, or no body, takes the failure toast path.
                                if(response.body() != null && response.body().getResponseMsg().equals("1")){
                                    NoticesDao noticesDao =
                                            (NoticesDao) XkmDAOFactory.getInstance(mContext)
                                                    .getFactory(CmnConstants.DaoType.NOTICE);
                                    // Marks the local record both read and handled (operation type
                                    // 3), which is the state the handled check tests for.
                                    NoticesPo noticesPo = noticesDao.queryItemById(mNoticeCentersVo.getSid());
                                    noticesPo.setIsRead(true);
                                    noticesPo.setOpertType(3);
                                    noticesDao.update(noticesPo);
                                    ToastUtils.toast(mContext, "已经处理.");
                                    progressDialog.dismiss();
                                }else {
                                    progressDialog.dismiss();
                                    ToastUtils.toast(mContext, "请求服务失败,请重新尝试.");
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // A transport failure only dismisses the dialog; unlike the
                                // bad-response path, it shows no message.
                                progressDialog.dismiss();
                            }
                        });
                    }
                });
                if (mNoticeCentersVo.getOpertyType() ==3) {
                    workNoticeBtnTv.setBackgroundResource(R.drawable.notice_center_button_gray);
                    workNoticeBtnTv.setOnClickListener(null);
                }
                if (!mNoticeCentersVo.isRead()) {  //未读不显示按钮
                    workNoticeBtnTv.setVisibility(View.GONE);
                    mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
                } else {
                    workNoticeBtnTv.setVisibility(View.VISIBLE);
                    mWorkNoticesIconUnread.setVisibility(View.GONE);
                }
            } else if (NoticeType.ATTATION_DOC.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {  //请求验证
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_tianjiashenqing);
                mNoticesTitle.setText("请求验证");
                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
            } else if (NoticeType.TODAY_BOARD.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_bingfangdongtai);
                mNoticesTitle.setText("病房动态");
                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
            } else if (NoticeType.INVITED_RECEIVER.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_qingqiuyanzheng);
                mNoticesTitle.setText("请求验证");
                workNoticeBtnTv.setVisibility(View.VISIBLE);
                workNoticeBtnTv.setText("同意");
                workNoticeBtnTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.toast(mContext,"同意");
                    }
                });

                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
            } else if (NoticeType.PATIENT_CONFIRM.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {
                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_tongzhihuanzhe);
                mNoticesTitle.setText("通知患者");
                mWorkNoticesIconUnread.setVisibility(View.VISIBLE);
            } else if (NoticeType.FIRST_LOGIN_M.toString().equals(mNoticeCentersVo.getNoticeType().toString())
                    || NoticeType.FIRST_LOGIN_NM.toString().equals(mNoticeCentersVo.getNoticeType().toString())
                    || NoticeType.FIRST_LOGIN_WN.toString().equals(mNoticeCentersVo.getNoticeType().toString())
                    || NoticeType.FIRST_LOGIN_D.toString().equals(mNoticeCentersVo.getNoticeType().toString())) {

                mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_xitongtongtongzhi);
                mNoticesTitle.setText("小科秘");
            }else if(NoticeType.COMMENT_REPLY.toString().equals(mNoticeCentersVo.getNoticeType().toString())){
                // The parent type is compared with equals against the enum constant itself, not
                // through toString. When it is neither of the two checked types, the icon and
                // title keep the layout defaults.
                if(mNoticeCentersVo.getParentNoticeType().equals(NoticeType.APPROVE)){
                    mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_yidongshenpi);
                    mNoticesTitle.setText("移动审批-回复");
                }else if(mNoticeCentersVo.getParentNoticeType().equals(NoticeType.MEDICALNOTE)){
                    mWorkNoticeIcon.setBackgroundResource(R.drawable.icon_n_bingqinghutong);
                    mNoticesTitle.setText("病情互通-回复");
                }
            }

            // Badge rule: for types CommonUtil counts as work notices, a badge appears only when
            // the unread count is above 0, e.g. 5 shows 5. For other types, it appears whenever
            // the notice is unread, showing getUnReadCount even if that is 0. In both cases the
            // badge is attached to the unread marker view.
            if (CommonUtil.isWorkNoticeType(mNoticeCentersVo.getNoticeType().toString())) {
                if (mNoticeCentersVo.getUnReadCount() > 0) {
                    BadgeView badgeView = DisplayUtil.getBadgeView(mContext, Gravity.CENTER);
                    badgeView.setBadgeCount(mNoticeCentersVo.getUnReadCount());
                    badgeView.setTargetView(mWorkNoticesIconUnread);
                }
            } else {
                if (!mNoticeCentersVo.isRead()) {
                    BadgeView badgeView = DisplayUtil.getBadgeView(mContext, Gravity.CENTER);
                    badgeView.setBadgeCount(mNoticeCentersVo.getUnReadCount());
                    badgeView.setTargetView(mWorkNoticesIconUnread);
                }
            }
        }
    }

    @Override
    protected int getItemLayout() {
        // Layout whose view ids initWidgets looks up; any id it uses must exist in this layout.
        return R.layout.work_notices_center_type_list_item;
    }

    /**
     * Only stores the notice. No views are rebound here, so initWidgets must run afterwards for
     * the change to show.
     */
    public void setWorkNoticeCentersVo(WorkNoticeCentersVo noticeCenterVo) {
        mNoticeCentersVo = noticeCenterVo;
    }

    /**
     * Same effect as setWorkNoticeCentersVo: it only replaces the stored notice.
     */
    public void initItemData(WorkNoticeCentersVo noticeCenterVo) {
        mNoticeCentersVo = noticeCenterVo;
    }

    /**
     * Marks the stored notice with this sid as read. It writes only when the record exists and is
     * still unread, so a missing sid or an already-read notice leaves the database unchanged.
     * Operation type and this row's views are not touched.
     */
    public void updateNoticeReadValue(String noticeSid) {
        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.NOTICE);
        NoticesPo noticesPo = noticesDao.queryItemById(noticeSid);
        if (noticesPo != null && !noticesPo.isRead()) {
            noticesPo.setIsRead(true);
            noticesDao.update(noticesPo);
        }
    }
}
