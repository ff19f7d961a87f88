/*
 * Turns incoming push messages and stored notices into Android status-bar notifications, each
 * opening a screen chosen by message type. Two public prepareNotification overloads and
 * prepareNotificationforComment each pick an intent, a heading, a body and an id flag. They then
 * hand off to checkNotification, which drops empty headings or silenced messages and chooses the
 * platform or compat builder by SDK level. The flag doubles as the notification id, so a newer
 * message of the same kind replaces the one already shown. One shared instance holds the
 * application context and the system NotificationManager.
 */
package com.zensara.xkm.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.zensara.xkm.R;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.entity.Shortcut;
import com.zensara.xkm.ui.activity.ApproveNoticeActivity;
import com.zensara.xkm.ui.activity.ApproveNoticeDetailActivity;
import com.zensara.xkm.ui.activity.CertificationInfoActivity;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.DeptNoticeDetailActivity;
import com.zensara.xkm.ui.activity.ExpectRecordActivity;
import com.zensara.xkm.ui.activity.LoginNewActivity;
import com.zensara.xkm.ui.activity.NewPatientActivity;
import com.zensara.xkm.ui.activity.NotifyPatientDetailActivity;
import com.zensara.xkm.ui.activity.NurseJobPlanActivity;
import com.zensara.xkm.ui.activity.OvertimeManageActivity;
import com.zensara.xkm.ui.activity.PatientCommunicationDetailActivity;
import com.zensara.xkm.ui.activity.PatientInfoCommunicationActivity;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NCMessageVo;
import com.zensara.xkm.vo.NoticeCenterMsgVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;

import java.util.Random;

public class XkmNotificationManager {
	/**
	 * Created on the first getInstance call; the context passed by later callers is ignored.
	 */
	private static XkmNotificationManager instances;
	private Context mContext;
	/**
	 * Each flag is passed to NotificationManager.notify as the id, so at most one notification per
	 * flag is visible at a time; INFO_CHANGE uses the bare value 13 instead of a named constant.
	 */
	private static final int NOTIFICATION_DEPARTMENT_FLAG = 1;
	private static final int NOTIFICATION_APPROVE_FLAG = 2;
	private static final int NOTIFICATION_NOTIFY_PATIENT_FLAG = 3;
	private static final int NOTIFICATION_PATIENT_COMMNUNICATION_FLAG = 4;
	private static final int NOTIFICATION_SYSTEM_NOTICE_FLAG = 5;
	private static final int NOTIFICATION_VALSUC_NOTICE_FLAG = 6;
	private static final int NOTIFICATION_VALFAIL_NOTICE_FLAG = 7;
	private static final int NOTIFICATION_DPT_FRIND_NOTICE_FLAG = 8;

	private static final int NOTIFICATION_EXTRA_FLAG = 9;
	private static final int NOTIFICATION_EXTRA_APPROVE_FLAG = 10;
	private static final int NOTIFICATION_EXTRA_WORKPLAN_FLAG = 11;
	private static final int NOTIFICATION_EXTRA_WORKPLAN_CHANGE_FLAG = 12;

	/**
	 * Fetched once in the constructor from the application context and reused by both show
	 * methods.
	 */
	NotificationManager notificationManager;

