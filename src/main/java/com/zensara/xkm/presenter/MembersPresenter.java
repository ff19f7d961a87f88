/*
 * Supplies the department's doctor list to a MembersCallBack. callTask asks NetMembersManager to
 * refresh, and each notification it sends starts a database read. The read can leave out the
 * current user and sorts by sort_order and name, with _order first unless orderIgnore is set.
 * Results go out with the tag "m", are never null, and are dropped when netMembersManager reports
 * its context as finishing.
 */
package com.zensara.xkm.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.listener.DialogController;

public class MembersPresenter implements OnNotifyCallListener {

    private NetMembersManager netMembersManager;
    private MembersCallBack membersCallBack;
    /*是否返回当前用户的信息*/
    private boolean showSelf = true;
    /**
     * When true, _order is dropped as the leading sort key, so rows sort only by sort_order and
     * then name.
     */
    private boolean orderIgnore;

    public MembersPresenter(Context context, boolean orderIgnore, DialogController dialogController) {
        this.orderIgnore = orderIgnore;
        netMembersManager = new NetMembersManager(context, dialogController);
        netMembersManager.setOnNotifyCallListener(this);
    }

    public void setShowSelf(boolean showSelf) {
        this.showSelf = showSelf;
    }

    public void setMembersCallBack(MembersCallBack membersCallBack) {
        this.membersCallBack = membersCallBack;
    }

    /**
     * This only starts the network action; the list arrives after the manager notifies and the
     * database read finishes.
     */
    public void callTask(boolean showDialog) {
        netMembersManager.callNetAction(showDialog);
    }

    @Override
    public void onNotifyCall(String tag) {
        DBTask dbTask = new DBTask();
        dbTask.execute();
    }

    /**
     * 从数据库获取医生列表数据
     */
    private class DBTask extends AsyncTask<Void, Void, List<DoctorModel>> {

        @Override
        protected List<DoctorModel> doInBackground(Void... params) {
            List<DoctorModel> doctorModelList;
            String departId = SharedPrefenceUtil.getString("departId", "");
            String userId = SharedPrefenceUtil.getString("userId", null);
            try {
                ActiveAndroid.beginTransaction();
                if (orderIgnore) {
                    if (showSelf) {
                        doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ?", departId)
                                .orderBy("sort_order asc, name asc").execute();
                    } else {
                        // Leaves out the row whose doctor_id equals the stored userId.
                        doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ? and doctor_id <> ?", departId, userId)
                                .orderBy("sort_order asc, name asc").execute();
                    }
                } else {
                    if (showSelf) {
                        doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ?", departId)
                                .orderBy("_order asc, sort_order asc, name asc").execute();
                    } else {
                        doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ? and doctor_id <> ?", departId, userId)
                                .orderBy("_order asc, sort_order asc, name asc").execute();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read returns null, which onPostExecute replaces with an empty list.
                return null;
            } finally {
                ActiveAndroid.endTransaction();
            }
            return doctorModelList;
        }

        @Override
        protected void onPostExecute(List<DoctorModel> doctorModels) {
            super.onPostExecute(doctorModels);
            // Delivery is skipped while checkContextFinishing() returns true.
            if (!netMembersManager.checkContextFinishing()) {
                if (membersCallBack != null) {
                    if (doctorModels == null) doctorModels = new ArrayList<>();
                    membersCallBack.onMembersCallBack("m", doctorModels);
                }
            }
        }
    }
}
