/*
 * Shows one patient-information notice read from the local notice store and lets the user reply to
 * it, forward it, or open its receivers and attached documents. onCreate runs initData, which
 * loads the notice by the "noticesId" extra, marks it and its child notices as read and converts
 * it into mPatientInfoCommunication; initWidgets then binds the comment box, and initViews fills
 * the header, receivers, images and reply list from that object. A send validates the typed text
 * and posts it through the web service; on success postComment appends the reply to the stored
 * notice's JSON and to the top of the list. Tapping a reply stores it in replyCommentVo, so the
 * next send is addressed to that reply's sender.
 */
package com.zensara.xkm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.FeedImageAdapter;
import com.zensara.xkm.adapter.NoticesReplayCommentsAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.ui.widget.CommentEditText;
import com.zensara.xkm.ui.widget.CommentRefreshListView;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;
import com.zensara.xkm.vo.ReplyCommentVo;
import com.zensara.xkm.vo.SendCommonContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;

public class PatientCommunicationDetailActivity extends XkmBasicTemplateActivity2 {

    private static final String TAG = PatientCommunicationDetailActivity.class.getSimpleName();
    private FrameLayout personHeaderIcon;
    private TextView personName;
    private TextView createTime;
    private TextView noticesContent;
    private WrapperGridView mImageGv;
    private ViewStub msgImagesGvViewstub;
    private RelativeLayout patientCommunicationDocRl;
    private CommentRefreshListView xkmListView;
    private NoticesReplayCommentsAdapter replayAdapter;
    /**
     * Built once by initData and left null when the id is not found locally; the click handlers,
     * initViews, postComment and handleRightNavClick each check it before use.
     */
    private PatientInfoCommunicationNoticesVo mPatientInfoCommunication;

    /**
     * 回复的对象
     */
    private ReplyCommentVo replyCommentVo;

    private View mCommentSendView;

    protected CommentEditText mCommentEditText;

    protected InputMethodManager mInputMgr;

    protected View mCommentLayout;
    private BaseInputConnection mInputConnection = null;
    private TextView noticeTitle;
    private TextView replyCount;
    private TextView receiver_tv;
    private TextView dept_name_tv;
    private TextView jiajiTv;
    /**
     * The comment views and mInputMgr below are assigned in initWidgets, not at construction.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * One listener shared by the receivers text and the documents row, dispatching on the clicked
     * view's id.
     */
    View.OnClickListener clicklisteners = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.receiver_tv:
                    // A missing notice or content object and an empty receivers list all show the
                    // same toast and open nothing.
                    if(mPatientInfoCommunication==null || mPatientInfoCommunication.patientinfoContent==null){
                        ToastUtils.toast(PatientCommunicationDetailActivity.this, "暂无参与人");
                        return;
                    }
                    // The receivers list is passed as the "data" extra through a Serializable
                    // cast, so the list instance must itself be serializable.
                    final List<MsgUserVo> toUserVos = mPatientInfoCommunication.patientinfoContent.getReceivers();
                    if(toUserVos==null || toUserVos.size()==0){
                        ToastUtils.toast(PatientCommunicationDetailActivity.this, "暂无参与人");
                        return;
                    }
                    Intent intent = new Intent(PatientCommunicationDetailActivity.this, PCInvitedMembersListActivity.class);
                    intent.putExtra("data", (Serializable) toUserVos);
                    intent.putExtra("from","doctor");
                    startActivity(intent);
                    break;
                case R.id.patient_communication_doc_rl:
                    // This listener is attached to the documents row only when patientinfoContent
                    // and its documents are non-null, so the dereferences below rely on initViews
                    // having made that check.
                    if (mPatientInfoCommunication != null) {
                        Intent MCMedicalDetailIntent = new Intent(PatientCommunicationDetailActivity.this, PatientCommnunication_MedicalDetailActivity.class);
                        MCMedicalDetailIntent.putExtra("patientId", mPatientInfoCommunication.patientinfoContent.getPatient().getId());
                        MCMedicalDetailIntent.putExtra("data", mPatientInfoCommunication.patientinfoContent.getDocuments());
                        MCMedicalDetailIntent.putExtra("isEditMode", false);
                        MCMedicalDetailIntent.putExtra("patientInfo",mPatientInfoCommunication.patientinfoContent.getPatient());
                        startActivity(MCMedicalDetailIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before setContentView, which the base class may read while building its
        // title bar.
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_patient_communication_detail);
        // initData must run first, because initViews reads mPatientInfoCommunication; initWidgets
        // binds the comment box whose hint the reply-list click handler sets.
        initData();
        initWidgets();
        initViews();
    }

