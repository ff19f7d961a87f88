/*
 * Shows a limited home screen to a doctor whose department has not yet passed verification, and
 * checks that status on every resume. getStatus fetches the department's registration info and
 * passes the status code to a Handler as a message: 0 shows the content, 2 shows a failure dialog
 * and hides the content, and 1 opens the main activity. For status 2, getStatus fills the failure
 * dialog's arguments before sending the message, so the dialog gets the department id and reason.
 * The name label opens a menu to re-check the status or clear preferences and leave. Back must be
 * pressed twice to exit.
 */
package com.zensara.xkm.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.zensara.xkm.R;
import com.zensara.xkm.entity.DeptRegisterInfo;
import com.zensara.xkm.manager.DataCleanManager;
import com.zensara.xkm.ui.fragment.FailDialog;
import com.zensara.xkm.ui.fragment.PatientManageDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AddedVo;
import com.zensara.xkm.vo.LoginerInfoVo;

import floatingactionbutton.FloatingActionMenu;

import java.util.ArrayList;

import retrofit.Call;

/**
 * 在用户没有通过认证或者审核失败的时候用，用户可以使用的功能也有限
 */
public class MainNoCertificateActivity extends XkmBasicTemplateActivity implements View.OnClickListener, PatientManageDialog.OnMenuItemClickListener {
    private final static String TAG = MainNoCertificateActivity.class.getSimpleName();
    private TextView tvHint;
    private ImageView ivDelete;
    private FrameLayout flContainer;
    private FailDialog failDialog;

