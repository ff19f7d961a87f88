/*
 * Shows a department's overtime records in a list and lets the user confirm them either one row at
 * a time or in a batch. onCreate reads the department id from shared preferences, fetches each
 * nurse's job records and flattens them into OverTimeEntity rows for OvertimeAdapter. The commit
 * button first switches the adapter into selection mode, and a second tap builds a
 * JobRecordUpdateVo from the checked rows and the adapter's edit map and sends it to
 * updateDeptExtra. Single-row commits come back from the adapter through onCommitted and go
 * through callNetWork, which removes that row once the server accepts it. The fields departId, pos
 * and all are shared by these callbacks.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.OvertimeAdapter;
import com.zensara.xkm.db.model.JobRecordModel;
import com.zensara.xkm.entity.JobRecordUpdateEntity;
import com.zensara.xkm.entity.NurseExtras;
import com.zensara.xkm.entity.OverTimeEntity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.DeptsJobRecordVo;
import com.zensara.xkm.vo.JobRecordUpdateVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;

public class OvertimeManageActivity extends XkmBasicTemplateActivity implements View.OnClickListener, OvertimeAdapter.OnCommittedListener, OvertimeAdapter.OnCheckedListener {
    private static final String TAG = "OvertimeManageActivity";

    private TextView tvCommit, tvAll, tvMenu;
    private ListView listView;
    private OvertimeAdapter adapter;
    /**
     * Position and master value of the latest single-row commit; pos is read again inside the
     * response callback to choose which row to remove.
     */
    private int pos;
    private float mat;
    private String departId;
    /**
     * Mirrors the select-all state: tv_all toggles it, and the adapter's onNoChecked and
     * onAllChecked callbacks reset it so the icon always matches the rows.
     */
    private boolean all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime_mange);
        init();
        adapter = new OvertimeAdapter(this, null);
        adapter.setOnCommittedListener(this);
        adapter.setOnCheckedListener(this);
        listView.setAdapter(adapter);
        // A selected row lets its descendants take focus and moves focus into its time field, and
        // with no selection the list takes focus before its children again.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                EditText etTime = (EditText) view.findViewById(R.id.et_time);
                etTime.requestFocus();
                LogUtil.i(TAG, "onItemSelected");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                LogUtil.i(TAG, "onNothingSelected");
            }
        });
        // Without a department id nothing is fetched, so the list stays empty and tv_hint stays
        // visible.
        departId = SharedPrefenceUtil.getString("departId", "");
        if (TextUtils.isEmpty(departId)) {
            ToastUtils.toast(this, R.string.hint_user_no_department);
        } else {
            Call<DeptsJobRecordVo> call = getWebService().getDeptJobRecords(departId);
            requestNetwork(call, true, new NetResponseListener<DeptsJobRecordVo>() {
                @Override
                public void onResponse(DeptsJobRecordVo body) {
                    // A response message of "1" means success, and any other reply is ignored
                    // without feedback; a null or empty nurse list also returns early and leaves
                    // the hint shown.
                    if ("1".equals(body.getResponseMsg())) {
                        List<NurseExtras> nurses = body.getNurses();
                        if (nurses == null || nurses.isEmpty()) {
                            return;
                        }
                        // Each job record becomes its own row carrying the nurse's name and id, so
                        // a nurse with three records yields three rows, and a nurse whose extras
                        // are null yields none.
                        List<OverTimeEntity> list = new ArrayList<>();
                        for (NurseExtras nurseExtras : nurses) {
                            final List<JobRecordModel> extras = nurseExtras.getExtras();
                            if (extras != null) {
                                for (JobRecordModel jobRecordModel : extras) {
                                    OverTimeEntity entity = new OverTimeEntity();
                                    entity.setName(nurseExtras.getName());
                                    entity.setId(nurseExtras.getId());
                                    entity.setMaster(jobRecordModel.getMaster());
                                    entity.setSure(jobRecordModel.isSure());
                                    entity.setExtra(jobRecordModel.getExtra());
                                    entity.setTime(jobRecordModel.getTime());
                                    list.add(entity);
                                }
                            }
                        }
                        adapter.update(list);
                        findViewById(R.id.tv_hint).setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void init() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvMenu = (TextView) findViewById(R.id.tv_menu);
        tvAll = (TextView) findViewById(R.id.tv_all);
        tvAll.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // The button text doubles as the mode flag: while it reads "批量" the tap only
                // enters selection mode, and any other text submits the checked rows.
                if (tvCommit.getText().equals("批量")) {
                    tvCommit.setText("确认");
                    tvAll.setVisibility(View.VISIBLE);
                    tvMenu.setVisibility(View.GONE);
                    adapter.updateSelectMode(true);
                } else {
                    final List<OverTimeEntity> list = adapter.getList();
                    final JobRecordUpdateVo deptJobRecord = new JobRecordUpdateVo();
                    if (list == null || list.isEmpty()) {
                        ToastUtils.toast(this, "当前并没有数据...");
                        break;
                    }
                    List<JobRecordUpdateEntity> extras = new ArrayList<>();
                    Map<Integer, String> editMap = adapter.getEditMap();
                    // The edit map is keyed by list index, so entry i holds the text typed into
                    // row i; a non-empty value overrides the row's master and marks it sure.
                    for (int i = 0; i < list.size(); i++) {
                        OverTimeEntity entity = list.get(i);
                        if (entity.isChecked()) {
                            String value = editMap.get(i);
                            if (!TextUtils.isEmpty(value)) {
                                // The edited text must parse as a float for the row to be
                                // submitted.
                                entity.setMaster(Float.parseFloat(value));
                                entity.setSure(true);
                            }
                            JobRecordUpdateEntity updateEntity = new JobRecordUpdateEntity();
                            updateEntity.setId(entity.getId());
                            updateEntity.setTime(entity.getTime());
                            float master = entity.getMaster();
                            // A master of 0 counts as unset and the record's extra value is sent
                            // instead, so a row with extra 2.5, master 0 and no edit sends 2.5,
                            // while an edit of "3" sends 3.
                            if (master == 0) {
                                updateEntity.setMaster(entity.getExtra());
                            } else {
                                updateEntity.setMaster(master);
                            }
                            extras.add(updateEntity);
                        }
                    }
                    // Rows are only sent when checked, so with nothing checked no request is made.
                    if (extras.isEmpty()) {
                        ToastUtils.toast(this, "当前并没有修改任何数据...");
                        break;
                    }
                    deptJobRecord.setExtras(extras);
                    LogUtil.i(TAG, "request: " + JSONUtil.toJson(deptJobRecord));
                    Call<BaseVo> call = getWebService().updateDeptExtra(departId, deptJobRecord);
                    requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            if ("1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(OvertimeManageActivity.this, "修改加班信息成功...");
                                // On success the rows are cleared and the screen returns to its
                                // starting state, reversing what the first tap set up.
                                adapter.clear(false);
                                tvCommit.setText("批量");
                                adapter.updateSelectMode(false);
                                tvMenu.setVisibility(View.VISIBLE);
                                tvAll.setVisibility(View.GONE);
                            } else {
                                ToastUtils.toast(OvertimeManageActivity.this, "修改加班信息失败...");
                            }
                        }
                    });
                }
                break;
            case R.id.tv_all:
                // Flips select-all for every row and swaps the right-hand drawable to match.
                all = !all;
                if (all) {
                    adapter.updateAllMode(true);
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanze_on, 0);
                } else {
                    adapter.updateAllMode(false);
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanze_off, 0);
                }
                break;
        }
    }

    /**
     * Commits a row without an edited value, sending the row's own extra value as the master.
     */
    @Override
    public void onCommitted(int position) {
        pos = position;
        final OverTimeEntity entity = (OverTimeEntity) adapter.getItem(position);
        mat = entity.getExtra();
        callNetWork(position, mat);
    }

    /**
     * Commits a row with the master value the adapter supplies, such as a time typed into that
     * row.
     */
    @Override
    public void onCommitted(int position, float master) {
        LogUtil.i(TAG, position + ", commit:" + master);
        pos = position;
        mat = master;
        callNetWork(position, mat);
    }

    /**
     * Builds a one-element update for the row's id and time with the given master and posts it for
     * departId; on success the row at the field pos, not the parameter, is removed.
     */
    private void callNetWork(int position, float master) {
        final JobRecordUpdateVo deptJobRecord = new JobRecordUpdateVo();
        List<JobRecordUpdateEntity> extras = new ArrayList<>(1);
        JobRecordUpdateEntity entity = new JobRecordUpdateEntity();
        OverTimeEntity item = (OverTimeEntity) adapter.getItem(position);
        entity.setId(item.getId());
        entity.setTime(item.getTime());
        entity.setMaster(master);
        extras.add(entity);
        deptJobRecord.setExtras(extras);
        LogUtil.i(TAG, "request: " + JSONUtil.toJson(deptJobRecord));
        Call<BaseVo> call = getWebService().updateDeptExtra(departId, deptJobRecord);
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    ToastUtils.toast(OvertimeManageActivity.this, "修改加班信息成功...");
                    adapter.remove(pos);
                } else {
                    ToastUtils.toast(OvertimeManageActivity.this, "修改加班信息失败...");
                }

            }
        });
    }

    /**
     * The adapter reports that no row is checked, so select-all is turned off and its icon is
     * reset.
     */
    @Override
    public void onNoChecked() {
        all = false;
        tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanze_off, 0);
    }

    /**
     * The adapter reports that every row is checked, so select-all and its icon are turned on.
     */
    @Override
    public void onAllChecked() {
        all = true;
        tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_xuanze_on, 0);
    }
}