	private XkmNotificationManager(Context mContext) {
		super();
		// Keeping the application context rather than the caller's lets the static instance
		// outlive any activity that first requested it.
		this.mContext = mContext.getApplicationContext();
		notificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static XkmNotificationManager getInstance(Context mContext) {
		if (instances == null) {
			instances = new XkmNotificationManager(mContext);
		}
		return instances;
	}

	/**
	 * Builds "sender + 回复: + message preview": the message is cut to its first 20 characters and
	 * "..." is always appended, so a 25-character message yields 20 characters plus "..." and a
	 * 5-character one yields all 5 plus "...". Null content gives "".
	 */
	public String getRePlayCommentTitle(CommonContent mContent) {
		String name = "";
		if (mContent != null) {
			MsgUserVo mVo = mContent.from;
			name = mVo.name;
			String title = mContent.message;
			if (title.length() > 20) {
				title = title.substring(0, 20);
			}
			title += "...";
			name = name + "回复:" + title;
		}
		return name;
	}

	public void prepareNotificationforComment(String title, String sid) {
		NoticesDao mDAO = (NoticesDao) XkmDAOFactory.getInstance(mContext).getFactory(
				CmnConstants.DaoType.NOTICE);
		// The notice must already be stored locally; an unknown sid produces no notification.
		NoticesPo mPo = mDAO.queryItemById(sid);
		if (mPo == null) {
			return;
		}
		Intent intent = null;
		if (mPo.getNtype().equals(NoticeType.APPROVE.toString())) {
			intent = new Intent(mContext, ApproveNoticeDetailActivity.class);
			intent.putExtra("noticesId", sid);
		} else if (mPo.getNtype().equals(NoticeType.DEPARTMENT.toString())) {
			intent = new Intent(mContext, DeptNoticeDetailActivity.class);
			intent.putExtra("noticesId", sid);
		} else if (mPo.getNtype().equals(NoticeType.PATIENT.toString())) {
			intent = new Intent(mContext, NotifyPatientDetailActivity.class);
			intent.putExtra("noticesId", sid);
		} else if (mPo.getNtype().equals(NoticeType.MEDICALNOTE.toString())) {
			intent = new Intent(mContext, PatientCommunicationDetailActivity.class);
			intent.putExtra("noticesId", sid);
		}
		// Notice types other than the four matched above leave the intent null, so nothing is
		// shown.
		if (intent == null) {
			return;
		}
		// The app name is the heading and the caller's title becomes the body; sharing the
		// system-notice id means it replaces any system notice currently shown.
		checkNotification("小科秘", title, intent, NOTIFICATION_SYSTEM_NOTICE_FLAG);
	}

	public void prepareNotification(NoticeCenterMsgVo mMsg) {
		NCMessageVo mVo = mMsg.getMessage();
		String title = "";
		int type = 0;
		Intent intent = null;
		String name = "";

		// Each branch sets the body (title), the heading (name), the target screen and the id; a
		// type matching no branch leaves name empty, which checkNotification treats as "show
		// nothing".
		if (mMsg.getType().equals(NoticeType.VALFAIL)) {
			title = mVo.getTitle();
			intent = new Intent(mContext, CertificationInfoActivity.class);
			// CertificationInfoActivity receives 0 for failure and 2 for success; VALFAIL uses the
			// message title as body while VALSUC uses its content.
			intent.putExtra("type", 0);
			type = NOTIFICATION_VALFAIL_NOTICE_FLAG;
			name = "科室认证失败";
		} else if (mMsg.getType().equals(NoticeType.VALSUC)) {
			title = mVo.getContent();
			intent = new Intent(mContext, CertificationInfoActivity.class);
			intent.putExtra("type", 2);
			type = NOTIFICATION_VALSUC_NOTICE_FLAG;
			name = "科室认证成功";
		} else if (mMsg.getType().equals(NoticeType.ADD_FRIEND)||mMsg.getType().equals(NoticeType.FRIEND)||mMsg.getType().equals(NoticeType.ATTATION_DOC)) {
			title = mVo.getTitle();
			intent = new Intent(mContext, NewPatientActivity.class);
			type = NOTIFICATION_SYSTEM_NOTICE_FLAG;
			name = "请求验证";

			//门诊加人时间线
			long time = mMsg.getTime();
			// A zero time is treated as absent and is not recorded on the timeline.
			if (time != 0) {
				TimelineManager mManager = TimelineManager.getInstance(mContext);
				mManager.put(time, TimelineManager.LineType.ADD_FRIEND);
			}

			// The broadcast is sent before checkNotification, so listeners hear about new friends
			// even when notifications are silenced.
			mContext.sendBroadcast(new Intent("xkm_action_new_patient_friend"));
		} else if (mMsg.getType().equals(NoticeType.EXTRA)) {
			title = mVo.getTitle();
			intent = new Intent(mContext, ExpectRecordActivity.class);
			intent.putExtra("type", 1);
			type = NOTIFICATION_EXTRA_FLAG;
			name = "记录加班";
		} else if (mMsg.getType().equals(NoticeType.EXTRA_APPROVE)) {
			title = mVo.getTitle();
			intent = new Intent(mContext, OvertimeManageActivity.class);
			type = NOTIFICATION_EXTRA_APPROVE_FLAG;
			name = "加班审核";
		} else if (mMsg.getType().equals(NoticeType.WORKPLAN)) {
			title = mVo.getTitle();
			intent = new Intent(mContext, NurseJobPlanActivity.class);
			if (title != null) {
				// Extracts the text between '[' and '~' and strips dots to pass as "monday": a
				// title "x[a.b~c]" gives start 2 and end 5, so "ab". Without '[' start is 0 and
				// the slice begins at the title's start; without '~' end is -1, below start, so no
				// extra is added.
				int start = title.indexOf("[") + 1;
				int end = title.indexOf("~");
				if (end >= start) {
					title = title.substring(start, end).replace(".", "");
					intent.putExtra("monday", title);
				}
			}
			// Restores the full title for the notification body after the slice above overwrote
			// it.
			title = mVo.getTitle();
			type = NOTIFICATION_EXTRA_WORKPLAN_FLAG;
			name = "排班";
		} else if (mMsg.getType().equals(NoticeType.WORKPLAN_CHANGE)) {
			title = mVo.getTitle();
			intent = new Intent(mContext, NurseJobPlanActivity.class);
			if (title != null) {
				int start = title.indexOf("[") + 1;
				int end = title.indexOf("~");
				// Same slice as the WORKPLAN branch; only the notification id differs, so a change
				// and a new plan can be shown side by side.
				if (end >= start) {
					title = title.substring(start, end).replace(".", "");
					intent.putExtra("monday", title);
				}
			}
			title = mVo.getTitle();
			type = NOTIFICATION_EXTRA_WORKPLAN_CHANGE_FLAG;
			name = "排班";
		}else if (mMsg.getType().equals(NoticeType.INFO_CHANGE)) {
			title = mVo.getContent();
			name = mVo.getTitle();
			// 13 is also what the show methods test to add FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, so
			// the login screen opens on a reset task.
			type = 13;
		    intent = new Intent(mContext, LoginNewActivity.class);
		}
		checkNotification(name, title, intent, type);
	}

	public void prepareNotification(MsgNotice mNotice) {
		// 判断是自己是否为自己发送的消息，如是 ，则取消通知；否则发送通知
		String userId = SharedPrefenceUtil.getString("userId", "");
		// Messages whose sender id equals the stored userId are dropped; with no stored id the
		// default "" is compared.
		if (mNotice != null && mNotice.getFrom() != null &&  userId.equals(mNotice.getFrom().id)) {
			return;
		}

		String title = "";
		String content = "";
		Intent intent = null;
		int type = NOTIFICATION_DEPARTMENT_FLAG;
		int unReadCount = 0;
		//查找消息数量
		for (int i = 0; i < Shortcut.shortCuts.length; i++) {
			int temp = CommonUtil.getUnReadMsgByShortCutName(Shortcut.shortCuts[i], mContext);
			unReadCount += temp;
		}
		if (unReadCount != 0) {
			content = "您有"+unReadCount+"条工作消息未读";
		}

		if (mNotice.getType().equals(NoticeType.DEPARTMENT)) {
			title = "有新的科室公告";
			DepartMentNoticesVo mVo = JSONUtil.fromJson(mNotice.getMessage(),
					DepartMentNoticesVo.class);
			mVo.setSid(mNotice.getId());
			int count = CommonUtil.getUnReadMsgByShortCutName("科室公告", mContext);
			// Exactly one unread notice opens its detail screen directly; zero or several open the
			// list filtered by department.
			if (count == 1) {
				intent = new Intent(mContext, DeptNoticeDetailActivity.class);
				intent.putExtra("noticesId", mVo.getSid());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(mContext, DeptNoticeActivity.class);
				if (mVo != null)
					intent.putExtra("departId", mVo.departId);
			}
			type = NOTIFICATION_DEPARTMENT_FLAG;
		} else if (mNotice.getType().equals(NoticeType.APPROVE)) {
			title = "有新的移动审批";
			DepartMentNoticesVo mVo = JSONUtil.fromJson(mNotice.getMessage(),
					DepartMentNoticesVo.class);
			mVo.setSid(mNotice.getId());
			int count = CommonUtil.getUnReadMsgByShortCutName("移动审批", mContext);
			if (count == 1) {
				intent = new Intent(mContext, ApproveNoticeDetailActivity.class);
				intent.putExtra("noticesId", mVo.getSid());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(mContext, ApproveNoticeActivity.class);
				if (mVo != null)
					intent.putExtra("departId", mVo.departId);
			}
			type = NOTIFICATION_APPROVE_FLAG;
		} else if (mNotice.getType().equals(NoticeType.MEDICALNOTE)) {
			title = "有新的病情互通";
			PatientInfoCommunicationNoticesVo mVo = JSONUtil
					.fromJson(mNotice.getMessage(),
							PatientInfoCommunicationNoticesVo.class);
			mVo.sid = mNotice.getId();
			mVo.departId = mNotice.getDepartId();
			int count = CommonUtil.getUnReadMsgByShortCutName("病情互通", mContext);
			if (count == 1) {
				intent = new Intent(mContext,
						PatientCommunicationDetailActivity.class);
				intent.putExtra("noticesId", mVo.sid);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				intent = new Intent(mContext,
						PatientInfoCommunicationActivity.class);
				if (mVo != null)
					intent.putExtra("departId", mVo.departId);
			}
			type = NOTIFICATION_PATIENT_COMMNUNICATION_FLAG;
		}

		// Types other than the three handled leave title empty, so checkNotification shows
		// nothing.
		checkNotification(title, content, intent, type);
	}

	/**
	 * An empty title means no notification. The silence-all message setting suppresses all of them. SDK
	 * 21 and later use the platform builder, and older versions use the compat builder.
	 */
	private void checkNotification(String title, String content, Intent mIntent, int type) {
		// Read with default false, so notifications are shown unless the silence-all setting has
		// been stored as true.
		boolean isSilence = SettingsManager.getInstance(mContext).getSharedPreferences()
				.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_ALL.getId(), false);
		if (!TextUtils.isEmpty(title)) {
			if (isSilence)
				return;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				showNotification2(mIntent, "您有新消息,请注意查收.", title, content, type);
			} else {
				showNotification(mIntent, "您有新消息,请注意查收.", title, content, type);
			}
		}
	}

	/**
	 * Shows a notification built with NotificationCompat (pre-Lollipop).
	 * 
	 * @param mIntent
	 * @param tickerText
	 * @param title
	 * @param msg
	 * @param type
	 */
	public void showNotification(Intent mIntent, String tickerText, String title, String msg, int type) {
		if (mIntent != null) {
			// setFlags replaces any flags set on the intent earlier, leaving only
			// FLAG_ACTIVITY_NEW_TASK, which launching from the application context requires.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (type == 13) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		// A random request code from 0 to 999 usually gives each notification its own
		// PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one;
		// two calls drawing the same code share one.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, new Random().nextInt(1000), mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification mNotification = new NotificationCompat.Builder(mContext).setAutoCancel(true)
				.setSmallIcon(R.drawable.notification_small_icon).setTicker(tickerText).setWhen(System.currentTimeMillis())
				.setContentText(msg).setContentTitle(title).setContentIntent(mPendingIntent).setNumber(1).build();

		// Using type as the id replaces an existing notification of the same type rather than
		// stacking a new one.
		notificationManager.notify(type, mNotification);
	}

	@TargetApi(21)
	public void showNotification2(Intent mIntent, String tickerText, String title, String msg, int type) {
		if (mIntent != null) {
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (type == 13) {
			mIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		LogUtil.i("notification", "android 5.0");
		Notification.Builder builder = new Notification.Builder(mContext);
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, new Random().nextInt(1000), mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(mPendingIntent);
		builder.setSmallIcon(R.drawable.notification_small_icon);
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		// DEFAULT_ALL enables the default sound, vibration and lights, which the compat path does
		// not request.
		builder.setDefaults(Notification.DEFAULT_ALL);
		builder.setTicker(tickerText);
		builder.setContentTitle(title);
		builder.setContentText(msg);
		// This second PendingIntent uses request code 0, so calls targeting the same activity
		// share it and FLAG_UPDATE_CURRENT gives it the latest call's extras.
		PendingIntent hangPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Passing true marks the full-screen intent as high priority, which on Lollipop and later
		// shows the notification as a heads-up banner.
		builder.setFullScreenIntent(hangPendingIntent, true);
		notificationManager.notify(type, builder.build());
	}
}