    /**
     * The status code from getStatus arrives here as msg.what. Codes other than 0, 1 and 2 fall
     * through the switch and change nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    flContainer.setVisibility(View.VISIBLE);
                    break;
                case 2: // 验证失败
                    // onDestroy nulls failDialog, so it is recreated here when needed.
                    if (failDialog == null) {
                        failDialog = new FailDialog();
                    }

                    Dialog dialog = failDialog.getDialog();
                    // When the dialog is already up, a repeated status 2 (from a resume or the
                    // menu re-check) returns without calling show again. The content was already
                    // hidden on the first show.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    failDialog.show(getSupportFragmentManager(), "fail");
                    // 隐藏所有的数据
                    flContainer.setVisibility(View.GONE);
                    break;
                case 1: // 验证成功, 直接跳转
                    ToastUtils.toast(MainNoCertificateActivity.this, "恭喜您! 验证通过了, 让我们开始新的医患之旅吧...");
                    startActivity(new Intent(MainNoCertificateActivity.this, XkmMainActivity.class));
                    // finish() removes this screen, so pressing back in the main activity does not
                    // return here.
                    finish();
                    break;

            }
        }
    };
    /**
     * Loaded from preferences on the first getStatus call and cached. getAddedState reads it too,
     * so it relies on getStatus running first.
     */
    private String departId;
    /**
     * Set by the first back press and cleared 2 seconds later by exitHandler.
     */
    private boolean exit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_no_certificate);

        // Created up front and made cancelable, so the user can dismiss the failure dialog.
        failDialog = new FailDialog();
        failDialog.setCancelable(true);

        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        tvHint = (TextView) findViewById(R.id.tv_name);
        tvHint.setOnClickListener(this);
        flContainer = (FrameLayout) findViewById(R.id.fl_container);

        FloatingActionMenu actionMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        actionMenu.setIconAnimated(false);
        actionMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ivDelete.setOnClickListener(this);
        // Must exist before onBackPressed runs, because that method posts the flag reset on it.
        exitHandler = new Handler();
        bindAccountToCloudPush();
    }

    /**
     * Binds the stored "userId" (empty by default) to the push service. If the service is
     * unavailable, binding is skipped. Success or failure is only logged.
     */
    public void bindAccountToCloudPush() {
        final String phone = SharedPrefenceUtil.getString("userId", "");
        CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
        if (pushService != null) {
            pushService.bindAccount(phone, new CommonCallback() {
                public void onSuccess() {
                    LogUtil.d(TAG, "绑定账号到云通道成功, 账号：" + phone);
                }

                public void onFailed(String var1, String var2) {
                    LogUtil.d(TAG, "绑定账号到云通道失败,var1:" + var1 + ", var2:" + var2 + ",,账号:" + phone);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        failDialog = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // getStatus runs first because it loads departId, which getAddedState needs. Otherwise
        // getAddedState would skip its request on the first resume.
        getStatus();
        getAddedState();
    }

    private void getAddedState() {
        // The default of true means the check runs until a response stores false. After that,
        // every later resume returns at once without a request.
        boolean added = SharedPrefenceUtil.getBoolean("added", true);
        if (!added) {
            return;
        }
        if (!TextUtils.isEmpty(departId)) {
            Call<AddedVo> call = getWebService().getAddedState(departId);
            requestNetwork(call, false, new NetResponseListener<AddedVo>() {
                @Override
                public void onResponse(AddedVo body) {
                    // Only a response message of "1" updates the stored flag. Any other message
                    // leaves the previous value in place.
                    if ("1".equals(body.getResponseMsg())) {
                        SharedPrefenceUtil.putBoolean("added", body.isAdd());
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("menu");
                final PatientManageDialog manageDialog;
                // An existing "menu" fragment is reused by tag. A new one gets two entries, and
                // their positions 0 and 1 are what onMenuItemClick branches on.
                if (fragment == null) {
                    manageDialog = new PatientManageDialog();
                    Bundle bundle = new Bundle();
                    ArrayList<String> menus = new ArrayList<>(2);
                    menus.add("检查认证状态");
                    menus.add("退出小科秘");
                    bundle.putStringArrayList("menus", menus);
                    manageDialog.setArguments(bundle);

                    manageDialog.setOnMenItemClickListener(this);
                } else {
                    manageDialog = (PatientManageDialog) fragment;
                }
                manageDialog.show(fm, "menu");
                break;
            case R.id.iv_delete:
                flContainer.setVisibility(View.GONE);
                break;
        }
    }

    private void getStatus() {
        // An empty string read here is still non-null, so preferences are read only on the first
        // call. A missing department then keeps producing the toast.
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        if (TextUtils.isEmpty(departId)) {    //没有科室还瞎操作
            ToastUtils.toast(this, R.string.hint_user_no_department);
            return;
        }
        Call<DeptRegisterInfo> departmentInfoCall = getWebService().getDeptRegisterInfo(departId);
        requestNetwork(departmentInfoCall, false, new NetResponseListener<DeptRegisterInfo>() {
            @Override
            public void onResponse(DeptRegisterInfo body) {
                if ("1".equals(body.getResponseMsg())) {
                    String name = body.getName();
                    int status = body.getStatus();
                    // Status 2 is the failure case handled by the Handler. The department id and
                    // reason become the arguments of the dialog it will show.
                    if (status == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("departId", body.getId());
                        bundle.putString("reason", body.getReason());
                        if (failDialog == null) {
                            failDialog = new FailDialog();
                        }
                        // An existing arguments Bundle is cleared and refilled rather than
                        // replaced. This avoids calling setArguments on a fragment that may
                        // already be attached.
                        if (failDialog.getArguments() != null) {
                            failDialog.getArguments().clear();
                            failDialog.getArguments().putAll(bundle);
                        } else {
                            failDialog.setArguments(bundle);
                        }
                    } else {
                        LoginerInfoVo loginerInfoVo = body.getLogin();
                        if (loginerInfoVo != null) {
                            loginerInfoVo.putValues(true);
                        }
                    }
                    // Sent only after the dialog's arguments are set. The dialog therefore carries
                    // the current reason when the Handler shows it.
                    handler.sendEmptyMessage(status);
                    if (!TextUtils.isEmpty(name)) {
                        // Keeps the last two characters for the short label. For example, a
                        // five-character name becomes its final two characters, while names of up
                        // to two characters are shown whole.
                        if (name.length() > 2) {
                            name = name.substring(name.length() - 2, name.length());
                        }
                    }
                    tvHint.setText(name);
                }
            }
        });

    }

    private Handler exitHandler;

    @Override
    public void onBackPressed() {
        // On the second press within the window, the normal back behaviour runs.
        if (exit) {
            super.onBackPressed();
            return;
        }

        ToastUtils.toast(this, R.string.exit_commit);
        exit = true;
        // Reopens the window after 2000 ms. A second press 1.5 s after the first exits, but one
        // after 3 s only shows the toast again.
        exitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exit = false;
            }
        }, 2000);

    }

    @Override
    public void onMenuItemClick(int position, String menuText, String extra, String tag) {
        // Position 0 ("check status") repeats the server check. Any other position clears the
        // shared preferences and closes the screen.
        if (position == 0) {
            getStatus();
        } else {
            DataCleanManager.cleanSharedPreference(getApplicationContext());
            finish();
        }
    }
}
