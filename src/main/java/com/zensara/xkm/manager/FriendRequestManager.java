/*
 * Sends friend or patient add requests and handles acceptance of an incoming friend request. A
 * network-only path hands the reply to the caller. The accept path shows a progress dialog, then
 * updates the stored notice. The notice is marked read and, on success, its JSON content is
 * flagged as handled. Context, dialog and service are set by a constructor and cleared by release.
 */
package com.zensara.xkm.manager;

import android.content.Context;

import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.NCMessageVo;
import com.zensara.xkm.vo.NoticeCenterMsgVo;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 好友请求Manager
 */
public class FriendRequestManager {

    private Context context;
    private WebService webService;
    private XkmProgressDialog progressDialog;

    public FriendRequestManager(Context context) {
        this.context = context;
        // The one-argument constructor builds its own dialog and the shared common service; the
        // three-argument one uses whatever it is given.
        progressDialog = new XkmProgressDialog(context, R.style.aligator_progressDialog);
        webService = RestService.getInstance().getCommonService(context, WebService.class);
    }

    public FriendRequestManager(Context context, XkmProgressDialog dialog, WebService webService) {
        this.context = context;
        this.progressDialog = dialog;
        this.webService = webService;
    }

    public XkmProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * After release, the callbacks check for null context and dialog, but a new call would use a
     * null service.
     */
    public void release() {
        progressDialog = null;
        context = null;
        webService = null;
    }
    /**
     * 请求添加好友或科室好友的申请
     * @param userId 对方的id
     * @param isDoctor 是否是医生
     * @param callback 请求回调
     */
    public void addFriend(String userId, final boolean isDoctor, final Callback<BaseVo> callback) {
        final FriendVo friendVo = new FriendVo();
        friendVo.setFriendId(userId);
        String loginId = SharedPrefenceUtil.getString("userId", null);
        friendVo.setId(loginId);
        Call<BaseVo> call = null;

        // Doctors are added as friends by user id alone; otherwise the request goes to the patient
        // endpoint and also carries the stored department id.
        if (isDoctor) {
            call = webService.addFriend(friendVo);
        } else {
            String departId = SharedPrefenceUtil.getString("departId", null);
            friendVo.setDepartId(departId);
            call = webService.addMyPatient(friendVo);
        }
        // The caller's callback receives the raw reply; this manager does not show or close any
        // dialog here.
        call.enqueue(callback);
    }

    /**
     * 同意朋友验证请求时
     * @param noticeId 当前通知的id
     */
    public void agreeFriendRequest(final String noticeId) {
        // Needs a dialog set by the constructor and not yet released.
        progressDialog.show();
        final FriendVo friendVo = new FriendVo();
        // An empty FriendVo is sent; the request is identified only by the notice id.
        Call<BaseVo> call = webService.agreeFriendRequest(friendVo, noticeId);
        call.enqueue(new Callback<BaseVo>() {
            @Override
            public void onResponse(Response<BaseVo> response, Retrofit retrofit) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(context).getFactory(CmnConstants.DaoType.NOTICE);
                NoticesPo noticesPo = noticesDao.queryItemById(noticeId);
                // The notice is marked read for any server reply, whether or not the request
                // succeeded.
                if (!noticesPo.isRead()) noticesPo.setIsRead(true);
                LogUtil.i("FriendRequestManager", "onResponse: " + response.code());
                BaseVo baseVo = response.body();
                // Success needs both HTTP 200 and a response message of "1".
                if (response.code() == 200 &&
                        baseVo.getResponseMsg().equals("1")) {
                    if (context != null) {
                        ToastUtils.toast(context, "添加成功...");
                    }
                    // The notice content is JSON; it is parsed, its message gets operate type 1,
                    // and it is written back as JSON into the same notice.
                    NoticeCenterMsgVo msgNotice = JSONUtil.fromJson(noticesPo.getContent(), NoticeCenterMsgVo.class);
                    NCMessageVo ncMessageVo = msgNotice.getMessage();
                    ncMessageVo.setOpertType(1);
                    noticesPo.setContent(JSONUtil.toJson(msgNotice));
                } else {
                    if (baseVo != null && context != null) {
                        ToastUtils.toast(context, baseVo.getResponseMsg());
                    }
                }
                // The update runs on both the success and rejection branches, so the read flag is
                // always saved; on network failure the notice is left untouched.
                noticesDao.update(noticesPo);
            }

            @Override
            public void onFailure(Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                LogUtil.i("FriendRequestManager", "onFailure: " + t.getLocalizedMessage());
                if (context != null) {
                    ToastUtils.toast(context, "添加失败...");
                }
            }
        });
    }
}
