/*
 * Receives push messages from the Alibaba push SDK and dispatches each one on its title, which
 * carries a NoticeType name, while the content carries JSON. Depending on the type, the content is
 * stored as an unread notice row, written to preferences or SimpleCacheManager, announced by
 * broadcasts, or shown through XkmNotificationManager. Department, approval, medical-note and
 * patient messages are not stored directly: their timestamps are queued in waiteToObtainNoticeHm,
 * and startToWork asks NoticesRefreshManager to fetch them, with the callback clearing the
 * finished type and starting the next pass. onMessage must set mContext and xkmNotificationManager
 * first, because the handlers and the callback read these fields.
 */
package com.zensara.xkm.ui.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Update;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.entity.RegisterMessage;
import com.zensara.xkm.manager.NoticesRefreshManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.manager.XkmNotificationManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.CommonContent;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NCMessageVo;
import com.zensara.xkm.vo.NoticeCenterMsgVo;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.SureVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 *
 * 处理阿里推送的通知与消息
 *
 */
public class CustomMessageReceiver extends MessageReceiver {
    private static final String REC_TAG = "xkm_push_receiver";

    /**
     * Assigned only in onMessage, so it stays null until the first push message arrives; every
     * handler that shows a notification goes through it.
     */
    private XkmNotificationManager xkmNotificationManager;

    ///存放阿里推送过来用来获取服务器公告的消息（时间戳 -> 消息类型）
    private HashMap<Long, String> waiteToObtainNoticeHm = new HashMap<Long, String>();

    //当前msg 的时间戳
    private long current_msg_time;
    /**
     * Context of the latest callback; handlers without a context parameter, and the refresh
     * callback, use it to look up DAOs and managers.
     */
    private Context mContext;

    public CustomMessageReceiver() {

    }

