/*
 * Shows the current doctor's in-hospital patients as a list and lets the user move one of them to
 * another bed. On create and on each pull-to-refresh, NetPatientsManager is asked to sync from the
 * network. Its notify callback starts DBTask, which reads the matching PatientModel rows from the
 * local ActiveAndroid database and hands them to TurnBedAdapter. A DialogShowingHelper created
 * with 2 gets eventEnd(1) on the notify and eventEnd(2) once the list is shown, and its
 * all-events-end callback stops the refresh indicator. Tapping a row opens an edit dialog; the
 * text committed there is checked against the local database and then sent to the server.
 */
package com.zensara.xkm.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.TurnBedAdapter;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetPatientsManager;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.PatientTurnBed;

import java.util.List;

import retrofit.Call;

import cynodex.com.tools.helper.DialogShowingHelper;
import cynodex.com.tools.listener.OnAllEventEndListener;

public class TurnBedActivity extends XkmBasicTemplateActivity implements View.OnClickListener, NormalEditDialog.OnEditCommitListener, OnNotifyCallListener, OnAllEventEndListener {
    private static final String TAG = "TurnBedActivity";
    private TurnBedAdapter adapter;
    /**
     * Read from shared preferences the first time DBTask runs and then reused as its query filter.
     */
    private String departId;
    private String userId;
    private ListView listView;
    private MaterialRefreshLayout refreshLayout;
    private NetPatientsManager patientsManager;
    private DialogShowingHelper showingHelper;
    /**
     * Created lazily on the first row tap and then reused, so its commit listener is registered
     * only once.
     */
    private NormalEditDialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_bed);
        init();
        // Set up before the network call so the helper exists when the notify callback ends event
        // 1 on it.
        showingHelper = new DialogShowingHelper(this, 2);
        showingHelper.setOnAllEventEndListener(this);
        patientsManager = new NetPatientsManager(this, this, getWebService());
        patientsManager.setOnNotifyCallListener(this);
        // Starts the first load; every pull-to-refresh repeats the same call with false.
        patientsManager.callNetAction(false);
        showingHelper.eventStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager was created in onCreate with this activity as its listener, so it is
        // released here.
        patientsManager.release();
        patientsManager = null;
        showingHelper = null;
    }

    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Reads patientsManager only when a pull happens, so it works even though the
                // field is assigned after init returns.
                patientsManager.callNetAction(false);
            }
        });
        // Empty ColorDrawables remove the default divider and the pressed-row highlight.
        listView.setDivider(new ColorDrawable());
        listView.setSelector(new ColorDrawable());
        adapter = new TurnBedAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editDialog == null) {
                    editDialog = new NormalEditDialog(TurnBedActivity.this);
                    editDialog.setOnEditCommitListener(TurnBedActivity.this);
                }
                PatientModel item = (PatientModel) adapter.getItem(position);
                // The dialog key packs the patient id and row index as "id,position", e.g. "P7,3",
                // so onEditCommited can find the row again; the input is prefilled with the
                // current bed.
                editDialog.show(item.getPatientId() + "," + position, "新的床位号", item.getBed(), "请输入新的床位号");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Commits a bed change in two stages: first a local check that no patient still in hospital
     * (out_time 0) already holds the typed bed number, then a turnBed request to the server.
     */
    @Override
    public void onEditCommited(EditText view, CharSequence content) {
        final String bed = content.toString();
        List<PatientModel> list = null;
        try {
            ActiveAndroid.beginTransaction();
            list = new Select().from(PatientModel.class).where("bed_num = ? and out_time = 0", bed).execute();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        LogUtil.i(TAG, "bed: " + JSONUtil.toJson(list));
        // Any match means the bed is taken, so nothing is sent; a failed query leaves list null
        // and lets the request go ahead.
        if (list != null && !list.isEmpty()) {
            ToastUtils.toast(this, "床位号< " + bed + " >已经分配了...");
        } else {
            // Expects the tag to hold the "id,position" pair built in onItemClick: a tag of "P7,3"
            // gives patient "P7" and row 3.
            String[] split = ((String) view.getTag()).split(",");
            String patientId = split[0];
            final int position = Integer.parseInt(split[1]);
            PatientTurnBed patient = new PatientTurnBed();
            patient.setId(patientId);
            patient.setBed(bed);
            // The department comes from shared preferences, not from the patient row.
            patient.setDepartId(SharedPrefenceUtil.getString("departId", ""));
            Call<BaseVo> call = getWebService().turnBed(patient);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    // Only a response message of "1" counts as success; then just that row's bed
                    // is updated in the adapter, without reloading the list.
                    if ("1".equals(body.getResponseMsg())) {
                        adapter.update(position, bed);
                        ToastUtils.toast(TurnBedActivity.this, "转床成功...");
                    } else {
                        ToastUtils.toast(TurnBedActivity.this, "转床失败...");
                    }
                }
            });
        }
    }

    @Override
    public void onNotifyCall(String tag) {
        // Each notify from the manager triggers a fresh read of the local database and ends event
        // 1 on the helper.
        DBTask task = new DBTask();
        task.execute();
        showingHelper.eventEnd(1);
    }

    @Override
    public void onAllEventEnd() {
        // The helper calls this after its tracked events end; it stops the pull-to-refresh
        // animation.
        refreshLayout.finishRefresh();
    }

    /**
     * Loads the list off the UI thread. The query keeps rows of this department and doctor that
     * are still in hospital (out_time 0) and have a bed number, sorted by bed_order, then bed_num,
     * then newest admission first.
     */
    private class DBTask extends AsyncTask<Object, Void, List> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Preferences are read on the UI thread and cached in the activity fields; departId
            // defaults to an empty string and userId to null.
            if (departId == null) {
                departId = SharedPrefenceUtil.getString("departId", "");
            }
            if (userId == null) {
                userId = SharedPrefenceUtil.getString("userId", null);
            }
        }

        @Override
        protected List doInBackground(Object... params) {
            List<PatientModel> list = null;
            try {
                ActiveAndroid.beginTransaction();
                list = new Select()
                        .from(PatientModel.class)
                        .where("depart_id = ? and doctor_id = ? and out_time = ? and bed_num is not null ", departId, userId, 0)
                        .orderBy("bed_order asc, bed_num asc, in_time desc")
                        .execute();
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // Skips the adapter and helper once the activity is finishing or destroyed, because
            // onDestroy nulls showingHelper.
            if (!isFinishing() && showingHelper != null) {
                adapter.initAppend(list);
                showingHelper.eventEnd(2);
            }
        }
    }
}
