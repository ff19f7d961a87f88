/*
 * Hosts two month-based fragments in one container, an expected-schedule tab and a job-record tab,
 * and uploads what the user entered in either. The "type" extra picks the tab shown first, and the
 * other fragment is created on its first tab click. After that, tabs switch by hiding and showing,
 * so each fragment keeps its entries and its own month. Fragments report month changes, which
 * update the title, and any interaction, which enables the submit button. Submit sends each
 * non-empty list as its own request. While the button is enabled, back asks for confirmation.
 */
package com.zensara.xkm.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.db.model.ExpectPlanModel;
import com.zensara.xkm.db.model.JobRecordModel;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.fragment.ExpectFragment;
import com.zensara.xkm.ui.fragment.OnFragmentInteractionListener;
import com.zensara.xkm.ui.fragment.RecordFragment;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.ExpectPlanVo;
import com.zensara.xkm.vo.JobRecordVo;

import java.util.List;

import retrofit.Call;

public class ExpectRecordActivity extends XkmBasicTemplateActivity implements
        View.OnClickListener, ExpectFragment.OnExpectMonthChangeListenr,
        RecordFragment.OnRecordMonthChangeListenr, OnFragmentInteractionListener {
    private static final String TAG = ExpectRecordActivity.class
            .getSimpleName();

    private View leftView;
    private View rightView;
    private View button;
    private TextView tvDate;
    private ExpectFragment leftExpectFragment;
    private RecordFragment rightRecordFragment;
    /**
     * True while the record tab is visible. The today icon uses it to choose which fragment to
     * reset.
     */
    private boolean isRight;
    private int tabSelectedColor;
    private int tabNormalColor;
    /**
     * Read from preferences on the first upload and cached for later uploads.
     */
    private String userId;

    private CancelDialog cancelDialog;
    private boolean exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expect_record);
        leftView = findViewById(R.id.fl_expect);
        rightView = findViewById(R.id.fl_record);
        leftView.setOnClickListener(tabClickListener);
        rightView.setOnClickListener(tabClickListener);
        findViewById(R.id.iv_today).setOnClickListener(this);
        button = findViewById(R.id.tv_sure);
        button.setOnClickListener(this);
        // Submit stays disabled until onFragmentInteraction reports an edit, and it is disabled
        // again by each upload response. Back asks for confirmation only while it is enabled.
        button.setEnabled(false);
        tvDate = (TextView) findViewById(R.id.tv_title);
        tvDate.setOnClickListener(this);

        tabSelectedColor = getResources().getColor(R.color.expect_tab_selected);
        tabNormalColor = getResources().getColor(R.color.expect_tab_normal);

        // A type of 0, or a missing extra, starts on the expect tab. Any other value starts on the
        // record tab.
        int type = getIntent().getIntExtra("type", 0);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transition = fm.beginTransaction();
        if (type == 0) {
            leftExpectFragment = new ExpectFragment();
            leftExpectFragment.setOnExpectMonthChangeListenr(this);
            transition.add(R.id.fl_content, leftExpectFragment);
            transition.commit();

            // The title starts at the cursor month of whichever fragment was added first.
            setTitleMonthText(leftExpectFragment.getCursorMonth());
        } else {
            rightRecordFragment = new RecordFragment();
            rightRecordFragment.setOnMonthChangeListenr(this);
            transition.add(R.id.fl_content, rightRecordFragment);
            transition.commit();

            setTitleMonthText(rightRecordFragment.getCursorMonth());

            // The record tab starts selected, so isRight is set and the tab colors are swapped to
            // match.
            isRight = true;
            rightView.setBackgroundColor(tabSelectedColor);
            leftView.setBackgroundColor(tabNormalColor);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        leftExpectFragment = null;
        rightRecordFragment = null;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every click hides each fragment that exists before showing the chosen one, so at
            // most one is visible. Both stay added, which keeps their retained lists available to
            // submit.
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transition = fm.beginTransaction();

            if (leftExpectFragment != null) {
                transition.hide(leftExpectFragment);
            }

            if (rightRecordFragment != null) {
                transition.hide(rightRecordFragment);
            }

            switch (v.getId()) {
                case R.id.fl_expect:
                    isRight = false;
                    leftView.setBackgroundColor(tabSelectedColor);
                    rightView.setBackgroundColor(tabNormalColor);
                    // The first visit creates the fragment, registers this activity for its month
                    // changes and adds it. Later visits only show it.
                    if (leftExpectFragment == null) {
                        leftExpectFragment = new ExpectFragment();
                        leftExpectFragment.setOnExpectMonthChangeListenr(ExpectRecordActivity.this);

                        transition.add(R.id.fl_content, leftExpectFragment);
                    } else {
                        transition.show(leftExpectFragment);
                    }

                    // The title switches to the month the selected fragment is on, since each
                    // fragment keeps its own cursor.
                    String leftMonth = leftExpectFragment.getCursorMonth();
                    setTitleMonthText(leftMonth);

                    break;
                case R.id.fl_record:
                    isRight = true;
                    rightView.setBackgroundColor(tabSelectedColor);
                    leftView.setBackgroundColor(tabNormalColor);

                    if (rightRecordFragment == null) {
                        rightRecordFragment = new RecordFragment();
                        rightRecordFragment.setOnMonthChangeListenr(ExpectRecordActivity.this);

                        transition.add(R.id.fl_content, rightRecordFragment);
                    } else {
                        transition.show(rightRecordFragment);
                    }

                    String rightMonth = rightRecordFragment.getCursorMonth();
                    setTitleMonthText(rightMonth);

                    break;
                default:
                    break;
            }

            transition.commit();
        }
    };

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
        cancelDialog.show("exit");
    }

    @Override
    public void onBackPressed() {
        // Enabled means edits have not been uploaded yet, so back asks first. Confirming sets
        // exit, and the repeated call then finishes the screen.
        if (button.isEnabled() && !exit) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the title acts as back, including the confirmation prompt.
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.tv_sure:
                // A fragment that was never opened contributes a null list, which is treated the
                // same as an empty one.
                List<ExpectPlanModel> leftList = null;
                if (leftExpectFragment != null) {
                    leftList = leftExpectFragment.getRetainList();
                }

                List<JobRecordModel> rightList = null;
                if (rightRecordFragment != null) {
                    rightList = rightRecordFragment.getRetainList();
                }
                // For example, if the expect tab was edited and the record tab never opened,
                // leftList is non-empty and rightList is null, so only the expect plan is sent. If
                // both are null or empty, nothing is sent and the button stays enabled.
                if ((leftList == null || leftList.isEmpty()) && (rightList == null || rightList.isEmpty())) {
                    ToastUtils.toast(this, "请输入相关数据...");
                } else {
                    sendDatas(leftList, rightList);
                }
                break;
            case R.id.iv_today:
                // The visible fragment was created in onCreate or when its tab was selected, so it
                // is non-null here.
                if (isRight) {
                    rightRecordFragment.resetMonthOffset();
                    setTitleMonthText(rightRecordFragment.getCursorMonth());
                } else {
                    leftExpectFragment.resetMonthOffset();
                    setTitleMonthText(leftExpectFragment.getCursorMonth());
                }
                break;
            default:
                break;
        }
    }

    /**
     * One progress dialog covers up to two independent requests. Which response closes it depends
     * on whether a record list is sent.
     */
    private void sendDatas(List<ExpectPlanModel> leftList, final List<JobRecordModel> rightList) {
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }

        // Shown before either request starts. At least one list is non-empty on this path, so some
        // callback dismisses it.
        progressDialog.show();

        if (leftList != null && !leftList.isEmpty()) {
            ExpectPlanVo expectPlanVo = new ExpectPlanVo();
            expectPlanVo.setId(userId);
            expectPlanVo.setHopes(leftList);

            LogUtil.i(TAG, "expect: " + JSONUtil.toJson(expectPlanVo));
            Call<BaseVo> call = getWebService().createExpectPlan(expectPlanVo);
            requestNetwork(call, false,
                    new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            // Any response disables submit, whether it reports success or failure.
                            // This also stops back from prompting afterwards.
                            button.setEnabled(false);
                            // When both lists are sent, the record response dismisses the dialog
                            // and shows the toast. This callback then reports only a failure.
                            if (rightList == null || rightList.isEmpty()) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if ("1".equals(body.getResponseMsg())) {
                                    ToastUtils.toast(ExpectRecordActivity.this, "期望排班已上传...");
                                } else {
                                    ToastUtils.toast(ExpectRecordActivity.this, "期望排班上传失败...");
                                }
                            } else if (!"1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(ExpectRecordActivity.this, "期望排班上传失败...");
                            }
                        }
                    });
        }

        if (rightList != null && !rightList.isEmpty()) {
            JobRecordVo jobRecordVo = new JobRecordVo();
            jobRecordVo.setId(userId);
            jobRecordVo.setExtras(rightList);

            LogUtil.i(TAG, "record: " + JSONUtil.toJson(jobRecordVo));
            Call<BaseVo> call = getWebService().createJobRecord(jobRecordVo);
            requestNetwork(call, false,
                    new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            button.setEnabled(false);
                            // When both lists are sent, this response closes the dialog even if
                            // the expect response has not arrived yet.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // "1" is the success message. Any other value gets the failure toast.
                            if ("1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(ExpectRecordActivity.this, "加班记录已上传...");
                            } else {
                                ToastUtils.toast(ExpectRecordActivity.this, "加班记录上传失败...");
                            }
                        }
                    });
        }
    }

    @Override
    public void onExpectMonthChange(String time) {
        setTitleMonthText(time);
    }

    /**
     * Calls setText only when the month differs, so repeated month callbacks with the same value
     * leave the title untouched.
     */
    private void setTitleMonthText(String time) {
        String pre = tvDate.getText().toString();
        if (!pre.equals(time)) {
            tvDate.setText(time);
        }
    }

    @Override
    public void onRecordMonthChange(String time) {
        setTitleMonthText(time);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Any interaction from either fragment enables submit. The URI is not read.
        if (!button.isEnabled()) {
            button.setEnabled(true);
        }
    }
}
