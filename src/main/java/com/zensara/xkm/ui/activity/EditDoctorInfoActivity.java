/*
 * Edits one text field of the signed-in doctor's profile, chosen by the "type" extra: 0 for the
 * introduction, 1 for society posts, 2 for the specialty field. The field starts filled from the
 * "data" extra, and a counter follows every text change. Commit sends the text under the stored
 * userId and, when the server answers "1", returns it to the caller as the "data" result. Leaving
 * without committing needs confirmation in a cancel dialog.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.entity.UpdateEntity;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import retrofit.Call;

/**
 * 编辑医生信息
 */
public class EditDoctorInfoActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = EditDoctorInfoActivity.class.getSimpleName();


    private EditText etContent;
    private TextView tvCount;
    private CancelDialog cancelDialog;
    /**
     * Field selector read once in initViews and used again on commit to pick the parameter name.
     */
    private int type;
    /**
     * Set by the cancel dialog's confirm callback so the next back press closes the screen.
     */
    private boolean exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_doctor_info);
        initViews();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        View back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        View commit = findViewById(R.id.tv_commit);
        commit.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_content);
        tvCount = (TextView) findViewById(R.id.tv_count);
        etContent.addTextChangedListener(this);

        type = getIntent().getIntExtra("type", 0);
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            etContent.setText(data);
            // Places the cursor after the prefilled text.
            etContent.setSelection(data.length());
        }
        if (type == 0) {
            tvTitle.setText("编辑个人简介");
            etContent.setHint(R.string.hint_introduce);
        } else if (type == 1) {
            tvTitle.setText("编辑学会任职");
            etContent.setHint(R.string.hint_society_officeholding);
        } else if (type == 2) {
            int docType = SharedPrefenceUtil.getInt("type", 0);
            // A stored account type of 34 or 32 switches type 2's title and hint to the
            // nursing-expertise wording. The parameter sent on commit stays "skill" either way.
            if (docType == 34 || docType == 32) {
                tvTitle.setText("编辑护理专长");
                etContent.setHint("请输入您的护理专长");
            } else {
                tvTitle.setText("编辑擅长领域");
                etContent.setHint(R.string.hint_primary_field);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back, from the key or the back icon, shows the cancel dialog until it is confirmed.
        if (exit) {
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            // Confirming sets exit and calls onBackPressed again, which now passes through to the
            // default behaviour.
            cancelDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {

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
            case R.id.tv_commit:
                final String content = etContent.getText().toString();
                // Empty text is not sent; the field's hint is shown as the prompt.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toast(this, etContent.getHint().toString());
                    return;
                }
                String userId = SharedPrefenceUtil.getString("userId", null);
                UpdateEntity entity = new UpdateEntity();
                entity.setId(userId);
                // Each type maps to one server parameter. A type outside 0 to 2 leaves the
                // parameter unset.
                if (type == 0) {
                    entity.setParam("resume");
                } else if (type == 1) {
                    entity.setParam("meetpos");
                } else if (type == 2) {
                    entity.setParam("skill");
                }
                entity.setValue(content);
                LogUtil.i(TAG, JSONUtil.toJson(entity));
                Call<BaseVo> call = getWebService().updateSingleParam(entity);
                requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                    @Override
                    public void onResponse(BaseVo body) {
                        // Only a response message of "1" finishes with RESULT_OK. Any other value
                        // shows a failure toast and keeps the editor open.
                        if ("1".equals(body.getResponseMsg())) {
                            ToastUtils.toast(EditDoctorInfoActivity.this, "修改个人名片成功...");
                            Intent data = new Intent();
                            data.putExtra("data", content);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            ToastUtils.toast(EditDoctorInfoActivity.this, "修改个人名片失败...");
                            return;
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length against 200, so 15 characters read "15/200". This method only
        // displays the count and does not cut the text.
        tvCount.setText(s.length() + "/200");
    }
}
