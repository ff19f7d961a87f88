/*
 * Stores, queries and aggregates notice rows (NoticesPo) and builds the list shown by the notice
 * center. Most reads and writes run inside an ActiveAndroid transaction whose end sits in a
 * finally block, so early returns still close it. Three static type lists drive queryWorkNotice:
 * work types are summarised per department, system types yield one entry per row, and
 * comment-capable types yield one entry per parent notice that has replies. Rows written by the
 * current user, whose id is read from SharedPreferences under "userId", are filtered out of the
 * unread and summary queries. Changes made here broadcast the same two intents as the base class,
 * so receivers can refresh.
 */
package com.zensara.xkm.ui.db.dao.impl;

import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.db.po.XkmPo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import java.util.ArrayList;
import java.util.List;

public class NoticesDao extends XkmCommonDAO {
    public NoticesDao(){

    }

    //所有工作通知消息类型
    public static String[] workNoticeTypeArray = {
            "DEPARTMENT",
            "APPROVE",
            "MEDICALNOTE",
            "PATIENT",
            "EXTRA_APPROVE",
    };
    //包含评论功能的工作通知消息类型
    public static String[] workNoticeWithCommentTypeArray = {
            "APPROVE",
            "MEDICALNOTE",
            "PATIENT",
    };
    //所有系统通知消息类型
    public static String[] sysNoticeTypeArray = {
            "ACCESS",
            "WORKPLAN",
            "WORKPLAN_CHANGE",
            "EXTRA",
            "ASSIN_DIRECT_DOC",
            "ADDMEMBER",
            "MASTER_ADD_P",
            "INVITED_MEMBERS",
            "ATTATION_DOC",
            "FIRST_LOGIN_M",
            "FIRST_LOGIN_NM",
            "FIRST_LOGIN_WN",
            "FIRST_LOGIN_D",
            "VALFAIL",
            "VALSUC",
            "DOCTOR_CHANGE",
            "ADD_FRIEND",
            "TODAY_BOARD",
    };

    @Override
    public Object queryItemByKey(String key) {
        // The transaction is opened before the select and always ended in finally; if the
        // NullPointerException path returns early, setTransactionSuccessful is skipped and the
        // transaction rolls back, which loses nothing for a read.
        List<NoticesPo> posList = null;
        if (null == key){
            return null;
        }
        try {
            ActiveAndroid.beginTransaction();
            posList = new Select().from(NoticesPo.class).where("ntype=?", key).orderBy("updatetime desc").execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }finally {
            ActiveAndroid.endTransaction();
        }
        return posList;
    }

    @Override
    public XkmPo translateXkmPoFromOldOneToNew(XkmPo newOne, XkmPo oldOne) {
        // Both arguments must be NoticesPo. Only content, type, sid, status, department and user
        // are copied, so read state, opertType and updatetime of the stored row are kept when
        // create() merges an incoming notice.
        NoticesPo newItem = (NoticesPo) newOne;
        NoticesPo oldItem = (NoticesPo) oldOne;
        oldItem.setContent(newItem.getContent());
        oldItem.setNtype(newItem.getNtype());
        oldItem.setSid(newItem.getSid());
        oldItem.setStatus(newItem.getStatus());
        oldItem.setDepartId(newItem.getDepartId());
        oldItem.setUserId(newItem.getUserId());
        LogUtil.d(NoticesDao.class.getSimpleName(), "after modify --------------->" + "oldOne content :" + oldItem.content);
        return oldItem;
    }

    public void updateItemsStateByType(String noticeType){
        try {
            ActiveAndroid.beginTransaction();
            // Rows already set to opertType 3 are skipped, and each matched row is set to 3 below,
            // so calling this twice for the same type re-saves and re-broadcasts nothing the
            // second time.
            List<NoticesPo> noticesPoList = new Select().from(NoticesPo.class).where("ntype = ? and opertType <> ? ", noticeType, 3).orderBy("updatetime desc").execute();
            if (null != noticesPoList){
                for (NoticesPo noticesPo : noticesPoList) {
                    noticesPo.setIsRead(true);
                    noticesPo.setOpertType(3);
                    noticesPo.save();
                    // One package-restricted broadcast per changed row carries its JSON, followed
                    // by a local unread broadcast when the DAO factory instance exists, so N
                    // marked rows produce N of each.
                    Intent intent = new Intent("xkm.notice.receiver");
                    intent.setPackage(XKMApplication.getInstance().getPackageName());
                    intent.putExtra("content", JSONUtil.toJson(noticesPo));
                    XKMApplication.getInstance().sendBroadcast(intent);
                    if (null != XkmDAOFactory.getInstances()){
                        Intent unReadIntent = new Intent("UNREAD_SHOTCUT_BROADCAST_RECEIVER");
                        XkmDAOFactory.getInstances().getLocalBroadcastManager().sendBroadcast(unReadIntent);
                    }
                }
            }
            // Only NullPointerException is caught; any other exception still ends the transaction
            // in finally without success, so the saves made so far roll back and the exception
            // propagates.
            ActiveAndroid.setTransactionSuccessful();
        } catch (NullPointerException e){
            e.printStackTrace();
        }finally {
            ActiveAndroid.endTransaction();
        }
    }

