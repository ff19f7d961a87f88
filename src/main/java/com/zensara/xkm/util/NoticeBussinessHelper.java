/*
 * Keeps the confirmation ("sure") state of stored notices. A notice's content is stored as JSON:
 * updateSureInfo loads it by id, parses it into MsgNotice, replaces its sure part, serialises it
 * back, marks the notice read and saves it through the notice DAO. confirmSure marks the given
 * user as confirmed before calling updateSureInfo, and currentUserIsMakeSure reads that flag back.
 */
package com.zensara.xkm.util;

import android.content.Context;

import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.SureVo;

import java.util.List;

public class NoticeBussinessHelper {


	/**
	 * Replaces the notice's whole sure object with sureVo instead of merging it, and saving also
	 * sets the notice as read.
	 */
	public static void updateSureInfo(Context context, String noticeId, NoticeSureVo sureVo) {
		NoticesDao xkmCommonDAO = (NoticesDao) XkmDAOFactory.getInstance(context).getFactory(CmnConstants.DaoType.NOTICE);
		NoticesPo noticesPo = xkmCommonDAO.queryItemById(noticeId);

		MsgNotice msgNotice = JSONUtil.fromJson(noticesPo.getContent(),
				MsgNotice.class);
		msgNotice.setSure(sureVo);

		noticesPo.setContent(JSONUtil.toJson(msgNotice));
		if (!noticesPo.isRead()) {
			noticesPo.setIsRead(true);
		}
		xkmCommonDAO.update(noticesPo);
	}

	/**
	 * Flags the current user's entry in sure as confirmed, adding the user when the list lacks
	 * them, and saves sure to the stored notice.
	 */
	public static void confirmSure(Context context, String noticeId, NoticeSureVo sure, String userId,
			String phone, String icon, String userName, int type) {
		// Only the first entry whose id equals userId is flagged, and the method returns right
		// after saving, so later entries with the same id stay as they are.
		for (SureVo sv : sure.getSures()) {
			if (sv.getId().equals(userId)) {
				sv.setSure(true);
				updateSureInfo(context, noticeId, sure);
				return;
			}
		}
		SureVo sureVo = new SureVo();
		sureVo.setPhone(phone);
		sureVo.setIcon(icon);
		sureVo.setId(userId);
		sureVo.setName(userName);
		sureVo.setSure(true);
		sureVo.setType(type);
		sure.getSures().add(sureVo);
		updateSureInfo(context, noticeId, sure);
	}

	/**
	 * Returns the flag of the first entry whose id matches userId; a null sure, a null list or no
	 * match gives false.
	 */
	public static boolean currentUserIsMakeSure(String userId, NoticeSureVo sure) {
		if (sure != null) {
			List<SureVo> suerVos = sure.getSures();
			if (suerVos != null) {
				for (SureVo sv : suerVos) {
					if (sv.getId().equals(userId)) {
						return sv.isSure();
					}
				}
			}
		}
		return false;

	}

}
