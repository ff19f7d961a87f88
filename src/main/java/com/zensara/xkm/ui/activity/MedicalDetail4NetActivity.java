/*
 * Lists the medical memo entries for the patient id in the intent, scoped to the stored department
 * and doctor, and can filter them by a month chosen in a date dialog. getNetDatas is the only
 * fetch path, used by the first load, pull-to-refresh and month selection. Its response refills
 * the adapter, fills the diagnosis and advice rows in the list header, and keeps the MedicalNote
 * opened by the header's note link. The diagnosis and advice rows open DiseaseListActivity with a
 * type code and any current text. The refresh indicator is stopped on success and in both error
 * hooks.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.HealthyDetailAdapter;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.ui.fragment.DateTimeDialog;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.MedicalNoteVo;

import floatingactionbutton.FloatingActionMenu;

import retrofit.Call;

/**
 * 对每个患者的诊治记录页面信息进行汇总，通过时间进行查询
 */
public class MedicalDetail4NetActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    /**
     * Sent as the "type" extra to DiseaseListActivity. 0 is used for the diagnosis row and 1 for
     * the advice and prescription row.
     */
    private static final int DIAGNOSE = 0;
    private static final int OTHER = 1;
    private DateTimeDialog dateTimeDialog;
    private TextView tvDate;
    private ExpandableListView listView;
    private TextView tvIn, tvOut;
    private View chooseView;

    private boolean showChooseTime;
    private HealthyDetailAdapter detailAdapter;
    private String departId;
    private String doctorId;
    private MedicalNote medicalNote;

    private View footerView;
    private MaterialRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_detail);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_choose).setOnClickListener(this);

        refreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
               // A visible date label means a month was chosen, so a refresh repeats that month's
               // query. Otherwise the unfiltered list is fetched again.
               String time = null;
                if (tvDate.getVisibility() == View.VISIBLE) {
                    time = tvDate.getText().toString();
                }
                getNetDatas(time);
            }
        });
        // Only pull-to-refresh is enabled, because all entries come from a single request.
        refreshLayout.setLoadMore(false);


        FloatingActionMenu actionMenu = (FloatingActionMenu)findViewById(R.id.fab_menu);
        actionMenu.setIconAnimated(false);
        actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new memo for the same patient id this screen was started with.
                String patientId = getIntent().getStringExtra("patient");
                Intent intent = new Intent(MedicalDetail4NetActivity.this, NewMedicalNoteActivity.class);
                intent.putExtra("patient", patientId);
                startActivity(intent);
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            tvTitle.setText("关于" + name + "的病情备忘");
        }
        initListView();
        getNetDatas(null);
    }

    private void initListView() {
        listView = (ExpandableListView)findViewById(R.id.lv_list);
        View headerView = getLayoutInflater().inflate(R.layout.header_medical_detail, null);
        chooseView = headerView.findViewById(R.id.rl_choose);

        headerView.findViewById(R.id.tv_note).setOnClickListener(this);
        headerView.findViewById(R.id.ll_in).setOnClickListener(this);
        headerView.findViewById(R.id.ll_out).setOnClickListener(this);
        tvDate = (TextView) headerView.findViewById(R.id.tv_date);
        tvIn = (TextView) headerView.findViewById(R.id.tv_in_content);
        tvOut = (TextView) headerView.findViewById(R.id.tv_out_content);
        // Hidden until a month is picked. The refresh listener treats its visibility as the flag
        // for whether a filter is active.
        tvDate.setVisibility(View.GONE);

        footerView = getLayoutInflater().inflate(R.layout.footer_hint_view, null);
        footerView.setVisibility(View.INVISIBLE);

        // Header and footer are added with isSelectable false and before setAdapter.
        // ExpandableListView on older Android rejects addHeaderView after an adapter is set.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);

        detailAdapter = new HealthyDetailAdapter(this);
        detailAdapter.setShowDoctorName(true);
        listView.setAdapter(detailAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_note:  //查看个人详情
                Intent intent = new Intent();
                intent.setClass(this, MediPatientInfoActivity.class);
                intent.putExtra("sub", true);
                // medicalNote is null until the first successful response. MediPatientInfoActivity
                // then shows nothing, because its setData returns on null.
                intent.putExtra("extra", medicalNote);
                startActivityForResult(intent, 22);
                break;
            case R.id.iv_choose:   //选择时间
                showChooseTime = true;
                // Built once and reused, configured to pick only a month (day and time hidden). On
                // confirm, the dialog's title text becomes both the visible label and the time
                // filter.
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String titleText = dateTimeDialog.getTitleText().toString();
                            tvDate.setVisibility(View.VISIBLE);
                            tvDate.setText(titleText);
                            getNetDatas(titleText);
                        }
                    });
                    dateTimeDialog.setDayViewShown(false);
                    dateTimeDialog.setTimeVisibility(View.GONE);
                    dateTimeDialog.setTitleText("按月查看");
                }
                dateTimeDialog.show();
                break;

            // Request 1 with type DIAGNOSE. Current diagnosis text, when present, is passed as
            // "data" with "edit" true so the list opens in edit mode.
            case R.id.ll_in:    // 填写诊断的内容项目
                Intent inIntent = new Intent();
                inIntent.setClass(this, DiseaseListActivity.class);
                inIntent.putExtra("type", DIAGNOSE);
                inIntent.putExtra("sub", true);
                String name = getIntent().getStringExtra("name");
                if (name != null) {
                    inIntent.putExtra("name", name);
                }
                String patientId = getIntent().getStringExtra("patient");
                inIntent.putExtra("patient", patientId);
                String inDisease = tvIn.getText().toString();
                if (!TextUtils.isEmpty(inDisease)) {
                    inIntent.putExtra("data", inDisease);
                    inIntent.putExtra("edit", true);
                }
                startActivityForResult(inIntent, 1);
                break;
            // Same as the diagnosis row, but uses type OTHER and request code 2.
            case R.id.ll_out:   //填写建议及处方项目
                Intent outIntent = new Intent();
                outIntent.setClass(this, DiseaseListActivity.class);
                outIntent.putExtra("sub", true);
                outIntent.putExtra("type", OTHER);
                String mName = getIntent().getStringExtra("name");
                if (mName != null) {
                    outIntent.putExtra("name", mName);
                }
                String patient = getIntent().getStringExtra("patient");
                outIntent.putExtra("patient", patient);
                String outDisease = tvOut.getText().toString();
                if (!TextUtils.isEmpty(outDisease)) {
                    outIntent.putExtra("data", outDisease);
                    outIntent.putExtra("edit", true);
                }
                startActivityForResult(outIntent, 2);
                break;
        }
    }

    /**
     * A null time selects the unfiltered request, and any other value selects the by-time request.
     * departId defaults to "" and doctorId to null. Both are read from preferences once and then
     * cached.
     */
    private void getNetDatas(String time) {
        String patientId = getIntent().getStringExtra("patient");
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        if (doctorId == null) {
            doctorId = SharedPrefenceUtil.getString("userId", null);
        }

        Call<MedicalNoteVo> call;
        if (time == null) {
            call = getWebService().getSubMedicalNoteDirect(departId, doctorId, patientId);
        } else {
            call = getWebService().getSubMedicalNoteByTime(departId, doctorId, patientId, time);
        }

        requestNetwork(call, true, new NetResponseListener<MedicalNoteVo>() {
            @Override
            public void onResponse(MedicalNoteVo body) {
                // Stops the indicator before checking the message, so it also stops when the
                // response message is not "1".
                refreshLayout.finishRefresh();
                if ("1".equals(body.getResponseMsg())) {
                    // Only a "1" response replaces the list and the header texts. A null note
                    // keeps the previous diagnosis and advice text.
                    detailAdapter.update(body.getItems());   //更新病情备忘
                    medicalNote = body.getNote();
                    if (medicalNote != null) {
                        tvIn.setText(medicalNote.getIns());
                        tvOut.setText(medicalNote.getOut());
                    }
                }
            }
        });
    }

    /**
     * Both error paths also stop the refresh indicator, so a failed request does not leave it
     * spinning.
     */
    @Override
    protected void handleResponseError() {
        super.handleResponseError();
        refreshLayout.finishRefresh();
    }

    @Override
    protected void handleHttpError(Throwable e) {
        super.handleHttpError(e);
        refreshLayout.finishRefresh();
    }

}