    @Override
    public NoticesPo queryItemById(String id) {
        if (null == id){
            return null;
        }
        try {
            ActiveAndroid.beginTransaction();
            // The first row with this sid is returned, or null for none; the transaction is marked
            // successful before the return so finally commits it.
            List<NoticesPo> noticesPoList = new Select().from(NoticesPo.class).where("sid =?", id).execute();
            ActiveAndroid.setTransactionSuccessful();
            if (noticesPoList == null || noticesPoList.size() <= 0){
                return null;
            } else {
                return noticesPoList.get(0);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
        }finally {
            ActiveAndroid.endTransaction();
        }
        return null;
    }

    //查询消息集合
    public List<NoticesPo> queryUnReadNotice(String ntype){
        List<NoticesPo> result = null;
        try {
            ActiveAndroid.beginTransaction();
            // If no user id is stored, the empty default is compared instead, so only rows whose
            // userId equals the stored value are left out of the unread list.
            String userId = SharedPrefenceUtil.getString("userId", "");
            result = new Select().from(NoticesPo.class).where("ntype=? and isRead = 0 and userId != ?", ntype, userId).orderBy("updatetime desc").execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }finally {
            ActiveAndroid.endTransaction();
        }
        return result;
    }

    public int queryUnReadNoticeSize(String key) {
        // The count is the size of the full unread list, and 0 when the query failed and returned
        // null.
        List<NoticesPo> noticesPoList = queryUnReadNotice(key);
        return noticesPoList == null ? 0 : noticesPoList.size();
    }

    @Override
    public List<NoticesPo> queryNextPage(String key, long mUpdateTime, String selectDepartId) {
        List<NoticesPo> items = null;
        if (null == key){
            // Unlike the other lookups in this file, a null key or a failed query gives an empty
            // list, so callers can iterate without a null check.
            return new ArrayList<NoticesPo>();
        }
        try {
            ActiveAndroid.beginTransaction();
            // Cursor paging within one department: passing the updatetime of the last shown row,
            // say 5000, returns up to 10 older rows of this type in selectDepartId, newest first.
            items = new Select().from(NoticesPo.class).where("ntype= ? and updatetime < ? and departId=?", key, mUpdateTime,selectDepartId).orderBy("updatetime desc limit 10").execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (NullPointerException e){
            e.printStackTrace();
            return new ArrayList<NoticesPo>();
        }finally {
            ActiveAndroid.endTransaction();
        }
        return items;
    }

    //查询总通知
    public List<WorkNoticeCentersVo> queryWorkNotice(Context context){
        // The result is built in three passes, in this order: department work summaries, then
        // system notices, then comment threads.
        String userId = SharedPrefenceUtil.getString("userId", "");
        List<DepartVo> departVoList = SimpleCacheManager.getInstance(context).getUserDepartments(userId);
        List<WorkNoticeCentersVo> homeWorkNoticeCentersListItems;
        // With no cached departments the method returns at once, so system notices and comment
        // threads are not listed either.
        if (departVoList == null || departVoList.size() == 0){
            return new ArrayList<>();
        }
        homeWorkNoticeCentersListItems = new ArrayList<WorkNoticeCentersVo>();
        for (DepartVo departVo : departVoList) {
            if (departVo == null){
                continue;
            }
            // For each department and each work type at most one entry is added, built from the
            // newest row; for example 2 departments and 5 types give up to 10 entries, and
            // combinations with no rows add nothing.
            int length = workNoticeTypeArray.length;
            for (int i = 0; i < length; i++) {
                //先查询当前部门下某种消息类型的通知，是否有需要显示的结果集
                List<NoticesPo> noticesPoList = new Select().from(NoticesPo.class)
                        .where("ntype = ? and userId != ? and departId = ?",
                                workNoticeTypeArray[i], userId, String.valueOf(departVo.getId())).orderBy("updatetime desc").execute();
                if (null != noticesPoList && noticesPoList.size() > 0) {
                    //有需要显示的数据
                    NoticesPo noticesPo = noticesPoList.get(0);
                    // A JSON round trip turns the database row into the value object by matching
                    // field names, and that object is then mapped to a list entry.
                    NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(noticesPo), NoticesPVo.class);
                    WorkNoticeCentersVo workNoticeCentersVo = TranslateDBObjToVo.fromNoticesPoToWorkNoticeCentersVo(noticesPVo);
                    //需要查询该部门下该消息类型是否有未读消息，如果有则设置未读消息数量到实体中
                    List<NoticesPo> unReadNoticesPoList = new Select().from(NoticesPo.class)
                            .where("ntype = ? and userId != ? and departId = ? and isRead = 0",
                                    workNoticeTypeArray[i], userId, String.valueOf(departVo.getId())).orderBy("updatetime desc").execute();
                    // The unread count is only set when there are unread rows; otherwise the entry
                    // keeps whatever default the value object carries.
                    if (null != unReadNoticesPoList && unReadNoticesPoList.size() > 0){
                        workNoticeCentersVo.setUnReadCount(unReadNoticesPoList.size());
                    }
                    homeWorkNoticeCentersListItems.add(workNoticeCentersVo);
                }
            }
        }
        //查询所有的系统消息
        int length = sysNoticeTypeArray.length;
        for (int i = 0; i < length; i++) {
            // System notices are not grouped or filtered by department: every row not written by
            // the current user becomes its own entry.
            List<NoticesPo> noticesPoList = new Select().from(NoticesPo.class)
                    .where("ntype = ? and userId != ?", sysNoticeTypeArray[i], userId).orderBy("updatetime desc").execute();
            for (NoticesPo noticesPo : noticesPoList) {
                NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(noticesPo), NoticesPVo.class);
                WorkNoticeCentersVo workNoticeCentersVo = TranslateDBObjToVo.fromNoticesPoToWorkNoticeCentersVo(noticesPVo);
                workNoticeCentersVo.setIsRead(noticesPVo.isRead());
                // A system entry counts as one unread item when its row is unread and zero
                // otherwise, so the badge total is the number of unread system rows.
                if (!noticesPo.isRead()){
                    //表示系统消息未读
                    workNoticeCentersVo.setUnReadCount(1);
                } else {
                    workNoticeCentersVo.setUnReadCount(0);
                }
                homeWorkNoticeCentersListItems.add(workNoticeCentersVo);
            }
        }
        //查询有评论功能的消息类型
        for (int i = 0; i < workNoticeWithCommentTypeArray.length; i++) {
            // Parent notices of each comment-capable type are read for every user and department;
            // their replies are then found by parentMsgId, which holds the parent's sid.
            List<NoticesPo> noticesPoList = new Select().from(NoticesPo.class).where("ntype = \"" + workNoticeWithCommentTypeArray[i] + "\" ").orderBy("updatetime desc").execute();
            if (null == noticesPoList){
                continue;
            }
            for (NoticesPo noticesPo : noticesPoList) {
                if (noticesPo == null){
                    continue;
                }
                //有需要显示的数据
                //找出最新的一条评论
                List<NoticesPo> commentNoticesPoList = new Select().from(NoticesPo.class).
                        where("parentMsgId = ? and userId != ?", String.valueOf(noticesPo.getSid()), userId)
                        .orderBy("updatetime desc").execute();
                //找出该通知下的评论未读消息集合
                List<NoticesPo> commentunReadNoticesPoList = new Select().from(NoticesPo.class).
                        where("parentMsgId = ? and userId != ? and isRead = 0", String.valueOf(noticesPo.getSid()), userId)
                        .orderBy("updatetime desc").execute();
                // A parent with no replies from other users adds no entry, even though its
                // unread-reply query already ran.
                if (null == commentNoticesPoList || commentNoticesPoList.size() <= 0){
                    continue;
                }
                // Replies are sorted newest first, so index 0 is the latest reply, and the entry
                // shows it alongside the parent notice.
                NoticesPo commentNoticesPo = commentNoticesPoList.get(0);
                NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(commentNoticesPo), NoticesPVo.class);
                //除了要把评论数据转vo，还需要给vo添加该消息id的view
                WorkNoticeCentersVo workNoticeCentersVo = TranslateDBObjToVo.fromNoticesPoToCommentWorkNoticeCentersVo(noticesPVo,noticesPo);
                workNoticeCentersVo.setIsRead(noticesPVo.isRead());
                if (null != commentunReadNoticesPoList) {
                    // The count is the number of unread replies to this parent and may be 0.
                    workNoticeCentersVo.setUnReadCount(commentunReadNoticesPoList.size());
                }
                homeWorkNoticeCentersListItems.add(workNoticeCentersVo);
            }
        }
        return homeWorkNoticeCentersListItems;
    }

    /**
     * 删除当前页面下该部门所有需要的消息通知
     * @param selectNoticeType
     * @param selectDepartId
     */
    public void deleteAllNotice(String selectNoticeType,String selectDepartId) {
        // Removes every notice of this type in the department in one statement. Any exception is
        // printed and the transaction ends without success, so nothing is deleted; no broadcast is
        // sent, unlike deleteItem in the base class.
        try {
            ActiveAndroid.beginTransaction();
            new Delete().from(NoticesPo.class)
                    .where("ntype = ? and departId = ?",
                            selectNoticeType,selectDepartId).execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            ActiveAndroid.endTransaction();
        }
    }
}
