/*
 * Shared base for the DAOs, doing an upsert keyed on sid. create() asks the subclass's
 * queryItemById for a stored row; if one exists, the subclass's translateXkmPoFromOldOneToNew
 * copies the new values onto it and the stored row is saved, otherwise the new object is inserted.
 * For notices, create and update then send a package-restricted "xkm.notice.receiver" broadcast
 * carrying the saved row as JSON, plus a local unread broadcast when the DAO factory instance
 * exists; deleteItem sends both for every type. Subclasses supply the queries and the field copy.
 */
package com.zensara.xkm.ui.db.dao.impl;

import android.content.Intent;
import android.util.Log;

import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.ui.db.dao.XkmDAO;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.db.po.XkmPo;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.vo.NoticeType;

/**
 * 数据库基本抽象方法
 *
 */
public abstract class XkmCommonDAO<T extends XkmPo> implements XkmDAO<T> {

    @Override
    public void create(XkmPo newXkmPo) {
    	//1.根据存进入的item的ID查找是否数据中存在此数据，若有做更新处理，若待更新的数据不存在
    	//做保存操作
        XkmPo dbNoticeXkmPo = queryItemById(newXkmPo.getSid());
        if (null != dbNoticeXkmPo){
            //表示dao中有数据做更新操作
            CommonUtil.setIsNewCreateItem(false);
            // The return value is ignored because the copy changes dbNoticeXkmPo in place, and
            // that stored row, with its existing database id, is what gets saved.
            translateXkmPoFromOldOneToNew(newXkmPo,dbNoticeXkmPo);
            dbNoticeXkmPo.save();
        } else {
            newXkmPo.save();
        }
        if (newXkmPo instanceof NoticesPo){
            Log.d(XkmCommonDAO.class.getSimpleName(),"发送数据更新广播");
            Intent intent = new Intent("xkm.notice.receiver");
            intent.setPackage(XKMApplication.getInstance().getPackageName());
            //将当前操作(新建或更新)保存的item传给广播接收者
            if (null != dbNoticeXkmPo){
                intent.putExtra("content", JSONUtil.toJson(dbNoticeXkmPo));
            } else {
                intent.putExtra("content", JSONUtil.toJson(newXkmPo));
            }
            XKMApplication.getInstance().sendBroadcast(intent);
            if (null != XkmDAOFactory.getInstances()){
                Intent unReadIntent = new Intent("UNREAD_SHOTCUT_BROADCAST_RECEIVER");
                XkmDAOFactory.getInstances().getLocalBroadcastManager().sendBroadcast(unReadIntent);
            }
        }
    }

	@Override
	public void update(XkmPo po) {
		// No lookup by sid happens here; the object is saved exactly as given, and non-notice
		// types are saved without any broadcast.
		po.save();
        if (po instanceof NoticesPo){
            Log.d(XkmCommonDAO.class.getSimpleName(), "发送数据更新广播");
            Intent intent = new Intent("xkm.notice.receiver");
            intent.setPackage(XKMApplication.getInstance().getPackageName());
            intent.putExtra("content", JSONUtil.toJson(po));
            XKMApplication.getInstance().sendBroadcast(intent);
            if (null != XkmDAOFactory.getInstances()){
                Intent unReadIntent = new Intent("UNREAD_SHOTCUT_BROADCAST_RECEIVER");
                XkmDAOFactory.getInstances().getLocalBroadcastManager().sendBroadcast(unReadIntent);
            }
        }
	}

	@Override
	public void updateItem(XkmPo po) {
		
	}

	@Override
	public void deleteItem(XkmPo po) {
        // The deleted object is still serialised afterwards, so receivers get its last field
        // values; the unread broadcast goes out before the notice broadcast.
        po.delete();
        if (null != XkmDAOFactory.getInstances()){
            Intent unReadIntent = new Intent("UNREAD_SHOTCUT_BROADCAST_RECEIVER");
            XkmDAOFactory.getInstances().getLocalBroadcastManager().sendBroadcast(unReadIntent);
        }
        Log.d(XkmCommonDAO.class.getSimpleName(),"发送数据更新广播");
        Intent intent = new Intent("xkm.notice.receiver");
        intent.setPackage(XKMApplication.getInstance().getPackageName());
        intent.putExtra("content",JSONUtil.toJson(po));
        XKMApplication.getInstance().sendBroadcast(intent);
	}

    /**
     * Maps the four work notice types to their display names; any other type gives "未知类型", and a
     * null type throws on equals.
     */
    private String getShortCutNameByNoticeType(String noticesType) {
        String noticeName = "未知类型";
        if (noticesType.equals(NoticeType.DEPARTMENT.toString())) {
            noticeName = "科室公告";
        } else if (noticesType.equals(NoticeType.APPROVE.toString())) {
            noticeName = "移动审批";
        } else if (noticesType.equals(NoticeType.PATIENT.toString())) {
            noticeName = "通知患者";
        } else if (noticesType.equals(NoticeType.MEDICALNOTE.toString())) {
            noticeName = "病情互通";
        }
        return noticeName;
    }
    
    //将新的element转化为已有的对象，返回类型须为子类
    public abstract XkmPo translateXkmPoFromOldOneToNew(XkmPo newOne, XkmPo oldOne);
}
