/*
 * Syncs the current user's own patient list into MyPatientModel rows, keyed by the MY_PATIENTS
 * timeline. netCallActualAction sends the depart id, user id and timeline. On a 200 response with
 * message "1", it stores the server time in serverTime and passes the patients and deleted patient
 * ids to DBTask. DBTask deletes and saves inside one transaction on a background thread, stamping
 * each row with serverTime and the user id. The timeline is written from doInBackground right
 * after a successful transaction, and only when patients were returned.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.entity.Patient4Get;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.PatientsRespVo;

import java.util.LinkedList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.listener.DialogController;

public class NetMyPatientsManager extends BaseNetCallManager {
    public static final String CALL_TAG = "get_net_my_patients";

    /**
     * Written in onResponse before DBTask is executed and read by the task for every saved row and
     * for the timeline.
     */
    private long serverTime;

    public NetMyPatientsManager(Context context, DialogController dialogController, WebService webService) {
        super(context, dialogController, webService);
    }

    public NetMyPatientsManager(Context context, DialogController dialogController) {
        super(context, dialogController);
    }

    @Override
    protected void netCallActualAction() {
        final TimelineManager timelineManager = getTimelineManager();
        long timeline = timelineManager.get(TimelineManager.LineType.MY_PATIENTS);

        String userId = getUserId();
        LogUtil.i(getTag(), userId + ", " + timeline);
        String departId = getDepartId();
        Call<PatientsRespVo> call = getWebService().getMyPatients(departId, userId, timeline);
        call.enqueue(new Callback<PatientsRespVo>() {
            @Override
            public void onResponse(Response<PatientsRespVo> response, Retrofit retrofit) {
                LogUtil.i(getTag(), response.code() + "code , message: " + response.message());
                // A non-200 code, or a message other than "1", skips the database and calls
                // setResult, leaving the timeline unchanged.
                if (response.code() == 200) {
                    PatientsRespVo patientsRespVo = response.body();
                    if (patientsRespVo.getResponseMsg().equals("1")) {
                        LogUtil.i(getTag(), "patients: " + JSONUtil.toJson(patientsRespVo.getPatients()));

                        serverTime = patientsRespVo.getTime();

                        LogUtil.i(getTag(), "serverTime: " + serverTime);

                        LinkedList<Patient4Get> patients = patientsRespVo.getPatients();
                        // The timeline moves only when patients are returned, and DBTask moves it
                        // once they are saved. Deletions alone do not advance it.
                        DBTask dbTask = new DBTask();
                        // Patients go in slot 0 and deleted ids in slot 1, matching the indexes in
                        // doInBackground.
                        dbTask.execute(new List[]{patients, patientsRespVo.getMydels()});
                    } else {
                        setResult(true, true);
                    }
                } else {
                    setResult(true, true);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtil.i(getTag(), "onFailure: " + t.getLocalizedMessage());
                setResult(true, true);
            }
        });
    }

    @Override
    protected String getTag() {
        return CALL_TAG;
    }

    private class DBTask extends AsyncTask<List, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List... params) {
            // The user id scopes the deletions and is stored as the doctor id of every saved row,
            // so different users' lists share one table.
            String userId = getUserId();
            try {
                List<Patient4Get> patients = params[0];
                List<String> dels = params[1];

                ActiveAndroid.beginTransaction();
                if (dels != null) {
                    for (String id : dels) {
                        // A deletion must match both the patient id and the current doctor, so
                        // another doctor's copy of the same patient stays.
                        new Delete().from(MyPatientModel.class)
                                .where("patient_id=? and doctor_id = ?", id, userId)
                                .execute();
                    }
                }

                if (patients != null) {
                    for (Patient4Get p : patients) {
                        String json = JSONUtil.toJson(p);
                        MyPatientModel patientModel = JSONUtil.fromJson(json, MyPatientModel.class);
                        // Each row carries the response's server time and the current user as its
                        // doctor.
                        patientModel.setServerTime(serverTime);
                        patientModel.setDoctorId(userId);
                        patientModel.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                // On any exception the method returns at once. The finally block still ends the
                // transaction, which rolls back because it was never marked successful, and the
                // timeline write below is skipped.
                return null;
            } finally {
                ActiveAndroid.endTransaction();
            }
            // Runs on the background thread only after a committed transaction; an empty or null
            // patient list keeps the old time.
            if (params[0] != null && !params[0].isEmpty()) {
                getTimelineManager().put(serverTime, TimelineManager.LineType.MY_PATIENTS);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // setResult is called unless the context is finishing; the timeline was already
            // handled in doInBackground.
            if (!checkContextFinishing()) {
                setResult(true, true);
            }
        }
    }
}
