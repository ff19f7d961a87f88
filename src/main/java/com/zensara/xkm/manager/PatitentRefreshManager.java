/*
 * Fetches the department's patients from the server, saves them to the local database, then
 * reports the saved list to one registered callback. The shared instance needs a context from
 * initContext before refreshPatitent runs. The request carries the stored DEPT_PATIENTS timeline
 * from TimelineManager, and a DBTask saves the reply on a background thread. The server time from
 * a non-empty reply is kept in a field, stamped on every saved row, and written back as the new
 * timeline only after the save returns patients. queryDataFromDB reads saved rows back
 * synchronously.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.net.RestService;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.fragment.MyPatientsFragment;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.PatientsRespVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 *
 * 刷新本科室所有患者的数据
 */
public class PatitentRefreshManager {

    private final String TAG = PatitentRefreshManager.class.getSimpleName();
    private WebService webService;
    private Context mContext;
    /**
     * userId and departId are read from shared preferences on the first refresh and cached once
     * non-null; they are sent with the request and stamped on every saved row.
     */
    private String userId;
    private String departId;
    private static PatitentRefreshManager instances;
    private PatitentRefreshManagerCallBack refreshPatientCallBack;
    private TimelineManager tm;
    /**
     * Time from the latest non-empty server reply. It is set in onResponse before the DBTask
     * starts, and that task reads it for each row and for the timeline update.
     */
    private long serverTime;
    private ObjectMapper objectMapper;

    private PatitentRefreshManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; it has no
     * context until initContext runs.
     */
    public static PatitentRefreshManager getInstances() {
        if (instances == null) {
            instances = new PatitentRefreshManager();
        }
        return instances;
    }


    /**
     * Keeps the application context rather than the one passed in, and returns the shared instance
     * so calls can be chained. This must run before any refresh, because the service lookup, the
     * network check and the timeline all use mContext.
     */
    public PatitentRefreshManager initContext(Context context) {
        mContext = context.getApplicationContext();
        tm = TimelineManager.getInstance(mContext);
        return instances;
    }


    /**
     * 刷新科室所有患者的数据
     */
    public void refreshPatitent() {
        getNetDatas();
    }

