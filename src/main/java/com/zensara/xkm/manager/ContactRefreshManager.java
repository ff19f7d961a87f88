/*
 * Fetches contact details for a set of IM ids from the server and saves each returned contact into
 * the local contact database. A shared instance holds the web service and the application context.
 * One completion callback reports the parsed result, or null on any failure. Callers set the
 * callback, then call refreshContactInfo; the reply arrives asynchronously through Retrofit's
 * enqueue.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zensara.net.RestService;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.ContactDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.ContactsPo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.ContactItem;
import com.zensara.xkm.vo.ContactsVo;

import java.util.List;
import java.util.Set;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 *
 * 最近通信录，非好友通信录刷新Manager
 *
 */
public class ContactRefreshManager {

    private final String TAG = ContactRefreshManager.class.getSimpleName();
    private Context mContext;
    private WebService apiInstances;
    private static ContactRefreshManager instances;
    private XkmCommonDAO xkmCommonDao;
    /**
     * A single slot: setting a new callback replaces the old one for every later reply, including
     * replies still in flight.
     */
    private ContactRefreshManagerCallBack refreshContactsCallBack;

    public void setRefreshContactsCallBack(ContactRefreshManagerCallBack refreshContactsCallBack) {
        this.refreshContactsCallBack = refreshContactsCallBack;
    }

    private ContactRefreshManager(Context context) {
        apiInstances = RestService.getInstance().getCommonService(context, WebService.class);
        // The application context is kept rather than the caller's, so toasts and DAO access do
        // not depend on the caller staying alive.
        mContext = context.getApplicationContext();
        xkmCommonDao = XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.CONTACT);
    }

    /**
     * Created lazily on first call; later contexts are ignored, because the first one built the
     * service.
     */
    public static ContactRefreshManager getInstances(Context context) {
        if (instances == null) {
            instances = new ContactRefreshManager(context);
        }
        return instances;
    }

    /**
     * 最近通信录，非好友通信录头像刷新
     *
     * @param sets     imId 的集合
     * @param isFriend 通信录类型
     */
    public void refreshContactInfo(Set<String> sets, final int isFriend) {
        String imIdInfo = "";

        // An empty set returns before any request, and the callback is not called in this case.
        if (sets.size() == 0) return;   // empty data return

        // Ids are joined with a trailing comma in set iteration order: {"a","b"} becomes "a,b,".
        for (String aSet : sets) {
            imIdInfo += aSet + ",";
        }
        LogUtil.d(ContactRefreshManager.class.getSimpleName(), "刷新头像个数:" + sets.size());

        String departId = SharedPrefenceUtil.getString("departId", "");
        // With no department id, the literal text "null" is sent as the department parameter.
        if (TextUtils.isEmpty(departId)) departId = "null";

        Call<ContactsVo> call = apiInstances.getDetailInfoByImIds(departId, imIdInfo);
        call.enqueue(new Callback<ContactsVo>() {
            @Override
            public void onFailure(Throwable e) {
                //网络请求失败
                e.printStackTrace();
                LogUtil.i(TAG, "联系人更新失败.");
                // A network failure shows a long toast and reports null to the callback.
                Toast.makeText(mContext, "网络异常,联系人更新失败", Toast.LENGTH_LONG).show();
                if (refreshContactsCallBack != null)
                    refreshContactsCallBack.refreshComplete(null);
            }

            @Override
            public void onResponse(Response<ContactsVo> response, Retrofit retrofit) {
                LogUtil.i(TAG, "response isSuccess: " + response.isSuccess() +
                        ", 状态码: " + response.code() +
                        ", 详细信息: " + response.message() + "," + response.toString());
                // Only HTTP 200 is parsed; any other code logs the error body and reports null.
                if (200 == response.code()) {
                    LogUtil.i(TAG, "response dody: " + JSONUtil.toJson(response.body()));
                    ContactsVo contactsVo = response.body();
                    // A response message of "1" means success; any other value is shown in a toast
                    // and reported as null.
                    if (contactsVo.getResponseMsg().equals("1")) {
                        ContactDao contactDao = (ContactDao) XkmDAOFactory.getInstance(mContext).getFactory(CmnConstants.DaoType.CONTACT);
                        List<ContactItem> contactItems = contactsVo.getUsers();
                        for (ContactItem contactItem : contactItems) {
                            // Each returned user is converted with the isFriend flag given by the
                            // caller and written through create, one row per contact.
                            ContactsPo contactsPo = TranslateDBObjToVo.translateContactItemToContactsPo(contactItem, isFriend);
                            contactDao.create(contactsPo);
                        }
                        // The callback gets the whole response object only after all contacts have
                        // been written.
                        if (refreshContactsCallBack != null)
                            refreshContactsCallBack.refreshComplete(contactsVo);
                    } else {
                        ToastUtils.toast(mContext, "网络异常,同步通讯录失败:" + contactsVo.getResponseMsg());
                        if (refreshContactsCallBack != null)
                            refreshContactsCallBack.refreshComplete(null);
                    }
                } else {
                    LogUtil.i(TAG, "response errorBody: " + JSONUtil.toJson(response.errorBody()));
                    if (refreshContactsCallBack != null)
                        refreshContactsCallBack.refreshComplete(null);
                }
            }
        });
    }


    public interface ContactRefreshManagerCallBack {

        void refreshComplete(ContactsVo contactsVo);
    }
}
