/*
 * Shows the patients typed in so far, handed over in the "data" extra, and either returns that
 * list to the caller or submits it to the server. The title and add buttons send the same list
 * back with RESULT_OK so the caller keeps the entries. Commit posts the whole list with the user's
 * department id and, on success, restarts the main screen in a new task.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientsAddedAdapter;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.PatientForAdded;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientsRespVo;

import java.util.ArrayList;

import retrofit.Call;

/**
 * 输入患者录入页面, 该页面可以继续添加
 */
public class PatientTypedInActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    /**
     * Patients received from the caller. This is null when no extra was sent, and it is the same
     * list returned on back-out and submitted on commit.
     */
    private ArrayList<PatientForAdded> patientForAddeds;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_typed_in);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        View hintView = findViewById(R.id.tv_hint);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        patientForAddeds = getIntent().getParcelableArrayListExtra("data");
        // The hint replaces the list when there is nothing to show, and in that case no adapter is
        // set.
        if (patientForAddeds == null || patientForAddeds.isEmpty()) {
            hintView.setVisibility(View.VISIBLE);
        }else {
            hintView.setVisibility(View.GONE);
            PatientsAddedAdapter addedAdapter = new PatientsAddedAdapter(this,patientForAddeds);
            listView.setAdapter(addedAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
            // Title and add share one path: the list goes back unchanged, and when it is null the
            // result intent carries no "data" extra at all.
            case R.id.tv_add:
                Intent intent = new Intent();
                if (patientForAddeds != null) {
                    intent.putExtra("data",patientForAddeds);
                }
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.tv_commit:
                // Nothing is sent for a null or empty list; the user is prompted instead.
                if (patientForAddeds != null && !patientForAddeds.isEmpty()) {
                    PatientListVo patientList = new PatientListVo();
                    patientList.setDepartmentId(SharedPrefenceUtil.getString("departId",""));
                    patientList.setList(patientForAddeds);
                    LogUtil.i("patients", JSONUtil.toJson(patientList));
                    Call<PatientsRespVo> call = getWebService().addPatients(patientList);
                    requestNetwork(call, true, new NetResponseListener<PatientsRespVo>() {

                        @Override
                        public void onResponse(PatientsRespVo body) {
                            if ("1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(PatientTypedInActivity.this,"录入患者成功...");
                                Intent intent = new Intent(PatientTypedInActivity.this,XkmMainActivity.class);
                                // Clearing the task and starting a new one removes this screen and
                                // everything beneath it, so back does not return to the entry
                                // flow; the three extras are passed to the new main screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type",3);
                                intent.putExtra("pos",1);
                                intent.putExtra("show",true);
                                startActivity(intent);
                                finish();
                            }else {
                                // On failure the screen stays open with the list intact, so commit
                                // can be tried again.
                                ToastUtils.toast(PatientTypedInActivity.this,"录入患者失败...");
                            }
                        }
                    });
                }else {
                    ToastUtils.toast(this,"请录入患者数据...");
                }
                break;
        }
    }
}