    private void initViews(){
        setNavBarTitle("详情");
        rightNavTv.setVisibility(View.VISIBLE);
        rightNavTv.setText("转发");
        rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
        noticeTitle = (TextView) findViewById(R.id.notice_title);
        personHeaderIcon = (FrameLayout)findViewById(R.id.person_icon_with_name);
        personName = (TextView)findViewById(R.id.person_name);
        createTime = (TextView)findViewById(R.id.create_time);
        noticesContent=(TextView)findViewById(R.id.notices_content);
        msgImagesGvViewstub = (ViewStub)findViewById(R.id.msg_images_gv_viewstub);
        patientCommunicationDocRl = (RelativeLayout) findViewById(R.id.patient_communication_doc_rl);
        // Without documents the row is hidden and gets no listener, which keeps the documents
        // click path from ever seeing a null patientinfoContent.
        if (mPatientInfoCommunication!=null && mPatientInfoCommunication.patientinfoContent!=null && mPatientInfoCommunication.patientinfoContent.getDocuments()!=null) {
            patientCommunicationDocRl.setOnClickListener(clicklisteners);
        } else {
            patientCommunicationDocRl.setVisibility(View.GONE);
        }
        replyCount = (TextView) findViewById(R.id.reply_count);
        xkmListView = (CommentRefreshListView) findViewById(R.id.comment_list);
        xkmListView.setOpertType(3);
        replayAdapter = new NoticesReplayCommentsAdapter(PatientCommunicationDetailActivity.this);
        xkmListView.setAdapter(replayAdapter);
        // Choosing a reply makes it the target of the next send; the hint becomes userName + "@" +
        // the sender's name + ":", for example "Ann@Bob:".
        xkmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                replyCommentVo = replayAdapter.getDataSource().get(position);
                String hintTxt = userName + "@" + replyCommentVo.getFrom().name + ":";
                mCommentEditText.setHint(hintTxt);
            }
        });
        jiajiTv = (TextView) findViewById(R.id.jiaji);
        receiver_tv = (TextView) findViewById(R.id.receiver_tv);
        dept_name_tv = (TextView) findViewById(R.id.dept_name);
        receiver_tv.setOnClickListener(clicklisteners);
        // When the notice was not found, every view keeps its layout defaults and only the
        // listeners set above are active.
        if (mPatientInfoCommunication!=null) {
            if (mPatientInfoCommunication.patientinfoContent != null
                    && mPatientInfoCommunication.patientinfoContent.isJiaji()) {
                jiajiTv.setVisibility(View.VISIBLE);
            } else {
                jiajiTv.setVisibility(View.GONE);
            }
            noticeTitle.setText(mPatientInfoCommunication.title);
            String receiveName = "";
            int idx=0;
            // A missing content object or receivers list falls back to an empty list so the loop
            // below needs no null checks.
            List<MsgUserVo> receivers = mPatientInfoCommunication.patientinfoContent != null
                    && mPatientInfoCommunication.patientinfoContent.getReceivers() != null
                    ? mPatientInfoCommunication.patientinfoContent.getReceivers()
                    : Collections.<MsgUserVo>emptyList();
            // At most the first three receivers are read; a null receiver or name still counts
            // toward the three but adds no text.
            for (MsgUserVo receiver : receivers) {
                if (idx==3) {
                    break;
                }
                String name = "";
                if(receiver!=null && receiver.name!=null){
                    name = receiver.name + ",";
                }
                receiveName = receiveName + name;
                idx++;
            }
            // Drops the trailing comma, then adds "..." when more than three receivers exist: five
            // receivers A to E give "A,B,C...". If no name was collected the text is left
            // unchanged.
            if(receiveName.length()>0){
                receiveName = receiveName.substring(0, receiveName.length() - 1);
                if (receivers.size() > 3) {
                    receiver_tv.setText(receiveName+"...");
                } else {
                    receiver_tv.setText(receiveName);
                }
            }
            if (mPatientInfoCommunication.owner != null) {
                TextView headerName = (TextView) personHeaderIcon.findViewById(R.id.item_name_tv);
                CircleImageView headerImg = (CircleImageView) personHeaderIcon.findViewById(R.id.item_name_img);
                CommonUtil.inflatHeaderIcon(mPatientInfoCommunication.owner.icon, mPatientInfoCommunication.owner.name, headerName, headerImg, ImageLoaderManager.getInstance().getCurrentSDK(), PatientCommunicationDetailActivity.this, mPatientInfoCommunication.owner.type);
                personName.setText(mPatientInfoCommunication.owner.name);
            }
            createTime.setText(DateUtil.getDateString(mPatientInfoCommunication.updatetime, 3));
            noticesContent.setText(mPatientInfoCommunication.content);
            // The image grid lives in a ViewStub; making it visible inflates it, and only then can
            // the grid be found by id.
            if (mPatientInfoCommunication.imageItems != null) {
                msgImagesGvViewstub.setVisibility(View.VISIBLE);
                mImageGv = (WrapperGridView)findViewById(R.id.umeng_comm_msg_gridview);
                mImageGv.setBackgroundColor(Color.TRANSPARENT);
                mImageGv.setVisibility(View.VISIBLE);
                FeedImageAdapter gridviewAdapter = new FeedImageAdapter(PatientCommunicationDetailActivity.this);
                gridviewAdapter.addDatasOnly(mPatientInfoCommunication.imageItems);
                mImageGv.setAdapter(gridviewAdapter);
                mImageGv.updateColumns(3);
                // Tapping an image opens the shared image browser on the full image list, starting
                // at the tapped position.
                mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        mImageBrowser.setImageList(mPatientInfoCommunication.imageItems, pos);
                        mImageBrowser.show();
                    }
                });
            } else {
                msgImagesGvViewstub.setVisibility(View.GONE);
            }
            // An empty or missing list shows the "no replies" text; only a non-empty list shows
            // the count.
            List<ReplyCommentVo> replyCommentVos = mPatientInfoCommunication.replayComment;
            if (replyCommentVos != null && replyCommentVos.size() > 0) {
                replyCount.setText("回复(" + replyCommentVos.size() + ")");
            } else {
                replyCount.setText("暂无回复.");
            }
            if(replyCommentVos!=null){
                // Reverses the object's own list in place, so the order is also changed in the
                // data later forwarded by handleRightNavClick; postComment adds new replies at the
                // head of the adapter's list.
                Collections.reverse(replyCommentVos);
                replayAdapter.updateListViewData(replyCommentVos);
            }
            if (mPatientInfoCommunication.patientinfoContent != null) {
                dept_name_tv.setText(mPatientInfoCommunication.patientinfoContent.getDepartName());
            }
        }
    }

    /**
     * Binds the comment box, its back-key handling and the send button; mInputMgr is fetched last
     * but is only used inside the send click, after setup ends.
     */
    protected void initWidgets() {
        mCommentLayout = findViewById(R.id.umeng_comm_comment_edit_layout);
        mCommentLayout.setClickable(true);
        mCommentEditText = (CommentEditText) findViewById(R.id.umeng_comm_comment_edittext);
        //监听edittext返回按钮事件
        mCommentEditText.setEditTextBackListener(new CommentEditText.EditTextBackEventListener() {
            @Override
            public boolean onClickBack() {
                //认为用户主动隐藏键盘
                hideCommentLayout();
                return true;
            }
        });

        // An empty click listener on the edit text.
        mCommentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mInputConnection = new BaseInputConnection(mCommentEditText, true);
        mCommentSendView = findViewById(R.id.umeng_comm_comment_send_button);
        mCommentSendView.setClickable(true);
        // Only text that passes checkCommentData is sent; the window is switched to pan mode and
        // the keyboard hidden before the network call starts.
        mCommentSendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = mCommentEditText.getText().toString();
                if (checkCommentData(content)) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    mInputMgr.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                    postComment();
                }
            }
        });

        mCommentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    LogUtil.d(TAG, "--------------> onFocusChange");
                }
            }
        });

        // 获取InputMethodManager，隐藏软键盘
        mInputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void hideCommentLayout() {
        hideInputMethod(mCommentEditText);
    }

    /**
     * Rejects empty text and text longer than 150 characters, each with its own toast; anything
     * else is sendable.
     */
    private boolean checkCommentData(String commentContent) {
        if (TextUtils.isEmpty(commentContent)) {
            Toast.makeText(this, "请输入内容.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (commentContent.length() > 150) {
            Toast.makeText(this, "输入超140个字超度.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the typed text as a reply to the notice's sid and, on success, writes the reply into
     * the stored notice so the local store matches what is shown.
     */
    private void postComment() {
        // A notice that initData did not find in the local store has nothing to reply to.
        if (mPatientInfoCommunication == null) {
            ToastUtils.toast(this, "回复失败");
            return;
        }
        final SendCommonContent comment = new SendCommonContent();
        // The content field is set to a fixed string, while the typed text goes into message.
        comment.content = "content1";
        comment.from = userId;
        // With no reply selected, to stays unset and the reply goes to the notice itself.
        if (replyCommentVo != null) {
            comment.to = replyCommentVo.from.id;
        }
        if(mCommentEditText != null) {
            comment.message = mCommentEditText.getEditableText().toString();
        }
        comment.time = System.currentTimeMillis();
        LogUtil.d(TAG, "comment:-------------->" + JSONUtil.toJson(comment));
        LogUtil.d(TAG, "noticeId:-------------->" + mPatientInfoCommunication.sid);
        Call<NoticeResponseBaseVo> replyCall = getWebService().rePlayNotices(mPatientInfoCommunication.sid, comment);
        // The listener only handles the parsed response body; success is signalled by the response
        // message "1", anything else shows a failure toast.
        requestNetwork(replyCall, true, new NetResponseListener<NoticeResponseBaseVo>() {
            @Override
            public void onResponse(NoticeResponseBaseVo responseBody) {
                if("1".equals(responseBody.getResponseMsg())) {
                    //回复成功后将回复内容更新到本地
                    NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(PatientCommunicationDetailActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                    // The stored notice is read again here rather than reusing the object from
                    // initData, so the update applies to the current database row. Its content is
                    // JSON that is parsed, extended and written back.
                    NoticesPo noticesPo = xkmCommonDAO.queryItemById(mPatientInfoCommunication.sid);
                    MsgNotice msgNotice = JSONUtil.fromJson(noticesPo.getContent(),MsgNotice.class);
                    List<CommonContent> replayComments = msgNotice.getComments();
                    // The sender is built from this user's base-class profile fields, since the
                    // outgoing comment carries only the user id.
                    MsgUserVo msgUserVo = new MsgUserVo();
                    msgUserVo.id = userId;
                    msgUserVo.name = userName;
                    msgUserVo.phone = phone;
                    msgUserVo.icon = icon;
                    CommonContent newCommonContent = TranslateDBObjToVo.translateSendCommonContentToCommonContent(comment);
                    newCommonContent.from = msgUserVo;
                    if(replyCommentVo != null){
                        newCommonContent.to = replyCommentVo.from;
                    }
                    // A notice with no earlier comments gets a new list, so the first reply is not
                    // lost.
                    if(replayComments!=null){
                        replayComments.add(newCommonContent);
                    } else {
                        List<CommonContent> newReplayComments = new ArrayList<CommonContent>();
                        newReplayComments.add(newCommonContent);
                        msgNotice.setComments(newReplayComments);
                    }
                    noticesPo.setContent(JSONUtil.toJson(msgNotice));
                    xkmCommonDAO.update(noticesPo);
                    // Inserts the reply at the head of the on-screen list, then clears the input,
                    // hint and reply target so the next send goes to the notice again.
                    replayAdapter.addToFirst(TranslateDBObjToVo.fromCommonContentToReplayComment(newCommonContent));
                    //更新UI
                    ToastUtils.toast(PatientCommunicationDetailActivity.this, "回复成功");
                    //将输入框内容置空
                    mCommentEditText.setText("");
                    mCommentEditText.setHint("请输入回复内容");
                    //回复内容置空
                    replyCommentVo = null;
                    //更新回复条数
                    replyCount.setText("回复(" + replayAdapter.getDataSource().size() + ")");
                } else {
                    ToastUtils.toast(PatientCommunicationDetailActivity.this, "回复失败");
                }
            }

        });
    }

    /**
     * Loads the notice named by the "noticesId" extra; if it is absent, mPatientInfoCommunication
     * stays null and nothing is marked read.
     */
    private void initData() {
        String noticesId = getIntent().getStringExtra("noticesId");
        NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(PatientCommunicationDetailActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
        NoticesPo noticesPo = xkmCommonDAO.queryItemById(noticesId);
        if(noticesPo!=null){
            // Each flag change is written separately, so a notice that is unread and has new
            // comments is updated twice.
            if(!noticesPo.isRead()){
                noticesPo.setIsRead(true);
                xkmCommonDAO.update(noticesPo);
            }
            if(noticesPo.isHasNewComment()){
                noticesPo.setIsHasNewComment(false);
                xkmCommonDAO.update(noticesPo);
            }
            // Child notices are those whose parentMsgId is this notice's sid and whose userId
            // differs from the current user, newest first; unread ones are marked read.
            List<NoticesPo> childrenNoticePos = new Select().from(NoticesPo.class)
                    .where("parentMsgId = ? and userId != ?", noticesPo.getSid(), SharedPrefenceUtil.getString("userId", ""))
                    .orderBy("updatetime desc").execute();
            for (NoticesPo notifyNoticesPo : childrenNoticePos) {
                if(!notifyNoticesPo.isRead()){
                    notifyNoticesPo.setIsRead(true);
                    xkmCommonDAO.update(notifyNoticesPo);
                }
            }
            // The stored object is turned into JSON and back into the NoticesPVo view type before
            // being converted into the screen's object.
            String json = JSONUtil.toJson(noticesPo);
            NoticesPVo noticesPVo = JSONUtil.fromJson(json, NoticesPVo.class);
            mPatientInfoCommunication = TranslateDBObjToVo.fromNoticesPoToPCommunicationVo(noticesPVo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleRightNavClick() {
        // Forwards the whole view object built in initData, including its reply list as reordered
        // for display. The forward screen needs it, so a notice that was not found is not forwarded.
        if (mPatientInfoCommunication == null) {
            ToastUtils.toast(this, "初始化数据失败.");
            return;
        }
        // The forwarded object is passed as the "data" extra for the forward screen to read.
        Intent intent = new Intent(this, ForwardPatientInfosCommunicationsActivity.class);
        intent.putExtra("data", mPatientInfoCommunication);
        startActivity(intent);
    }
}