    /**
     * Only logs the title, the summary and the extras as JSON; nothing is stored and the
     * notification manager is not touched.
     */
    @Override
    public void onNotification(Context context, String title, String summary,
                                  Map<String, String> extraMap) {
        mContext = context;
        if (extraMap != null) {
            LogUtil.d(REC_TAG, "@Get diy param 自定义消息 : " + JSONUtil.toJson(extraMap));
        } else {
            LogUtil.d(REC_TAG, "@收到通知" + " && 自定义消息为空");
        }
        LogUtil.d(REC_TAG, "收到一条推送通知 ： " + "title:" + title + ", summary:" + summary);

    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /**
     * Example: a title equal to NoticeType.VALSUC.toString() sends a certification broadcast with
     * type 2 and then stores the notice. A null title drops the message, and any non-null type not
     * matched below falls through to handleNoticesCenter.
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        mContext = context;
        // Refreshed before dispatch because the handlers and the refresh callback call
        // prepareNotification on this field.
        xkmNotificationManager = XkmNotificationManager.getInstance(context);
        LogUtil.d(REC_TAG, "收到一条推送消息 ： " + JSONUtil.toJson(cPushMessage));
        String type = cPushMessage.getTitle();
        // ACCESS is checked before the null test; after the permission update, the same content is
        // also saved as a notice.
        if (NoticeType.ACCESS.toString().equals(type)) {
            String content = cPushMessage.getContent();
            handleAccessMessage(context, content);
            handleNoticesCenter(content);
        } else if (type != null) {
            LogUtil.d(REC_TAG, "type: " + type);
            String content = cPushMessage.getContent();
            if (NoticeType.VALSUC.toString().equals(type)) {
                Intent intent = new Intent("xkm_action_certification_change");
                // Type 2 marks success on this action; putFailReason sends the same action with
                // type 1.
                intent.putExtra("type", 2);
                context.sendBroadcast(intent);
                handleNoticesCenter(content);
            } else if (NoticeType.VALFAIL.toString().equals(type)) {
                putFailReason(context, content);
                handleNoticesCenter(content);
            } else if (NoticeType.DEPARTMENT.toString().equals(type)
                    || NoticeType.APPROVE.toString().equals(type)
                    || NoticeType.MEDICALNOTE.toString().equals(type)
                    || NoticeType.PATIENT.toString().equals(type)) {
                // These four types are only queued by timestamp; the notices themselves are
                // fetched from the server later.
                handleMsgNotices(content, type);
            } else if (NoticeType.COMMENT_REPLY.toString().equals(type)) {
                handleNoticesComment(context, content);
            } else if (NoticeType.ADVERTISEMENT.toString().equals(type)) {
                // The broadcast is sent even when parsing fails, and then it carries no msg extra.
                Intent intent = new Intent("xkm_register_message_arrice");
                RegisterMessage msg = JSONUtil
                        .fromJson(content, RegisterMessage.class);
                if (msg != null) {
                    intent.putExtra("msg", msg);
                }
                context.sendBroadcast(intent);
            } else if (NoticeType.NEW_DEPT.toString().equals(type)) {
                SimpleCacheManager manager = SimpleCacheManager.getInstance(context);
                String uId = SharedPrefenceUtil.getString("userId", null);
                DepartVo vo = JSONUtil.fromJson(content, DepartVo.class);
                // Adds the pushed department to the cached department list of the user id stored
                // in preferences.
                manager.addUserDepartment(uId, vo);
            } else if (NoticeType.PATIENT_CONFIRM.toString().equals(type)) {
                handlePatientConfirmNotices(content);
            } else if (NoticeType.INFO_CHANGE.toString().equals(type)) {
                handleInfoChange(context, cPushMessage.getContent());
            } else {
                handleNoticesCenter(content);
            }

        }

    }

    /**
     * The content is JSON whose "message" field is itself a JSON string holding type and departId.
     * All parsing happens before any side effect, so a JSONException leaves everything unchanged.
     * After a successful parse, the shortcuts are cleared and the notification and broadcast are
     * always sent; the stored role type changes only for the current department.
     */
    private void handleInfoChange(Context context, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String content = json.getString("message");
            JSONObject obj = new JSONObject(content);
            int type = obj.getInt("type");
            String departId = obj.getString("departId");
            String current = SharedPrefenceUtil.getString("departId", "");
            //相同科室下修改的才是有效的
            if (current.equals(departId)) {
                SharedPrefenceUtil.putInt("type", type);
            }
            SimpleCacheManager manager = SimpleCacheManager.getInstance(context);
            String uId = SharedPrefenceUtil.getString("userId", null);
            manager.clearShortCuts(uId);
            NoticeCenterMsgVo noticeCenterMsgVo = new NoticeCenterMsgVo();
            NCMessageVo ncMessageVo = new NCMessageVo();
            String typeName = RoleType.getTypeName(type, 0);
            String contents = String.format("您的身份类型已被科室管理员修改成%s,请重新登录完善您的名片信息", typeName);
            ncMessageVo.setContent(contents);
            ncMessageVo.setTitle("身份变更");
            noticeCenterMsgVo.setMessage(ncMessageVo);
            // This notice is built locally and shown without being saved to the notices table.
            noticeCenterMsgVo.setType(NoticeType.INFO_CHANGE);
            xkmNotificationManager.prepareNotification(noticeCenterMsgVo);
            Intent intent = new Intent("xkm_action_user_info_change");
            intent.putExtra("depart", departId);
            intent.putExtra("type", type);
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply is tied to its parent notice through replyMsgId. If the parent is not in the local
     * notices table, the reply is logged and dropped. Otherwise the comment is stored through
     * CommonUtil, the whole push is kept as an unread row pointing to the parent, and a comment
     * notification is shown for the parent id.
     */
    private void handleNoticesComment(Context context, String content) {
        NoticeCenterMsgVo cM = JSONUtil.fromJson(content, NoticeCenterMsgVo.class);
        NCMessageVo ncMessageVo = cM.getMessage();
        String sId = ncMessageVo.getReplyMsgId();
        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(context).getFactory(CmnConstants.DaoType.NOTICE);
        NoticesPo motherNoticesPo = noticesDao.queryItemById(sId);
        if (motherNoticesPo == null) {
            LogUtil.d("MPS:MessageReceiver", "评论消息母体id:" + sId + ", 不存在,抛弃此消息");
        } else {
            CommonContent commonContent = JSONUtil.fromJson(ncMessageVo.getContent(), CommonContent.class);
            //存储评论
            CommonUtil.insertCommonComment(context, sId, commonContent);
            NoticesPo noticesPo = new NoticesPo();
            noticesPo.setContent(content);
            noticesPo.setNtype(cM.getType().toString());
            noticesPo.setIsRead(false);
            noticesPo.setStatus(1);
            noticesPo.setUpdatetime(System.currentTimeMillis());
            noticesPo.setSid(cM.getId());
            noticesPo.setUserId(cM.getFrom());
            noticesPo.setParentMsgId(ncMessageVo.getReplyMsgId());
            // A failed insert is only printed, so the comment notification below is still shown.
            try {
                noticesDao.create(noticesPo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            xkmNotificationManager.prepareNotificationforComment(cM.getMessage().getTitle(), sId);
        }

    }

    /**
     * 处理确认消息
     *
     * @param msgCenter
     */
    private void handlePatientConfirmNotices(String msgCenter) {
        // Stores a patient confirmation as a notice row linked to its parent notice by msgId. If
        // that parent row exists, its JSON content is also rewritten so that the patient counts as
        // confirmed. A message that does not parse is ignored.
        XkmCommonDAO dao = XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.NOTICE);
        NoticeCenterMsgVo cM = JSONUtil.fromJson(msgCenter, NoticeCenterMsgVo.class);
        if (cM != null) {
            NoticesPo po = new NoticesPo();
            po.setContent(msgCenter);
            po.setNtype(cM.getType().toString());
            po.setIsRead(false);
            po.setStatus(1);
            po.setUpdatetime(System.currentTimeMillis());
            po.setSid(cM.getId());
            po.setUserId(cM.getFrom());
            po.setDepartId(cM.getDepartId());
            if (cM != null) {
                NCMessageVo ncMessageVo = cM.getMessage();
                if (ncMessageVo != null) {
                    po.setParentMsgId(ncMessageVo.getMsgId());
                    //更新父公告中的确认状态
                    NoticesPo parentNoticePos = (NoticesPo) dao.queryItemById(ncMessageVo.getMsgId());
                    if (parentNoticePos != null) {
                        MsgNotice parentNotice = JSONUtil.fromJson(parentNoticePos.getContent(), MsgNotice.class);
                        NoticeSureVo sureVo = parentNotice.getSure();
                        List<SureVo> surevos = sureVo.getSures();
                        // Each entry whose id equals the pushed patientId is marked sure; the
                        // confirmed count then grows by one for this message.
                        for (SureVo sV : surevos) {
                            if (sV.getId().equals(ncMessageVo.getPatientId())) {
                                sV.setSure(true);
                            }
                        }
                        sureVo.setNum(sureVo.getNum() + 1);
                        // The confirmation state lives only in the serialized content, so it has
                        // to be written back as JSON before the update.
                        parentNoticePos.setContent(JSONUtil.toJson(parentNotice));
                        dao.update(parentNoticePos);
                    }
                }
            }
            // The confirmation row itself is inserted after the parent update; an insert failure
            // is only printed.
            try {
                dao.create(po);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This is the default path. The raw JSON is saved as an unread notice with status 1 and the
     * current time, and then a notification is shown. The notification appears even if the insert
     * threw. A parse result of null does nothing at all.
     */
    private void handleNoticesCenter(String msgCenter) {
        NoticeCenterMsgVo cM = JSONUtil.fromJson(msgCenter, NoticeCenterMsgVo.class);
        if (cM != null) {
            try {
                //存储消息
                NoticesPo po = new NoticesPo();
                po.setContent(msgCenter);
                po.setNtype(cM.getType().toString());
                po.setIsRead(false);
                po.setStatus(1);
                po.setUpdatetime(System.currentTimeMillis());
                po.setSid(cM.getId());
                po.setUserId(cM.getFrom());
                // If the push has no department, the current department from preferences is used,
                // or "" when none is stored.
                if (!TextUtils.isEmpty(cM.getDepartId())) {
                    po.setDepartId(cM.getDepartId());
                } else {
                    String departId = SharedPrefenceUtil.getString("departId", "");
                    po.setDepartId(departId);
                }
                XkmCommonDAO dao = XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.NOTICE);
                dao.create(po);
            } catch (Exception e) {
                e.printStackTrace();
            }

            xkmNotificationManager.prepareNotification(cM);
        }

    }

    /**
     * Only the "time" field is read. Example: {"time":1500} with type DEPARTMENT queues 1500 ->
     * DEPARTMENT. Because the map is keyed by time, a second message with the same time replaces
     * the earlier type.
     */
    private void handleMsgNotices(String data, String type) {

        if (data != null) {
            try {
                JSONObject o = new JSONObject(data);
                long stime = o.getLong("time");
                waiteToObtainNoticeHm.put(stime, type);
                startToWork();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * 开始工作
     */
    public synchronized void startToWork() {
        // Iterates over a copy of the keys, because obtainNoticeMsgFromServer removes entries
        // during the loop; iterating keySet directly would throw ConcurrentModificationException.
        synchronized (waiteToObtainNoticeHm) {
            Iterator<Long> iterator = new ArrayList<Long>(waiteToObtainNoticeHm.keySet()).iterator();
            if (iterator.hasNext()) {
                while (iterator.hasNext()) {
                    long kTime = iterator.next();
                    String nType = waiteToObtainNoticeHm.get(kTime);
                    obtainNoticeMsgFromServer(kTime, nType);
                    // current_msg_time was just set to kTime by the call above, so the log shows
                    // the timestamp being processed.
                    LogUtil.d("MPS:MessageReceiver", "同步消息类型:" + nType + ", 时间线：" + current_msg_time + "...");
                }
            } else {
                // This branch is reached when the success callback has drained the queue and calls
                // startToWork again.
                LogUtil.d("MPS:MessageReceiver", "消息同步结束.");
            }
        }
    }


    private void putLoginerValues(String content) {
        if (content == null) {
            LogUtil.i(REC_TAG, "null for content: " + content);
        } else {
            LogUtil.i(REC_TAG, "content: " + content);
            NoticeCenterMsgVo nc = JSONUtil.fromJson(
                    content, NoticeCenterMsgVo.class);
            NCMessageVo vo = nc.getMessage();
            LoginerInfoVo lVo = vo.getLogin();

            lVo.getDepart();


        }

    }

    ///存储认证失败的原因
    private void putFailReason(Context context, String content) {
        // The reason and the id are saved under per-user keys in one commit, before the broadcast
        // with type 1 is sent.
        LogUtil.i(REC_TAG, "content: " + content);
        NoticeCenterMsgVo nc = JSONUtil.fromJson(
                content, NoticeCenterMsgVo.class);
        NCMessageVo vo = nc.getMessage();
        String reason = vo.getContent();
        // Kept for CertificationInfoActivity: the reason, and the department (the message id) to certify.
        SimpleCacheManager cache = SimpleCacheManager.getInstance(context);
        String userId = SharedPrefenceUtil.getString("userId", null);
        cache.getSharePreferences().edit().putString(cache.getFailReasonKey(userId), reason)
                .putString(cache.getValidateKey(userId), vo.getId()).commit();
        Intent intent = new Intent();
        intent.setAction("xkm_action_certification_change");
        intent.putExtra("data", reason);
        intent.putExtra("vId", vo.getId());
        intent.putExtra("type", 1);
        context.sendBroadcast(intent);
        LogUtil.i(REC_TAG, "putFailReason: " + reason);
    }

    /**
     * 存储权限变更
     *
     * @param context
     * @param content
     */
    private void handleAccessMessage(Context context, String content) {
        // Applies a pushed access level for one department. The department is the one in the
        // message, or the current department from preferences. The level is written to the global
        // "access" preference and to that department in the cached list, then broadcast, and
        // finally applied to DoctorModel rows for that doctor and department. Empty or unparsable
        // content is ignored.
        if (!TextUtils.isEmpty(content)) {
            NoticeCenterMsgVo msgCenter = JSONUtil.fromJson(content,
                    NoticeCenterMsgVo.class);
            if (msgCenter != null) {
                NCMessageVo vo = msgCenter.getMessage();
                int access = vo.getAccess();

                // The global preference is overwritten whichever department the change belongs to.
                SharedPrefenceUtil.putInt("access",
                        access);
                Intent intent = new Intent();
                intent.setAction("xkm_access_change_broadcast");
                intent.putExtra("access", access);

                String departId = vo.getDepartId();

                if (departId == null) {
                    departId = SharedPrefenceUtil
                            .getString("departId",
                                    "");
                }


                ///更新用户Depratments 列表
                SimpleCacheManager manager = SimpleCacheManager.getInstance(context);
                String uId = SharedPrefenceUtil.getString("userId", null);
                List<DepartVo> list = manager.getUserDepartments(uId);
                if (list != null) {
                    for (DepartVo d : list) {
                        // Only the first department with a matching id is changed.
                        if (departId.equals(d.getId())) {
                            d.setAccess(access);
                            break;
                        }
                    }
                }
                // The list is written back whether or not a match was found.
                manager.putUserDepartments(uId, list);

                context.sendBroadcast(intent);
                try {
                    // endTransaction runs in finally, so the transaction is closed even when the
                    // update throws; only setTransactionSuccessful makes the change stick.
                    ActiveAndroid.beginTransaction();
                    // 更新doctor model
                    new Update(DoctorModel.class)
                            .set("access = ?", access)
                            .where("doctor_id = ? and depart_id=?", vo.getDoctorId(), departId).execute();

                    ActiveAndroid.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }
    }

    /**
     * 从服务器获取公告消息
     */
    public void obtainNoticeMsgFromServer(long time, String noticeType) {
        // Records the most recently requested timestamp; the success callback removes the
        // queued entries of the finished type.
        current_msg_time = time;
        // Each of the four types runs the same steps against its own timeline. Example: a queued
        // time of 1000 with a DEPARTMENT timeline of 1200 is removed without a request, while a
        // timeline of 900 starts a refresh. Types other than these four do nothing.
        if (noticeType.equals(NoticeType.DEPARTMENT.toString())) {
            long deptline = TimelineManager.getInstance(mContext).get(TimelineManager.LineType.DEPARTMENT);
            if (time < deptline) {
                waiteToObtainNoticeHm.remove(time);
            } else {
                // The callback is registered before each refresh, because success and failure both
                // unregister it.
                NoticesRefreshManager.getInstances(mContext).setNcRreshNoticesCallBack(ncRreshNoticesCallBack);
                NoticesRefreshManager.getInstances(mContext).refreshNotices(NoticeType.DEPARTMENT, true, TimelineManager.LineType.DEPARTMENT);
            }
        } else if (noticeType.equals(NoticeType.APPROVE.toString())) {
            long deptline = TimelineManager.getInstance(mContext).get(TimelineManager.LineType.APPROVE);
            if (time < deptline) {
                waiteToObtainNoticeHm.remove(time);
            } else {
                NoticesRefreshManager.getInstances(mContext).setNcRreshNoticesCallBack(ncRreshNoticesCallBack);
                NoticesRefreshManager.getInstances(mContext).refreshNotices(NoticeType.APPROVE, true, TimelineManager.LineType.APPROVE);
            }
        } else if (noticeType.equals(NoticeType.MEDICALNOTE.toString())) {
            long deptline = TimelineManager.getInstance(mContext).get(TimelineManager.LineType.MEDICALNOTE);
            if (time < deptline) {
                waiteToObtainNoticeHm.remove(time);
            } else {
                NoticesRefreshManager.getInstances(mContext).setNcRreshNoticesCallBack(ncRreshNoticesCallBack);
                NoticesRefreshManager.getInstances(mContext).refreshNotices(NoticeType.MEDICALNOTE, true, TimelineManager.LineType.MEDICALNOTE);
            }
        } else if (noticeType.equals(NoticeType.PATIENT.toString())) {
            long deptline = TimelineManager.getInstance(mContext).get(TimelineManager.LineType.PATIENT);
            if (time < deptline) {
                waiteToObtainNoticeHm.remove(time);
            } else {
                NoticesRefreshManager.getInstances(mContext).setNcRreshNoticesCallBack(ncRreshNoticesCallBack);
                NoticesRefreshManager.getInstances(mContext).refreshNotices(NoticeType.PATIENT, true, TimelineManager.LineType.PATIENT);
            }
        }

    }

    /**
     * On success, the callback unregisters itself and removes every queued entry of the finished
     * type. It then shows a notification for notice nId if one is given, and calls startToWork
     * again. This repeats until the queue is empty. On failure, the callback only unregisters, and
     * the entries stay queued until startToWork runs again.
     */
    NoticesRefreshManager.NCRreshNoticesCallBack ncRreshNoticesCallBack = new NoticesRefreshManager.NCRreshNoticesCallBack() {
        @Override
        public void success(String type, String nId) {
            NoticesRefreshManager.getInstances(mContext).setNcRreshNoticesCallBack(null);
            // Removes all keys mapped to this type, whatever their time. Example:
            // {1000:DEPARTMENT, 1100:DEPARTMENT, 1200:APPROVE} becomes {1200:APPROVE} after a
            // DEPARTMENT success.
            waiteToObtainNoticeHm.values().removeAll(Collections.singleton(type));

            //处理全局通知
            if (!TextUtils.isEmpty(nId)) {
                XkmCommonDAO dao = XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.NOTICE);
                NoticesPo po = (NoticesPo) dao.queryItemById(nId);
                // The row for nId is expected to be present locally, because the refresh reports
                // its id.
                MsgNotice msgNotice = JSONUtil.fromJson(po.getContent(), MsgNotice.class);
                xkmNotificationManager.prepareNotification(msgNotice);
            }
            startToWork();
        }

        @Override
        public void failure(String type) {
            NoticesRefreshManager.getInstances(mContext).setNcRreshNoticesCallBack(null);
        }
    };


}
