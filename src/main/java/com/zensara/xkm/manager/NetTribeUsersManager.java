/*
 * Looks up a tribe's member list on the server, saves or updates each returned contact as a local
 * DoctorTempModel row, then reads back the local rows whose IM id is in that list, sorted using
 * each member's tribe role. The network call and the database work run in doInBackground, off the
 * main thread, and onPostExecute hands the list to the registered callback. A failed server step
 * does not stop the task: the local query still runs, so rows cached earlier are returned.
 */
package com.zensara.xkm.manager;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.zensara.xkm.db.model.DoctorTempModel;
import com.zensara.xkm.im.OnTribeUserCallBack;
import com.zensara.xkm.im.TrMembersComparator;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.ContactItem;
import com.zensara.xkm.vo.ContactsVo;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Response;

/**
 * 群成员管理类
 */
public class NetTribeUsersManager extends AsyncTask<Object, Void, List<DoctorTempModel>> {
    /**
     * Receives the result in onPostExecute, so it must be set before execute; if it is not set,
     * the result is dropped.
     */
    private OnTribeUserCallBack onTribeUserCallBack;

    public void setOnTribeUserCallBack(OnTribeUserCallBack onTribeUserCallBack) {
        this.onTribeUserCallBack = onTribeUserCallBack;
    }

    // 执行任务在子线程里面,不在主线程里面
    @Override
    protected List<DoctorTempModel> doInBackground(Object... params) {
        // Params are positional: WebService, member list, depart id String, tribe id as a boxed
        // Long and limit flag as a boxed Boolean. A wrong type throws ClassCastException here,
        // outside the try blocks.
        WebService webService = (WebService)params[0];

        List<WXTribeMember> members = (List<WXTribeMember>)params[1];
        int size = members == null ? 0 : members.size();

        String departId = (String)params[2];
        long tribeId = (long)params[3];
        boolean isNeedLimit = (boolean)params[4];

        LogUtil.i(getClass().getSimpleName(), String.format("departId: %s, limit: %b", departId, isNeedLimit));

        // Maps each member's user id to its tribe role; the comparator reads this map to order the
        // result.
        HashMap<String, Integer> roleMap = new HashMap<>(size);

        // Builds a comma-separated list of member user ids, e.g. members u1 and u2 give "u1,u2".
        // It is both the server query argument and the source of the local IN list, and it stays
        // empty for a null member list.
        StringBuffer sb = new StringBuffer();
        if (members != null) {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    sb.append(",");
                }

                WXTribeMember member = members.get(i);
                roleMap.put(member.getUserId(), member.getTribeRole());
                sb.append(member.getUserId());  // 这个是网络服务器查询
            }
        }

        // 从网络获取和IMid相对应的数据库字段
        Call<ContactsVo> call = webService.getDetailInfoByImIds(departId, sb.toString());

        // Stays null if the call throws IOException or the response has no body; the upsert is
        // then skipped, but the local query still runs.
        ContactsVo contactsVo = null;
        try {
            Response<ContactsVo> response = call.execute();
            contactsVo = response.body();


            LogUtil.i(getClass().getSimpleName(), String.format("code: %d, message: %s, response: %s",
                    response.code(), response.message(), contactsVo==null?"body is null":contactsVo.getResponseMsg()));
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<DoctorTempModel> doctorTempModels = null;
        try {
            // One transaction covers the upserts and the read. Any exception skips
            // setTransactionSuccessful, so endTransaction in finally rolls it back and the
            // callback gets null.
            ActiveAndroid.beginTransaction();

            if ((contactsVo != null)
                    && "1".equals(contactsVo.getResponseMsg())) {
                List<ContactItem> users = contactsVo.getUsers();
                if (users != null) {
                    LogUtil.i(getClass().getSimpleName(), "users: "+JSONUtil.toJson(users));

                    for (ContactItem contactItem : users) {
                        // Upsert keyed on user_id: an existing row is overwritten field by field,
                        // otherwise save inserts a new row.
                        DoctorTempModel model = new Select()
                                .from(DoctorTempModel.class)
                                .where("user_id = ?", contactItem.getId())
                                .executeSingle();

                        if (model == null) model = new DoctorTempModel();
                        model.setImid(contactItem.getImid());
                        model.setIcon(contactItem.getIcon());
                        model.setType(contactItem.getType());
                        model.setPhone(contactItem.getPhone());
                        model.setName(contactItem.getName());
                        model.setDepartId(departId);
                        model.setUserId(contactItem.getId());
                        model.setLogon(contactItem.isLogon());

                        model.save();
                    }
                }
            }

            // 单引号转义后拼成 SQL 的 in 列表
            String imIds = sb.toString().replace("'", "''").replaceAll(",", "','");
            // Continuing the example, "u1,u2" becomes ('u1','u2').
            imIds = "('"+imIds +"')";
            // With the flag set, at most 20 rows are read, and they are picked before sorting, so
            // only those rows get ordered.
            if (isNeedLimit) {
                doctorTempModels = new Select()
                        .from(DoctorTempModel.class)
                        .limit(20)
                        .where("im_id in "+imIds)
                        .execute();
            } else {
                doctorTempModels = new Select()
                        .from(DoctorTempModel.class)
                        .where("im_id in "+imIds)
                        .execute();
            }

            if (doctorTempModels != null) {
                TrMembersComparator comparator = new TrMembersComparator();
                comparator.setRoleMap(roleMap);
                Collections.sort(doctorTempModels, comparator);
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return doctorTempModels;
    }

    @Override
    protected void onPostExecute(List<DoctorTempModel> doctorTempModels) {
        super.onPostExecute(doctorTempModels);
        // Runs on the main thread; a null list means the database step threw.
        if (onTribeUserCallBack != null) onTribeUserCallBack.onTribeUserCallBack(doctorTempModels);
    }
}
