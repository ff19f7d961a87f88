/*
 * Shows the discharged patients passed in the intent, with a count in the title, and lets the user
 * open one or cancel a discharge. Tapping a row opens `PatientInfoActivity` for that patient's id.
 * The adapter's remove action calls back to `onRemove`, which asks the server to cancel the
 * discharge. On success it drops the row and resets `out_time` to 0 in both local patient tables,
 * then refreshes the count.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Update;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.OutCountAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.Patient4Count;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.util.ArrayList;

import retrofit.Call;

public class HospitalOutCountActivity extends XkmBasicTemplateActivity implements
        View.OnClickListener,
        OutCountAdapter.OnRemoveListener{

    private static final String TAG = HospitalOutCountActivity.class.getSimpleName();

    private ListView listView;
    private TextView textView;
    private OutCountAdapter outCountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_out_count);
        initViews();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        textView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.lv_list);
        // The list may be null; the title is then left unset, but the adapter is still built with
        // the null list.
        ArrayList<Patient4Count> patients = getIntent().getParcelableArrayListExtra("data");
        if (patients != null) {
            textView.setText("出院人数(" + patients.size() + ")");
        }

        // Defaults to 0 when the intent has no time extra; the value is only handed to the
        // adapter.
        long serverTime = getIntent().getLongExtra("time", 0);
        outCountAdapter = new OutCountAdapter(this, patients, serverTime);
        outCountAdapter.setOnRemoveListener(this);
        listView.setAdapter(outCountAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Patient4Count p = (Patient4Count) outCountAdapter.getItem(position);
                Intent intent = new Intent(HospitalOutCountActivity.this, PatientInfoActivity.class);
                // Sends the patient's id string, not the `Patient4Count` itself, under the
                // "patient" key.
                intent.putExtra("patient", p.getId());
                startActivity(intent);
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

    @Override
    public void onRemove(final int position) {
        if (outCountAdapter != null) {
            Patient4Count p = (Patient4Count) outCountAdapter.getItem(position);
            final String patientId = p.getId();
            String departId = SharedPrefenceUtil.getString("departId", "");
            Call<BaseVo> call = getWebService().cancelOutHospital(departId, patientId);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    // Only the message "1" is success; otherwise the row stays and a failure toast
                    // is shown.
                    if ("1".equals(body.getResponseMsg())) {
                        // The row is removed from the list before the local database is updated.
                        outCountAdapter.remove(position);
                        ToastUtils.toast(HospitalOutCountActivity.this, "取消出院成功...");

                        // Both ids are read again here. The doctor id scopes the `MyPatientModel`
                        // update and the department id scopes the `PatientModel` update.
                        String userId = SharedPrefenceUtil.getString("userId", null);
                        String departId = SharedPrefenceUtil.getString("departId", "");
                        try {
                            ActiveAndroid.beginTransaction();
                            // Setting `out_time` back to 0 makes the patient match the in-hospital
                            // query in `HospitalOutActivity` again.
                            new Update(PatientModel.class)
                                    .set("out_time = ?", 0)
                                    .where("patient_id = ? and depart_id = ?", patientId, departId)
                                    .execute();
                            new Update(MyPatientModel.class)
                                    .set("out_time = ?", 0)
                                    .where("patient_id = ? and doctor_id = ?", patientId, userId)
                                    .execute();

                            // Both updates share one transaction. If either throws, this line is
                            // skipped and `endTransaction` rolls both back, while the row is
                            // already gone from the screen.
                            ActiveAndroid.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }

                        // Recounts from the adapter after removal; for example, 5 becomes 4.
                        textView.setText("出院人数(" + outCountAdapter.getCount() + ")");
                    } else {
                        ToastUtils.toast(HospitalOutCountActivity.this, "取消出院失败...");
                    }
                }
            });
        }
    }
}
