/*
 * Syncs the department patient list for the current user into PatientModel rows, keyed by the
 * DEPT_PATIENTS timeline. On a 200 response with message "1", netCallActualAction stores the
 * server time in serverTime and hands the patients and department deletions to DBTask. DBTask
 * applies the deletions and saves in one transaction, stamping each row with the server time,
 * department, user and a bed order derived from the bed value. onPostExecute advances the timeline
 * only if the transaction succeeded with patients, then calls setResult unless the context is
 * finishing.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.Patient4Get;
import com.zensara.xkm.util.DisplayUtil;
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

public class NetPatientsManager extends BaseNetCallManager {
    public static final String CALL_TAG = "get_net_patients";

    /**
     * Written in onResponse before DBTask starts; the task reads it for each saved row and again
     * in onPostExecute for the timeline.
     */
    private long serverTime;

    public NetPatientsManager(Context context, DialogController dialogController, WebService webService) {
        super(context, dialogController, webService);
    }

    public NetPatientsManager(Context context, DialogController dialogController) {
        super(context, dialogController);
    }

    @Override
    protected void netCallActualAction() {
        TimelineManager timelineManager = getTimelineManager();
        long timeline = timelineManager.get(TimelineManager.LineType.DEPT_PATIENTS);

        String userId = getUserId();
        String departId = getDepartId();
        LogUtil.i(getTag(), userId + ", " + departId + ", " + timeline);
        // This endpoint takes the user id before the depart id, followed by the DEPT_PATIENTS
        // time.
        Call<PatientsRespVo> call = getWebService().getPatients(userId, departId, timeline);
        call.enqueue(new Callback<PatientsRespVo>() {
            @Override
            public void onResponse(Response<PatientsRespVo> response, Retrofit retrofit) {
                LogUtil.i(getTag(), response.code() + "code , message: " + response.message());
                if (response.code() == 200) {
                    PatientsRespVo patientsRespVo = response.body();
                    if (patientsRespVo.getResponseMsg().equals("1")) {
                        LogUtil.i(getTag(), "body: " + JSONUtil.toJson(patientsRespVo));
                        // Logs the database file path next to the body to help trace where rows
                        // are written.
                        LogUtil.i(getTag(), "database: " + ActiveAndroid.getDatabase().getPath());

                        serverTime = patientsRespVo.getTime();

                        LinkedList<Patient4Get> patients = patientsRespVo.getPatients();

                        DBTask dbTask = new DBTask();
                        // Patients go in slot 0 and department deletions in slot 1, matching the
                        // indexes in doInBackground.
                        dbTask.execute(new List[]{patients, patientsRespVo.getDepartdels()});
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
        /**
         * True only when the transaction was marked successful and at least one patient was saved.
         */
        private boolean advanceTimeline;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(List... params) {
            String departId = getDepartId();
            String userId = getUserId();
            try {
                List<Patient4Get> patients = params[0];
                List<String> dels = params[1];
                ActiveAndroid.beginTransaction();
                if (dels != null) {
                    for (String id : dels) {
                        // A deletion must match the patient, the department and the doctor
                        // together, so only this user's copy in this department is removed.
                        new Delete().from(PatientModel.class)
                                .where("patient_id = ? and depart_id = ? and doctor_id = ?", id, departId, userId)
                                .execute();
                    }
                }

                if (patients != null) {
                    for (Patient4Get p : patients) {
                        String json = JSONUtil.toJson(p);
                        LogUtil.i(getTag(), "json: " + json);
                        PatientModel patientModel = JSONUtil.fromJson(json, PatientModel.class);
                        patientModel.setServerTime(serverTime);
                        patientModel.setDepartId(departId);
                        patientModel.setDoctorId(userId);

                        // The bed order computed by DisplayUtil.getBedOrder is stored beside the
                        // bed value on the same row.
                        int bedOrder = DisplayUtil.getBedOrder(p.getBed());
                        patientModel.setBedOrder(bedOrder);
                        patientModel.save();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
                // The timeline moves only when patients are returned and saved. A response
                // carrying only deletions leaves it unchanged.
                advanceTimeline = patients != null && !patients.isEmpty();
            } catch (Exception e) {
                // An exception leaves advanceTimeline false; endTransaction then rolls back, and
                // onPostExecute still calls setResult.
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (advanceTimeline) {
                // The timeline is written before the context check, so the sync point is kept even
                // when setResult is skipped.
                getTimelineManager().put(serverTime, TimelineManager.LineType.DEPT_PATIENTS);
            }
            if (!checkContextFinishing()) {
                setResult(true, true);
            }
        }
    }
}
