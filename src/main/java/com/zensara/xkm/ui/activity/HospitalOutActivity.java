/*
 * Lets the user pick in-hospital patients to discharge today or tomorrow and submits the choice to
 * the server. On each resume `callNetAction(false)` runs and the loading dialog opens. When the
 * manager calls back through `onNotifyCall`, a `DBTask` reads the matching local `PatientModel`
 * rows into the adapter and closes the dialog. The adapter holds the tab mode and the checked
 * rows. On commit, the request is built from the adapter's today and tomorrow id lists plus the
 * stored department. A successful response runs `OutPatientTask` on the returned patients, then
 * broadcasts a change and returns to the main screen.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientsOutAdapter;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetPatientsManager;
import com.zensara.xkm.manager.OutPatientTask;
import com.zensara.xkm.presenter.OnItemChoosedListener;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.OutPatientVo;
import com.zensara.xkm.vo.PatientsOutVo;

import java.util.List;

import retrofit.Call;

public class HospitalOutActivity extends XkmBasicTemplateActivity implements View.OnClickListener, OnNotifyCallListener, OnItemChoosedListener<PatientModel> {

    protected static final String TAG = HospitalOutActivity.class.getSimpleName();

    private ListView listView;
    private RadioGroup rgTabs;
    private PatientsOutAdapter outAdapter;

    /**
     * Created in `onCreate` with this activity as its notify listener, and released and nulled in
     * `onDestroy`, so it must not be used after destroy.
     */
    private NetPatientsManager patientsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_out);
        initViews();
        patientsManager = new NetPatientsManager(this, this, getWebService());
        // Registering this activity is what routes the manager's completion to `onNotifyCall`, and
        // so to the local reload in `DBTask`.
        patientsManager.setOnNotifyCallListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Nulling `outAdapter` here is what the null check in `DBTask.onPostExecute` relies on
        // when a reload finishes after destroy.
        rgTabs = null;
        listView = null;
        outAdapter = null;
        // `release()` is called before the field is nulled, because after that no reference
        // remains to release it through.
        patientsManager.release();
        patientsManager = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This runs on every resume, so the list is reloaded after returning from another screen.
        // The dialog shown here is dismissed only by `DBTask.onPostExecute`.
        patientsManager.callNetAction(false);
        showLoadingDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        rgTabs = (RadioGroup) findViewById(R.id.rg_tabs);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only `radio0` selects today; any other checked id puts the adapter in tomorrow
                // mode.
                boolean isToday = (checkedId == R.id.radio0);
                // The listener reads the `outAdapter` field when a check changes, so it uses the
                // adapter assigned below.
                outAdapter.updateTodayOrNot(isToday);
            }
        });
        outAdapter = new PatientsOutAdapter(this);
        listView.setAdapter(outAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked state is kept by the adapter per position, and is later read back
                // through `getTodays` and `getTomorrows`.
                outAdapter.updateItemCheckedState(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_commit:
                List<String> today = outAdapter.getTodays();
                List<String> tomorrow = outAdapter.getTomorrows();
                // Either list may be empty on its own; the request is stopped only when both are,
                // for example zero ticked today and zero tomorrow.
                if (today.isEmpty() && tomorrow.isEmpty()) {
                    ToastUtils.toast(this, "您还未选中任何患者...");
                    return;
                }
                PatientsOutVo ps = new PatientsOutVo();
                ps.setToday(today);
                ps.setTomorrow(tomorrow);

                // The default here is null, so a missing or empty department id both stop the
                // request with a hint.
                String departId = SharedPrefenceUtil.getString("departId", null);
                if (TextUtils.isEmpty(departId)) {
                    ToastUtils.toast(this, R.string.hint_user_no_department);
                    return;
                }
                ps.setDepartId(departId);

                Call<OutPatientVo> call = getWebService().outHospital(ps);
                LogUtil.i(TAG, JSONUtil.toJson(ps));
                requestNetwork(call, true, new NetResponseListener<OutPatientVo>() {
                    @Override
                    public void onResponse(OutPatientVo body) {
                        // Only the response message "1" counts as success; any other value shows
                        // the failure toast and leaves the selection as it is.
                        if ("1".equals(body.getResponseMsg())) {
                            // Clears the ListView's own choice state, which is separate from the
                            // checked state the adapter keeps.
                            listView.clearChoices();
                            // Navigation waits for the task's notify callback rather than
                            // following `execute` directly.
                            OutPatientTask task = new OutPatientTask();
                            task.setOnNotifyCallListener(new OnNotifyCallListener() {
                                @Override
                                public void onNotifyCall(String tag) {
                                    ToastUtils.toast(HospitalOutActivity.this, "办理出院成功...");
                                    // The broadcast action and its tag extra let receivers
                                    // listening for department patient changes refresh their data.
                                    Intent contentIntent = new Intent("xkm.content.change.receiver");
                                    contentIntent.putExtra("tag", "xkm_department_patients_change");
                                    sendBroadcast(contentIntent);

                                    Intent intent = new Intent(HospitalOutActivity.this, XkmMainActivity.class);
                                    intent.putExtra("show", true);
                                    intent.putExtra("type", 3);
                                    intent.putExtra("pos", 1);
                                    // `CLEAR_TOP` brings back an existing `XkmMainActivity` in the
                                    // task and removes the activities above it, and this one
                                    // finishes itself as well.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    HospitalOutActivity.this.finish();
                                }
                            });
                            task.execute(body.getPatients());
                        } else {
                            ToastUtils.toast(HospitalOutActivity.this, "办理出院失败...");
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onNotifyCall(String tag) {
        // A fresh task is made on each notify because an `AsyncTask` instance can run only once.
        DBTask dbTask = new DBTask();
        dbTask.execute();
    }

    @Override
    public void onItemChoosed(String tag, int position, PatientModel patientModel) {
        patientModel.getPatientId();
    }

    @Override
    public void onItemNoChoosed(String tag, int position, PatientModel patientModel) {
        patientModel.getPatientId();
    }

    /**
     * Runs the local patient query on a background thread and hands the result to the adapter on
     * the UI thread.
     */
    private class DBTask extends AsyncTask<Object, Void, List> {

        private boolean isOut;

        public DBTask(boolean part) {
            this.isOut = part;
        }

        public DBTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List doInBackground(Object... params) {
            // Stays null when the query throws, and that null is what `onPostExecute` passes on to
            // the adapter.
            List<PatientModel> list = null;
            try {
                ActiveAndroid.beginTransaction();

                // The department default is "" but the user id default is null; both are bound as
                // query arguments.
                String departId = SharedPrefenceUtil.getString("departId", "");
                String userId = SharedPrefenceUtil.getString("userId", null);

                // Selects the current department's rows for this doctor with `out_time` 0, the
                // value that `HospitalOutCountActivity` restores when a discharge is cancelled,
                // and with a bed number present. Rows are sorted by bed order, then bed number,
                // then newest admission first.
                list = new Select().from(PatientModel.class)
                        .where("depart_id = ? and doctor_id = ? and out_time = ? and bed_num is not null ", departId, userId, 0)
                        .orderBy("bed_order asc, bed_num asc, in_time desc")
                        .execute();

                // Reached only if the query did not throw; `endTransaction` in the finally block
                // closes the transaction either way.
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                ActiveAndroid.endTransaction();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // The UI update is skipped while finishing or after destroy, because onDestroy nulls
            // outAdapter.
            if (!HospitalOutActivity.this.isFinishing() && outAdapter != null) {
                // Replaces the whole list, with null when the query failed.
                outAdapter.replace(list);
                dimissLoadingDialog();
            }
        }
    }
}
