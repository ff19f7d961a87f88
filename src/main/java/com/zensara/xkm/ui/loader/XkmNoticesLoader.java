/*
 * Loads one page of notices in the background. It takes a notice type and time line from the
 * launching Bundle, queries the notice DAO for the stored department, and converts each row into a
 * DepartMentNoticesVo for the screen. Each row first passes through a JSON round trip into
 * NoticesPVo before translation. The Context-only constructor leaves both values unset, so the
 * defaults in loadInBackground apply.
 */
package com.zensara.xkm.ui.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 科内消息Loader
 */
public class XkmNoticesLoader extends AsyncTaskLoader<List<DepartMentNoticesVo>> {
    private String mNoticeType;
    private long updateTimeLine;
    private Context mContext;
    /**
     * The stored department, as the notice screens use it.
     */
    private String departId = SharedPrefenceUtil.getString("departId", "");
    public XkmNoticesLoader(Context context) {
        super(context);
        mContext = context;
    }

    public XkmNoticesLoader(Context context, Bundle bundle) {
        super(context);
        mContext = context;
        // Missing keys give null and 0, which loadInBackground treats as unset; the bundle itself
        // must not be null.
        mNoticeType = bundle.getString("NOTICE_TYPE");
        updateTimeLine = bundle.getLong("UPDATE_TIME_LINE");
    }

    @Override
    public List<DepartMentNoticesVo> loadInBackground() {
        XkmCommonDAO xkmCommonDAO = XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.NOTICE);
        // Queries the given notice type and time line, defaulting to the department type and the current time.
        String noticeType = mNoticeType != null ? mNoticeType : NoticeType.DEPARTMENT.toString();
        long timeLine = updateTimeLine != 0 ? updateTimeLine : System.currentTimeMillis();
        // departId was read when this loader was constructed, so a later change to the stored
        // department is not seen by this instance.
        List<NoticesPo> tmpList = xkmCommonDAO.queryNextPage(noticeType,timeLine,departId);
        List<DepartMentNoticesVo> departMentNoticesVoList = new ArrayList<DepartMentNoticesVo>();
        for (NoticesPo tmpPo :  tmpList) {
            // Serializing the Po and parsing the JSON as NoticesPVo copies fields across by
            // matching JSON names.
            NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(tmpPo),NoticesPVo.class);
            departMentNoticesVoList.add(TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(noticesPVo));
        }

        // An empty query result yields an empty list rather than null.
        return departMentNoticesVoList;
    }
}
