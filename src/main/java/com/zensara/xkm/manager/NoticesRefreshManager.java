/*
 * Pulls notice changes since a stored timeline point from the server, stores them locally and
 * reports the outcome. refreshNotices reads the user and department ids from shared preferences
 * and the last time for the given timeline type, then enqueues the request. On a 200 response with
 * a body, each notice is converted, marked read when needed and created through the notice DAO.
 * Ids listed in dels are deleted, and the timeline time moves forward only when asked. Both
 * registered callbacks then get the result, or null and failure in every other case.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zensara.net.RestService;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.NoticesResponse;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NoticesRefreshManager {

    private final String TAG = NoticesRefreshManager.class.getSimpleName();

    /**
     * Created lazily by the first getInstances call and kept afterwards, so later context
     * arguments are ignored. Its single slot per callback means a later setter replaces the
     * earlier listener for every caller.
     */
    private static NoticesRefreshManager instances;

    private Context mContext;

    private WebService apiInstances;

    private NoticesRefreshManagerCallBack refresnNoticeCallBack;

    private NCRreshNoticesCallBack ncRreshNoticesCallBack;

    private XkmCommonDAO xkmCommonDao;

    /**
     * Only the application context is kept, though the REST service is built from the context the
     * caller passed in.
     */
    private NoticesRefreshManager(Context context) {
        apiInstances =  RestService.getInstance().getCommonService(context, WebService.class);
        mContext = context.getApplicationContext();

        xkmCommonDao = XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.NOTICE);
    }

    public static NoticesRefreshManager getInstances(Context context) {
        if (instances == null) {
            instances = new NoticesRefreshManager(context);
        }
        return instances;
    }

    /**
     * 请求服务器拉取消息节点
     */
    public void refreshNotices(NoticeType type, final boolean isNeedUpdateTimeLine, final TimelineManager.LineType lineType) {
        String userId = SharedPrefenceUtil.getString("userId", "");
        String departId = SharedPrefenceUtil.getString("departId", "");
        // The server returns notices newer than this time, which TimelineManager keeps separately
        // for each line type.
        final long time = TimelineManager.getInstance(mContext).get(lineType);

        Call<NoticesResponse> call = apiInstances.getNoticesToDPAN(departId, userId, type, time);
        call.enqueue(new Callback<NoticesResponse>() {
            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                LogUtil.i(TAG, "无法连接服务器.");

                Toast.makeText(mContext, "无法连接服务器", Toast.LENGTH_LONG).show();

                // On failure both callbacks are notified: the refresh callback with null, and the
                // category callback with the line type's name.
                if (refresnNoticeCallBack != null) refresnNoticeCallBack.onResponse(null);

                if (ncRreshNoticesCallBack != null) ncRreshNoticesCallBack.failure(lineType.toString());
            }

            @Override
            public void onResponse(Response<NoticesResponse> response, Retrofit retrofit) {
                LogUtil.i(TAG, "response isSuccess: " + response.isSuccess() + ", 状态码: "
                        + response.code() + ", 详细信息: " + response.message() + "," + response.toString());
                if (200 == response.code()) {
                    LogUtil.i(TAG, "response dody: " + JSONUtil.toJson(response.body()));

                    NoticesResponse body = response.body();
                    if (body != null) {
                        List<MsgNotice> msgNoticeList = body.getNotices();
                        // Ends as the sid of the last notice in the list, or an empty string if
                        // the list is empty; it is passed to success.
                        String id = "";
                        for (int i = 0; i < msgNoticeList.size(); i++) {
                            MsgNotice msgNotice = msgNoticeList.get(i);

                            NoticesPo noticesPo = TranslateDBObjToVo.translateMsgNoticeToNoticesPo(msgNotice);
                            noticesPo.setSid(msgNotice.getId());
                            noticesPo.setDepartId(msgNotice.getDepartId());

                            // Notices whose userId equals the current user's id are stored as
                            // already read.
                            if ((noticesPo.getUserId() != null)
                                    && noticesPo.getUserId().equals(SharedPrefenceUtil.getString("userId", ""))) {
                                noticesPo.setIsRead(true);
                            }

                            // An APPROVE notice is round-tripped through JSON into a NoticesPVo
                            // and then converted to a DepartMentNoticesVo; if it already has at
                            // least one reply comment, it is stored as read.
                            if (noticesPo.getNtype().equals(NoticeType.APPROVE.toString()) ) {
                                NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(noticesPo), NoticesPVo.class);
                                DepartMentNoticesVo departMentNoticesVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(noticesPVo);
                                if (departMentNoticesVo.replayComment != null && departMentNoticesVo.replayComment.size() > 0) {
                                    noticesPo.setIsRead(true);
                                }
                            }


                            xkmCommonDao.create(noticesPo);

                            id = noticesPo.getSid();
                        }

                        List<String> dels = body.getDels();
                        if (dels != null) {
                            for (String noticeId : dels) {
                                // Deletions are looked up by id through the DAO, and ids with no
                                // local row are ignored.
                                NoticesPo noticesPo = (NoticesPo) xkmCommonDao.queryItemById(noticeId);
                                if (noticesPo != null) noticesPo.delete();
                            }
                        }

                        // When false, as for the push case logged below, the stored time is left
                        // unchanged, so the next timeline refresh still fetches from the old
                        // point.
                        if (isNeedUpdateTimeLine) {
                            Log.e(TAG, "<<<<<<<---------------更新时间线---------------------->>>>>>>  "
                                    + body.getTime());
                            TimelineManager.getInstance(mContext).put(body.getTime(), lineType);
                        } else if (!isNeedUpdateTimeLine) {
                            Log.e(TAG, "<<<<<<<---------------消息推送, 不更新时间线.");
                        }

                        if (ncRreshNoticesCallBack != null) ncRreshNoticesCallBack.success(lineType.toString(), id);

                        if (refresnNoticeCallBack != null) refresnNoticeCallBack.onResponse(response.body());
                    } else {
                        if (refresnNoticeCallBack != null) refresnNoticeCallBack.onResponse(null);
                        if (ncRreshNoticesCallBack != null) ncRreshNoticesCallBack.failure(lineType.toString());
                    }
                } else {    // 请求不成功的时候,发生异常,或者请求错误
                    // Every code other than 200 lands here, including other 2xx codes.
                    if (response.errorBody() != null) LogUtil.i(TAG, "response errorBody: "
                            + JSONUtil.toJson(response.errorBody()));

                    if (refresnNoticeCallBack != null) refresnNoticeCallBack.onResponse(null);
                    if (ncRreshNoticesCallBack != null) ncRreshNoticesCallBack.failure(lineType.toString());
                }
            }
        });
    }

    public void setRefresnNoticeCallBack(NoticesRefreshManagerCallBack refresnNoticeCallBack) {
        this.refresnNoticeCallBack = refresnNoticeCallBack;
    }

    public void setNcRreshNoticesCallBack(NCRreshNoticesCallBack ncRreshNoticesCallBack) {
        this.ncRreshNoticesCallBack = ncRreshNoticesCallBack;
    }

    public interface NoticesRefreshManagerCallBack {
        void onResponse(Object object);
    }

    /**
     * The category arguments carry the name of the TimelineManager.LineType that the refresh was
     * made for.
     */
    public interface NCRreshNoticesCallBack {
        /**
         *
         * @param category 时间线类型
         * @param id  最后一条保存的消息ID,没有消息时为空字符串
         */
        void success(String category, String id);

        void failure(String category);
    }
}
