/*
 * Copies discharge time and bed from server outpatient records onto the local patient tables in
 * one ActiveAndroid transaction, then notifies a listener. For each record, the new values go to
 * every MyPatientModel row with that patient id in any department, and to every PatientModel row
 * with that patient id and the record's department id. The work runs in doInBackground, and
 * onPostExecute calls the listener on the main thread.
 */
package com.zensara.xkm.manager;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.OutPatient;
import com.zensara.xkm.listener.OnNotifyCallListener;

import java.lang.ref.SoftReference;
import java.util.List;

public class OutPatientTask extends AsyncTask<List<OutPatient>, Void, Void> {
    /**
     * Held through a soft reference, so the task does not keep the listener alive; if the listener
     * has been collected, the notification is skipped.
     */
    private SoftReference<OnNotifyCallListener> onNotifyCallListener;

    public void setOnNotifyCallListener(OnNotifyCallListener onNotifyCallListener) {
        this.onNotifyCallListener = new SoftReference<>(onNotifyCallListener);
    }

    @Override
    protected Void doInBackground(List<OutPatient>... params) {

        // Only the first list passed to execute is processed; a null list commits an empty
        // transaction.
        List<OutPatient> patients = params[0];

        try {
            ActiveAndroid.beginTransaction();

            if (patients != null) {
                for (OutPatient patient : patients) {
                    String patientId = patient.getId();
                    List<MyPatientModel> myPatientModel = new Select()
                            .from(MyPatientModel.class)
                            .where("patient_id = ?", patientId)
                            .execute();

                    List<PatientModel> patientModel = new Select()
                            .from(PatientModel.class)
                            .where("patient_id = ? and depart_id = ?", patientId, patient.getDepartId())
                            .execute();

                    long outtime = patient.getOuttime();
                    String bed = patient.getBed();
                    if (myPatientModel != null) {
                        for (MyPatientModel model : myPatientModel) {
                            model.setOuttime(outtime);
                            model.setBed(bed);

                            model.save();
                        }
                    }

                    if (patientModel != null) {
                        for (PatientModel model : patientModel) {
                            model.setOuttime(outtime);
                            model.setBed(bed);

                            model.save();
                        }
                    }
                }
            }

            // Without this call, endTransaction rolls back every save made so far; an exception
            // anywhere in the loop skips it.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (onNotifyCallListener != null) {
            OnNotifyCallListener notifyCall = onNotifyCallListener.get();
            if (notifyCall != null) {
                notifyCall.onNotifyCall(null);
            }
        }
    }
}
