/*
 * Shows one forwarded patient-communication notice read from the local notice database and lets
 * the user reply to it. onCreate runs initData, which loads the row named by the "noticesId"
 * intent extra, clears its unread and new-comment flags and converts it into
 * mPatientInfoCommunication; initWidgets then wires the comment box and send button, and initViews
 * binds the header, images, receivers, forward history and reply list from that object. A sent
 * comment is checked, posted through the web service and, on success, appended both to the JSON
 * stored in the same database row and to the top of the reply list. Tapping a reply sets
 * replyCommentVo so the next post is addressed to that reply's sender.
 */
package com.zensara.xkm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.ForwardHistoryVo;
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

/**
 * Uses userId, userName, phone, icon, departId, rightNavTv, mImageBrowser, getWebService and
 * requestNetwork inherited from XkmBasicTemplateActivity2 without declaring them here.
 */
public class ForwardPatientCommunicationDetailActivity extends
		XkmBasicTemplateActivity2 {

	private static final String TAG = ForwardPatientCommunicationDetailActivity.class
			.getSimpleName();
	/**
	 * Built once in initData and then read by every binding, click handler and post; initViews
	 * skips all content binding when it is null.
	 */
	private PatientInfoCommunicationNoticesVo mPatientInfoCommunication;
	private NoticesReplayCommentsAdapter replayAdapter;
	private CommentRefreshListView xkmListView;
	private TextView noticeTitle; // 标题
	private TextView noticesContent; // 内容
	private TextView personName; // 姓名
	private TextView createTime; // 创建时间

	private WrapperGridView mImageGv;
	private TextView replyCount;
	private FrameLayout personHeaderIcon;
	private TextView jiajiTv;
	private ViewStub msgImagesGvViewstub;
	private RelativeLayout patientCommunicationDocRl;
	private TextView comeFromTv;
	private TextView sourceTime;

	/**
	 * 回复或纯粹的评论文本
	 */
	protected CommentEditText mCommentEditText;
	/**
	 * 评论UI
	 */
	protected View mCommentLayout;
	private View mCommentSendView;

	/**
	 * 输入法
	 */
	protected InputMethodManager mInputMgr;

	private LinearLayout forwardContentContainer;

	private TextView firstForwardContentTv;
	private TextView receiver_tv;
	private TextView dept_name;

	private BaseInputConnection mInputConnection = null;

	/**
	 * Reply the user is currently answering: set by tapping a row in the reply list, read by
	 * postComment to fill the recipient fields, and set back to null after a successful post so
	 * the next comment is a plain one.
	 */
	private ReplyCommentVo replyCommentVo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the three init calls matters: initData must fill mPatientInfoCommunication
		// before initViews reads it, and initWidgets looks up mCommentEditText, which the reply
		// list's item click later uses to set the hint.
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = true;
		setContentView(R.layout.activity_forward_patient_communication_detail);
		initData();
		initWidgets();
		initViews();
	}

	private void initViews() {
		setNavBarTitle("详情");
		// The right title-bar button is shown with a forward label; its clicks arrive in
		// handleRightNavClick.
		rightNavTv.setVisibility(View.VISIBLE);
		rightNavTv.setText("转发");
		rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
		noticeTitle = (TextView) findViewById(R.id.notice_title);
		personHeaderIcon = (FrameLayout) findViewById(R.id.person_icon_with_name);
		personName = (TextView) findViewById(R.id.person_name);
		createTime = (TextView) findViewById(R.id.create_time);
		noticesContent = (TextView) findViewById(R.id.notices_content);
		msgImagesGvViewstub = (ViewStub) findViewById(R.id.msg_images_gv_viewstub);
		patientCommunicationDocRl = (RelativeLayout) findViewById(R.id.patient_communication_doc_rl);
		patientCommunicationDocRl.setOnClickListener(clicklisteners);
		replyCount = (TextView) findViewById(R.id.reply_count);

		 xkmListView = (CommentRefreshListView) findViewById(R.id.comment_list);
		 xkmListView.setOpertType(3);
		// 外层listView设置适配器
		replayAdapter = new NoticesReplayCommentsAdapter(
				ForwardPatientCommunicationDetailActivity.this);
		xkmListView.setAdapter(replayAdapter);
		 xkmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		 @Override
		 public void onItemClick(AdapterView<?> adapterView, View view, int position,
		 long id) {
		 // 点击评论后回复该评论的发送者
		 replyCommentVo=replayAdapter.getDataSource().get(position);
		 mCommentEditText.setHint(userName+"@"+replyCommentVo.getFrom().name+":");
		 }
		 });

		jiajiTv = (TextView) findViewById(R.id.jiaji);
		receiver_tv = (TextView) findViewById(R.id.receiver_tv);
		receiver_tv.setOnClickListener(clicklisteners);
		forwardContentContainer = (LinearLayout) this
				.findViewById(R.id.forward_content_container);
		firstForwardContentTv = (TextView) findViewById(R.id.first_forward_content);
		comeFromTv = (TextView) findViewById(R.id.come_from);
		sourceTime = (TextView) findViewById(R.id.source_time);
		dept_name=(TextView) findViewById(R.id.dept_name);
		// With no loaded notice, every view keeps its layout defaults.
		if (mPatientInfoCommunication != null) {
			if (mPatientInfoCommunication.patientinfoContent != null
					&& mPatientInfoCommunication.patientinfoContent.isJiaji()) {
				jiajiTv.setVisibility(View.VISIBLE);
			} else {
				jiajiTv.setVisibility(View.GONE);
			}

			noticeTitle.setText(mPatientInfoCommunication.title);

			// 收件人，最多显示前三个
			String receivers = "";

			int i = 0;
			// A missing content object or receiver list is treated as an empty list, so the loop
			// runs zero times and receiver_tv keeps its layout text.
			List<MsgUserVo> receiverList = mPatientInfoCommunication.patientinfoContent != null
					&& mPatientInfoCommunication.patientinfoContent.getReceivers() != null
					? mPatientInfoCommunication.patientinfoContent.getReceivers()
					: Collections.<MsgUserVo> emptyList();
			for (MsgUserVo msgUserVo : receiverList) {
				if (i == 3) {
					break;
				}
				receivers = receivers + msgUserVo.name + ",";
				i++;
			}

			// Drops the trailing comma; skipped when no receiver was added.
			if (receivers.length() > 0) {
				receivers = receivers.substring(0, receivers.length() - 1);
				receiver_tv.setText(receivers);
			}

			// 创建者头像姓名
			if (mPatientInfoCommunication.owner != null) {
				TextView headerName = (TextView) personHeaderIcon
						.findViewById(R.id.item_name_tv);
				CircleImageView headerImg = (CircleImageView) personHeaderIcon
						.findViewById(R.id.item_name_img);
				CommonUtil.inflatHeaderIcon(mPatientInfoCommunication.owner.icon,
						mPatientInfoCommunication.owner.name, headerName,
						headerImg, ImageLoaderManager.getInstance()
								.getCurrentSDK(), ForwardPatientCommunicationDetailActivity.this,
						mPatientInfoCommunication.owner.type);

				personName.setText(mPatientInfoCommunication.owner.name);
			}
			createTime
					.setText(DateUtil.getDateString(
							mPatientInfoCommunication.updatetime,
							3));

			noticesContent.setText(mPatientInfoCommunication.content);

			// Only a null image list hides the grid; a non-null list, even an empty one, still
			// inflates it.
			if (mPatientInfoCommunication.imageItems != null) {

				// Making the ViewStub visible inflates its layout in its place, and only after
				// that can findViewById find the grid below.
				msgImagesGvViewstub.setVisibility(View.VISIBLE);
				mImageGv = (WrapperGridView) findViewById(R.id.umeng_comm_msg_gridview);
				mImageGv.setBackgroundColor(Color.TRANSPARENT);
				mImageGv.setVisibility(View.VISIBLE);
				FeedImageAdapter gridviewAdapter = new FeedImageAdapter(
						ForwardPatientCommunicationDetailActivity.this);
				gridviewAdapter
						.addDatasOnly(mPatientInfoCommunication.imageItems);
				mImageGv.setAdapter(gridviewAdapter);
				mImageGv.updateColumns(3);
				mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// The browser receives the whole image list plus the tapped index so it
						// opens on that picture.
						mImageBrowser.setImageList(
								mPatientInfoCommunication.imageItems, pos);
						mImageBrowser.show();
					}
				});
			} else {
				msgImagesGvViewstub.setVisibility(View.GONE);
			}

			List<ReplyCommentVo> comments = mPatientInfoCommunication.replayComment;
			// With three stored replies the label reads "回复(3)"; an empty or null list shows the
			// no-reply text instead.
			if (comments != null && comments.size() > 0) {
				replyCount.setText("回复(" + comments.size() + ")");

			} else {
				replyCount.setText("暂无回复.");
			}
			
			if(comments!=null){
				 // Reverses the object's own list in place, so the last stored reply is shown
				 // first; postComment keeps this order by adding new replies with addToFirst.
				 Collections.reverse(comments);
				 replayAdapter.updateListViewData(comments);
			}
			

			// Source doctor name and original send time come from the nested content and are left
			// unset when it is missing.
			if (mPatientInfoCommunication.patientinfoContent != null) {
				comeFromTv
						.setText(mPatientInfoCommunication.patientinfoContent
								.getDoctorName());
				sourceTime
						.setText(DateUtil
								.getDateString(
										mPatientInfoCommunication.patientinfoContent
												.getSendtime(),
										3));
			}

			inflatForwardHistoryViews();
			
			dept_name.setText(CommonUtil.getDeptNameByDeptId(this, departId));
			
			// The documents row is shown only when the nested content and its documents exist,
			// which is what lets the click handler read patientinfoContent without a null check.
			if (mPatientInfoCommunication.patientinfoContent != null
					&& mPatientInfoCommunication.patientinfoContent
							.getDocuments() != null) {
				patientCommunicationDocRl
						.setOnClickListener(clicklisteners);
				patientCommunicationDocRl
						.setVisibility(View.VISIBLE);
			} else {
				patientCommunicationDocRl
						.setVisibility(View.GONE);
			}
		}

	}
	

	
	/**
	 * Looks up the comment input views and attaches their listeners; mInputMgr is assigned last
	 * and is used only later, from the send click.
	 */
	protected void initWidgets() {
		mCommentLayout = findViewById(R.id.umeng_comm_comment_edit_layout);
		mCommentLayout.setClickable(true);

		mCommentEditText = (CommentEditText) findViewById(R.id.umeng_comm_comment_edittext);
		mCommentEditText
				.setEditTextBackListener(new CommentEditText.EditTextBackEventListener() {

					@Override
					public boolean onClickBack() {

						// Backing out of the input only hides the keyboard through
						// hideCommentLayout, and returning true reports the event as handled.
						ForwardPatientCommunicationDetailActivity.this
								.hideCommentLayout();
						return true;
					}
				});

		mCommentEditText.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {}
				});
		mInputConnection = new BaseInputConnection(mCommentEditText, true);

		mCommentSendView = findViewById(R.id.umeng_comm_comment_send_button);
		mCommentSendView.setClickable(true);
		mCommentSendView.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The text is checked first; the keyboard is hidden and the post started
						// only for valid text, and the box is not cleared until the server reports
						// success.
						String content = mCommentEditText.getText().toString();
						if (checkCommentData(content)) {
							getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							mInputMgr.hideSoftInputFromWindow(
									mCommentEditText.getWindowToken(), 0);
							postComment();
						}
					}
				});

		mCommentEditText
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							LogUtil.d(TAG,
									"--------------> onFocusChange");
						}
					}
				});
		mInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 隐藏评论编辑框
	 */
	protected void hideCommentLayout() {
		hideInputMethod(mCommentEditText);
 
	}
	
	/**
	 * 检查评论数据
	 * 
	 * @param content
	 */
	private boolean checkCommentData(String content) {
		boolean result = false;

		if (TextUtils.isEmpty(content)) {
			// 评论失败
			Toast.makeText(ForwardPatientCommunicationDetailActivity.this,
					"请输入内容.", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 140) {
			// 字数超过
			Toast.makeText(ForwardPatientCommunicationDetailActivity.this,
					"输入超140个字超度.", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Builds the request from the current user id, the text in the box and the current time in
	 * milliseconds, and when a reply is selected sets the recipient to that reply sender's id. The
	 * server answer carries only a status, so on success the locally stored notice is updated by
	 * hand and the new reply is inserted into the list.
	 */
	private void postComment() {

		SendCommonContent comment = new SendCommonContent();

		comment.content = "content1";
		comment.from = userId;
		if(replyCommentVo!=null){
			comment.to=replyCommentVo.from.id;
		}
		if (mCommentEditText != null) {
			comment.message = mCommentEditText.getEditableText().toString();

		}
		comment.time = System.currentTimeMillis();

		LogUtil.d(TAG, "comment:-------------->" + JSONUtil.toJson(comment));
		LogUtil.d(TAG, "noticeId:-------------->"
				+ mPatientInfoCommunication.sid);
		// The notice's sid identifies which notice the comment is posted under.
		Call<NoticeResponseBaseVo> repsonse = getWebService().rePlayNotices(
				mPatientInfoCommunication.sid, comment);
		requestNetwork(repsonse, true,
				new NetResponseListener<NoticeResponseBaseVo>() {
					@Override
					public void onResponse(NoticeResponseBaseVo body) {
						// {"responseMsg":"1"}
						if ("1".equals(body.getResponseMsg())) {
							// 回复成功存数据库
							NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory
									.getInstance(
											ForwardPatientCommunicationDetailActivity.this)
									.getFactory(CmnConstants.DaoType.NOTICE);
							// The row is read again from the database instead of using
							// mPatientInfoCommunication, so the new comment is added to the JSON
							// currently stored for this notice.
							NoticesPo noticesPo = xkmCommonDAO
									.queryItemById(mPatientInfoCommunication.sid);
							MsgNotice msgNotice = JSONUtil.fromJson(
									noticesPo.getContent(), MsgNotice.class);
							List<CommonContent> replayComments = msgNotice
									.getComments();
							// 当前用户作为评论发送者
							MsgUserVo msgUserVo = new MsgUserVo();
							msgUserVo.id = userId;
							msgUserVo.name = userName;
							msgUserVo.phone = phone;
							msgUserVo.icon = icon;
							CommonContent commonContent = TranslateDBObjToVo
									.translateSendCommonContentToCommonContent(comment);
							commonContent.from = msgUserVo;
							if(replyCommentVo!=null){
								commonContent.to=replyCommentVo.from;
							}
							
							
							// When the stored notice has no comment list, a new one is created and
							// set on msgNotice; otherwise the comment is added to the list
							// getComments returned, before the notice is serialized back.
							if (replayComments != null) {
								replayComments.add(commonContent);
							} else {
								replayComments = new ArrayList<CommonContent>();
								replayComments.add(commonContent);
								msgNotice.setComments(replayComments);
							}

							noticesPo.setContent(JSONUtil.toJson(msgNotice));
							xkmCommonDAO.update(noticesPo);
							
							// Inserted at the front to match the newest-first order that initViews
							// set up by reversing the list.
							replayAdapter.addToFirst(TranslateDBObjToVo
									.fromCommonContentToReplayComment(commonContent));
							ToastUtils.toast(ForwardPatientCommunicationDetailActivity.this,
									"发表评论成功.");
							mCommentEditText.setText("");
							mCommentEditText.setHint("请输入评论内容");
							// Clearing the target makes the next comment a plain one again, in
							// step with the reset hint.
							replyCommentVo=null;
							// The label now counts the adapter's rows, so with two earlier replies
							// it reads "共有3条评论消息".
							replyCount.setText("共有"+replayAdapter.getDataSource().size()+"条评论消息");
						} else {
							ToastUtils.toast(ForwardPatientCommunicationDetailActivity.this,
									"发表评论失败.");
						}

					}
				});

	}
	
	// 根据intent中的id从数据库中拿到数据
	private void initData() {
		// 拿到内容id
		String noticesId = getIntent().getStringExtra("noticesId");
		NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory
				.getInstance(ForwardPatientCommunicationDetailActivity.this)
				.getFactory(CmnConstants.DaoType.NOTICE);

		NoticesPo noticesPo = xkmCommonDAO.queryItemById(noticesId);
		if (!noticesPo.isRead()) {
			noticesPo.setIsRead(true);
			xkmCommonDAO.update(noticesPo);
		}
		// 清除新评论标记
		if (noticesPo.isHasNewComment()) {
			noticesPo.setIsHasNewComment(false);
			xkmCommonDAO.update(noticesPo);
		}

		// A JSON round trip copies the persistent object's fields into NoticesPVo by matching
		// field names before it is turned into the view object.
		NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(noticesPo),
				NoticesPVo.class);

		mPatientInfoCommunication = TranslateDBObjToVo
				.fromNoticesPoToPCommunicationVo(noticesPVo);
	}

	/**
	 * One listener shared by the documents row and the receiver text, dispatching on view id.
	 */
	View.OnClickListener clicklisteners = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.patient_communication_doc_rl:

				if (mPatientInfoCommunication != null) {
					Intent medicalDetail = new Intent(
							ForwardPatientCommunicationDetailActivity.this,
							PatientCommnunication_MedicalDetailActivity.class);
					// patientinfoContent is read without a check because this row only becomes
					// visible when it and its documents are present; the detail screen receives
					// the patient id, the documents and read-only mode.
					medicalDetail.putExtra("patientId",
							mPatientInfoCommunication.patientinfoContent
									.getPatient().getId());
					medicalDetail
							.putExtra(
									"data",
									mPatientInfoCommunication.patientinfoContent
											.getDocuments());
					medicalDetail.putExtra("isEditMode", false);
					startActivity(medicalDetail);
				}
				break;
			case R.id.receiver_tv:
				if (mPatientInfoCommunication.patientinfoContent == null) {
					ToastUtils.toast(ForwardPatientCommunicationDetailActivity.this, "暂无参与人");
				} else {
					// Passes the full receiver list, not just the three names shown, and shows a
					// toast when the content or the list is missing or empty.
					List<MsgUserVo> fromvoList = mPatientInfoCommunication.patientinfoContent
							.getReceivers();
					if (fromvoList != null && fromvoList.size() != 0) {
						Intent invitedIntent = new Intent(
								ForwardPatientCommunicationDetailActivity.this,
								PCInvitedMembersListActivity.class);
						invitedIntent.putExtra("data",
								(Serializable) fromvoList);
						invitedIntent.putExtra("from", "doctor");
						startActivity(invitedIntent);
					} else {
						ToastUtils
								.toast(ForwardPatientCommunicationDetailActivity.this, "暂无参与人");
					}
				}
				break;

			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

	// 点击右侧的按钮
	@Override
	protected void handleRightNavClick() {
		// Hands the whole loaded notice object to the forward screen as the "data" extra.
		Intent startForwardPatientCommunication = new Intent(
				ForwardPatientCommunicationDetailActivity.this,
				ForwardPatientInfosCommunicationsActivity.class);
		startForwardPatientCommunication.putExtra("data",
				mPatientInfoCommunication);
		startActivity(startForwardPatientCommunication);
	};

	/**
	 * Renders forward history in reverse index order: the last entry fills the fixed
	 * firstForwardContentTv, and each earlier entry becomes a new card appended below it. With
	 * entries h0, h1, h2 the text view shows h2 and the cards follow as h1 then h0. The container
	 * is hidden when the history is missing or empty.
	 */
	private void inflatForwardHistoryViews() {
		if (mPatientInfoCommunication.patientinfoContent != null
				&& mPatientInfoCommunication.patientinfoContent.forwardHistorys != null
				&& mPatientInfoCommunication.patientinfoContent.forwardHistorys
						.size() > 0) {
			forwardContentContainer.setVisibility(View.VISIBLE);
			LayoutParams layoutParams;
			for (int i = mPatientInfoCommunication.patientinfoContent.forwardHistorys
					.size() - 1; i >= 0; i--) {
				ForwardHistoryVo forwardHistoryVo = mPatientInfoCommunication.patientinfoContent.forwardHistorys
						.get(i);

				if (i == mPatientInfoCommunication.patientinfoContent.forwardHistorys
						.size() - 1) {
					firstForwardContentTv.setText(forwardHistoryVo
							.getForwardContent());
				} else {
					layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// Sizes are in dp and converted to pixels with DisplayUtil.dip2px so the
					// spacing scales with screen density.
					layoutParams.setMargins(0,
							DisplayUtil.dip2px(this, 7), 0, 0);
					RelativeLayout contianerRl = new RelativeLayout(this);
					contianerRl.setLayoutParams(layoutParams);
					contianerRl.setBackgroundResource(R.drawable.zhuanfa_bg);
					contianerRl.setPadding(DisplayUtil.dip2px(this, 5),
							DisplayUtil.dip2px(this, 5),
							DisplayUtil.dip2px(this, 5),
							DisplayUtil.dip2px(this, 5));

					RelativeLayout.LayoutParams forwardNameLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					forwardNameLayoutParams.setMargins(
							DisplayUtil.dip2px(this, 10),
							DisplayUtil.dip2px(this, 10), 0, 0);
					TextView forwardNameTv = new TextView(this);
					forwardNameTv
							.setText(forwardHistoryVo.getForwardPersonName());
					forwardNameTv.setTextSize(15);
					// The name view needs an id so the time and content views can be placed with
					// RIGHT_OF and BELOW; reusing one id in every card works because those rules
					// resolve among the children of each card's own RelativeLayout.
					forwardNameTv.setId(R.id.forward_name_id);
					forwardNameTv.setLayoutParams(forwardNameLayoutParams);
					contianerRl.addView(forwardNameTv);

					RelativeLayout.LayoutParams forwardTimeLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					forwardTimeLayoutParams.setMargins(
							DisplayUtil.dip2px(this, 10),
							DisplayUtil.dip2px(this, 10), 0, 0);
					forwardTimeLayoutParams.addRule(RelativeLayout.RIGHT_OF,
							forwardNameTv.getId());

					TextView forwardTimeTv = new TextView(this);
					forwardTimeTv.setText(DateUtil.getDateString(
							forwardHistoryVo.getForwardTime(),
							3));
					forwardTimeTv.setTextSize(15);
					forwardTimeTv.setTextColor(getResources().getColor(
							R.color.introduce_text));
					forwardTimeTv.setLayoutParams(forwardTimeLayoutParams);
					contianerRl.addView(forwardTimeTv);

					RelativeLayout.LayoutParams forwardContentLayoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					forwardContentLayoutParams.setMargins(
							DisplayUtil.dip2px(this, 10),
							DisplayUtil.dip2px(this, 10), 0, 0);
					forwardContentLayoutParams.addRule(
							RelativeLayout.BELOW, forwardNameTv.getId());
					TextView forwardContentTv = new TextView(this);
					forwardContentTv
							.setText(forwardHistoryVo.getForwardContent());
					forwardContentTv.setTextSize(15);
					forwardContentTv.setTextColor(getResources().getColor(
							R.color.introduce_text));
					forwardContentTv.setLayoutParams(forwardContentLayoutParams);
					contianerRl.addView(forwardContentTv);
					contianerRl.requestLayout();
					forwardContentContainer.addView(contianerRl);

				}

			}
			forwardContentContainer.requestLayout();

		} else {
			forwardContentContainer.setVisibility(View.GONE);
		}
	}
}
