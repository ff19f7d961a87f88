/*
 * Lets the user edit a list of work-time entries that arrives as JSON in the "data" extra, then
 * uploads it. Taps on a row's forenoon, afternoon or night slot are passed to the adapter and mark
 * the screen as modified. Commit refuses to send unmodified data. Otherwise it posts the list as
 * the "worktime" parameter for the stored user id and, on a "1" response, returns the same JSON to
 * the caller. Back always goes through a confirmation dialog first.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.WorkTimeAdapter;
import com.zensara.xkm.entity.OfficeTime;
import com.zensara.xkm.entity.UpdateEntity;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.io.IOException;
import java.util.List;

import retrofit.Call;

/**
 * 修改上下班时间界面
 */
public class EditWorktimeActivity extends XkmBasicTemplateActivity implements
        View.OnClickListener, WorkTimeAdapter.OnWorkTimeClickListener {
    private static final String TAG = EditWorktimeActivity.class.getSimpleName();

    /**
     * Created on the first back press and reused after that, so its commit listener is attached
     * only once.
     */
    private CancelDialog cancelDialog;
    private WorkTimeAdapter workTimeAdapter;
    private ListView listView;
    /**
     * Set by any slot tap and never cleared, so commit uploads only after at least one edit.
     */
    private boolean modified;
    /**
     * Becomes true only when the cancel dialog is confirmed, which lets the next onBackPressed
     * call reach the default finish.
     */
    private boolean exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_worktime);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);

        // If the extra is missing or empty, or Jackson fails to parse it, list stays null and the
        // adapter is built with null.
        String json = getIntent().getStringExtra("data");
        List<OfficeTime> list = null;
        if (!TextUtils.isEmpty(json)) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                list = objectMapper.readValue(json,
                        new TypeReference<List<OfficeTime>>() {
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        workTimeAdapter = new WorkTimeAdapter(this, list);
        workTimeAdapter.setOnWorkTimeClickListener(this);
        listView.setAdapter(workTimeAdapter);
    }

    @Override
    public void onBackPressed() {
        // The back key and the back icon both land here. The first pass opens the dialog, and its
        // commit listener sets exit and calls back again so the second pass closes the screen.
        if (exit) {
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog
                    .setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
                        @Override
                        public void onCommited(Object tag) {
                            exit = true;
                            onBackPressed();
                        }
                    });
        }
        cancelDialog.show("cancel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit: {
                if (!modified) {
                    ToastUtils.toast(this, R.string.hint_work_time);
                    return;
                }

                // The adapter's list holds every edit made through update(). It is serialized
                // once, so the JSON string that is sent is the same one handed back on success.
                List<OfficeTime> list = workTimeAdapter.getList();
                String userId = SharedPrefenceUtil.getString("userId", null);
                UpdateEntity entity = new UpdateEntity();
                entity.setId(userId);
                entity.setParam("worktime");
                String value = JSONUtil.toJson(list);
                entity.setValue(value);
                LogUtil.i(TAG, JSONUtil.toJson(entity));
                Call<BaseVo> call = getWebService().updateSingleParam(entity);
                requestNetwork(call, true,
                        new NetResponseListener<BaseVo>() {
                            @Override
                            public void onResponse(BaseVo body) {
                                // "1" is the success message. The caller receives the uploaded
                                // JSON in the "data" extra with RESULT_OK, and the screen
                                // finishes. Any other message only shows a toast and leaves the
                                // screen open.
                                if ("1".equals(body.getResponseMsg())) {
                                    ToastUtils.toast(EditWorktimeActivity.this, "修改个人名片成功...");
                                    Intent data = new Intent();
                                    data.putExtra("data", value);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    ToastUtils.toast(EditWorktimeActivity.this, "修改个人名片失败...");
                                }
                            }
                        });
            }
            default:
                break;
        }
    }

    @Override
    public void onForenoonClick(int position) {
        // The key names the slot the adapter changes in the row at this position.
        workTimeAdapter.update("forenoon", position);
        modified = true;
        LogUtil.i(TAG, "onForenoonClick");
    }

    @Override
    public void onAfternoonClick(int position) {
        workTimeAdapter.update("afternoon", position);
        modified = true;
        LogUtil.i(TAG, "onAfternoonClick");
    }

    @Override
    public void onNightClick(int position) {
        workTimeAdapter.update("night", position);
        modified = true;
        LogUtil.i(TAG, "onNightClick");
    }
}