    private void getNetDatas() {
        if (webService == null)
            webService = RestService.getInstance().getCommonService(mContext, WebService.class);
        if (userId == null)
            userId = SharedPrefenceUtil.getString("userId", null);
        if (departId == null)
            departId = SharedPrefenceUtil.getString("departId", null);

        // With no network, no request is sent and the callback is not called, so a caller waiting
        // on it gets nothing.
        if (CommonUtil.checkNetEnable(mContext)) {
            final TimelineManager timelineManager = TimelineManager.getInstance(mContext);
            long timeline = timelineManager.get(TimelineManager.LineType.DEPT_PATIENTS);
            LogUtil.i(TAG, "timeline: " + timeline);
            Call<PatientsRespVo> call = webService.getPatients(userId, departId, timeline);

            call.enqueue(new Callback<PatientsRespVo>() {
                @Override
                public void onResponse(Response<PatientsRespVo> response, Retrofit retrofit) {

                    LogUtil.i(TAG, response.code() + "code , message: " + response.message());
                    if (response.code() == 200) {
                        LogUtil.i(TAG, "body:" + JSONUtil.toJson(response.body()));
                        final PatientsRespVo patients = response.body();

                        // Only a 200 reply whose responseMsg is "1" goes on to save. Every other
                        // outcome calls the callback with null.
                        if (patients.getResponseMsg().equals("1")) {
                            // The timeline only moves forward once a reply with patients has been
                            // saved, so an empty reply keeps the previous value for the next request.
                            if (patients.getPatients() != null && patients.getPatients().size() > 0) {
                                serverTime = patients.getTime();
                                LogUtil.i(TAG, "serverTime: " + serverTime);
                            }
                            // The list is passed even when null or empty. A null list makes the
                            // save loop throw inside the task, which then reports null. An empty
                            // list saves nothing and reports the empty list.
                            DBTask task = new DBTask();
                            task.execute("save_", patients.getPatients());
                        } else if (refreshPatientCallBack != null) {
                            refreshPatientCallBack.onResponse(null);
                        }
                    } else if (refreshPatientCallBack != null) {
                        refreshPatientCallBack.onResponse(null);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport or conversion failure also ends with a null callback.
                    LogUtil.i(TAG, throwable.getLocalizedMessage());
                    if (refreshPatientCallBack != null) {
                        refreshPatientCallBack.onResponse(null);
                    }
                }
            });
        }
    }


    public void setRefreshPatientCallBack(PatitentRefreshManagerCallBack refreshPatientCallBack) {
        this.refreshPatientCallBack = refreshPatientCallBack;
    }

    /**
     * 回调接口
     */
    public interface PatitentRefreshManagerCallBack {
        void onResponse(List<PatientInfo> response);
    }

    /**
     * 数据持久化
     */
    private class DBTask extends AsyncTask<Object, Void, List<PatientInfo>> {
        private boolean isOut;

        public DBTask(boolean b) {
            this.isOut = b;
        }

        public DBTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Runs off the main thread and saves all rows in one ActiveAndroid transaction, so any
         * exception rolls back the whole batch and returns null instead of the list. Each
         * PatientInfo becomes a PatientModel by writing it to JSON and reading that JSON back,
         * which copies fields with matching JSON names; the row is then stamped with serverTime,
         * departId and userId. An action other than "save_" saves nothing and returns the list as
         * given.
         */
        @Override
        protected List<PatientInfo> doInBackground(Object... params) {
            // The mapper is created once and kept in the outer field for later tasks.
            if (objectMapper == null)
                synchronized (MyPatientsFragment.class) {
                    objectMapper = new ObjectMapper();
                }

            String action = (String) params[0];

            List<PatientInfo> patientInfos;

            try {
                ActiveAndroid.beginTransaction();
                patientInfos = (List<PatientInfo>) params[1];

                if ("save_".equals(action)) {
                    for (PatientInfo p : patientInfos) {
                        String json = objectMapper.writeValueAsString(p);
                        if (!TextUtils.isEmpty(json)) {
                            LogUtil.i(TAG, json);
                        }
                        PatientModel patientModel = objectMapper.readValue(json, PatientModel.class);
                        patientModel.setServerTime(serverTime);
                        patientModel.setDepartId(departId);
                        patientModel.setDoctorId(userId);

                        patientModel.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                patientInfos = null;
            } finally {
                // endTransaction runs on every path; a batch is committed only if
                // setTransactionSuccessful was reached before it.
                ActiveAndroid.endTransaction();
            }

            return patientInfos;
        }

        @Override
        protected void onPostExecute(List<PatientInfo> datasource) {
            super.onPostExecute(datasource);

            if (datasource != null && datasource.size() > 0) {
                tm.put(serverTime, TimelineManager.LineType.DEPT_PATIENTS);
            }
            if (refreshPatientCallBack != null) {
                refreshPatientCallBack.onResponse(datasource);
            }
        }
    }

    /**
     * 从数据库里查询更新时间早于pageTime的患者，按更新时间倒序
     */
    public List<PatientInfo> queryDataFromDB(long pageTime) {

        // Returns rows whose updatetime is strictly below pageTime, newest first, and runs on the
        // caller's thread.
        List<PatientModel> dbPatientModel = new Select().
                from(PatientModel.class).where("updatetime < ?", pageTime).orderBy("updatetime desc").execute();

        ObjectMapper mapper = new ObjectMapper();
        List<PatientInfo> list = null;
        try {
            // The rows go through JSON to become PatientInfo objects. If that conversion fails the
            // method returns null; no matching rows gives an empty list.
            String json = mapper.writeValueAsString(dbPatientModel);
            list = mapper.readValue(json, new TypeReference<List<PatientInfo>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(PatitentRefreshManager.class.getSimpleName(), e.getMessage());
        }
        return list;
    }
}
