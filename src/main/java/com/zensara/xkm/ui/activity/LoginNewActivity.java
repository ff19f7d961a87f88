/*
 * Runs a phone-number login backed by an SMS verification code. Tapping the code link checks the
 * number, asks the server for a code, keeps the returned code and number in fields, and starts a
 * 60-second countdown. Confirming compares the typed code and number with those fields. It then
 * fetches and caches an access token if none is stored, scheduling an expiry broadcast. Finally it
 * logs in and picks the next screen from the response's need flag and department list.
 */
package com.zensara.xkm.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.net.AccessToken;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.AccountManager;
import com.zensara.xkm.manager.IMAccountManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.LoginUserVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.vo.PublicResponseVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.focus.ButtonEnableWatcher;

/**
 * Handles every click itself through onClick; back presses go through a confirm dialog unless exit
 * is already set.
 */
public class LoginNewActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private static final String TAG = LoginNewActivity.class.getSimpleName();

    private EditText etPhone, etCode;
    private TextView tvCode, tvTime;
    private CheckBox checkBox;
    /**
     * phoneNum is the number the last code was requested for, and code is the verification code
     * the server returned for it; checkAndNext matches the user's input against both.
     */
    private String phoneNum, code;
    /**
     * Reset to 0 on each code request and set to the arrival time of a successful reply.
     */
    private long time;

    /**
     * Set only by the cancel dialog's confirm button, so that the following onBackPressed call
     * reaches super and closes the screen.
     */
    private boolean exit;
    private CancelDialog cancelDialog;

    /**
     * Drives the resend countdown on the main thread; num is the number of seconds still to show.
     */
    private Handler handler = new Handler();
    private int num = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT this instance finishes
        // without a layout, so its view fields stay null.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            LogUtil.i(TAG, "onCreate");
            setContentView(R.layout.activity_login_new);
            initViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views can be null here when onCreate finished early.
        if (etCode != null && tvCode != null) {
            // Once a code has been typed, the request link stays hidden.
            if (!TextUtils.isEmpty(etCode.getText())) {
                tvCode.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown runnable so it cannot touch views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        Button btNext = (Button) findViewById(R.id.bt_sure);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_password);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvTime = (TextView) findViewById(R.id.tv_time);
        findViewById(R.id.tv_hint).setOnClickListener(this);
        findViewById(R.id.tv_choose).setOnClickListener(this);
        btNext.setOnClickListener(this);
        tvCode.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        // The code field cannot be focused until getsecurityCode has accepted a phone number and
        // made it focusable.
        etCode.setFocusable(false);
        etCode.setFocusableInTouchMode(false);

        checkBox = (CheckBox) findViewById(R.id.cb_select);

        // The watcher is built from the sure button and both input fields, and each check-box
        // change is passed to it through setExtraControl.
        final ButtonEnableWatcher watcher = new ButtonEnableWatcher(btNext, etPhone, etCode);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                watcher.setExtraControl(isChecked);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press only shows the dialog; confirming sets exit and calls back in,
        // which then takes the super path.
        if (exit) {
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        // Built once on first use and reused on later back presses.
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
                @Override
                public void onCommited(Object tag) {
                    exit = true;
                    onBackPressed();
                }
            });
        }
        cancelDialog.show("cancel", "是否要放弃本次登录?");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_hint:
                Intent intent = new Intent(this, AppWebViewActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.bt_sure:
                checkAndNext();
                break;
            case R.id.tv_time:
                String hint = tvTime.getText().toString();
                // During the countdown the label shows seconds such as "42s", so the tap is
                // ignored. It only re-requests a code after the countdown has written its resend
                // text.
                if (hint != null && hint.contains("重新")) {
                    getsecurityCode();
                }
                break;
            case R.id.tv_choose:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.tv_code:
                // Disabled at once against repeated taps; getsecurityCode re-enables it when the
                // phone number is rejected.
                tvCode.setEnabled(false);
                getsecurityCode();
                break;
            default:
                break;
        }
    }

    private void getsecurityCode() {
        final String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toast(this, R.string.ver_phone_null);
            tvCode.setEnabled(true);
        } else if (!CommonUtil.isMobilePone(phone)) {
            ToastUtils.toast(this, R.string.ver_phone_disable);
            tvCode.setEnabled(true);
        } else {
            // From here on the number is accepted: the link is hidden, and the field is unlocked
            // and focused for typing the code.
            tvCode.setVisibility(View.GONE);
            phoneNum = phone;
            time = 0;

            etCode.setFocusable(true);
            etCode.setFocusableInTouchMode(true);
            etCode.requestFocus();

            Call<PublicResponseVo> call = RestService.getInstance().getCertificationCode(this, phoneNum);
            requestNetwork(call, false, new NetResponseListener<PublicResponseVo>() {
                @Override
                public void onResponse(PublicResponseVo body) {
                    // A response message of "1" means success and carries the code; any other
                    // message is shown to the user as is.
                    if ("1".equals(body.getResponseMsg())) {
                        code = body.getCode();
                        time = System.currentTimeMillis();
                    } else {
                        ToastUtils.toast(LoginNewActivity.this, body.getResponseMsg());
                    }
                }
            });
            // The countdown starts without waiting for the server reply. The first run shows "60s"
            // and leaves num at 59, and each later run follows 1000 ms after the previous one.
            // After "1s", num is 0, so the next run shows the resend text and resets num to 60 for
            // the next request.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (num <= 0) {
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText("重新获取");
                        num = 60;
                    } else {
                        tvTime.setVisibility(View.VISIBLE);
                        etCode.setHint(R.string.ver_code_null);
                        tvTime.setText(num-- + "s");
                        handler.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order: phone empty, phone format, code empty, code match, then phone match;
     * only the first failure is reported.
     */
    private void checkAndNext() {
        final String code = etCode.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toast(this, R.string.ver_phone_null);
        } else if (!CommonUtil.isMobilePone(phone)) {
            ToastUtils.toast(this, R.string.ver_phone_disable);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.toast(this, R.string.ver_code_null);
        } else if (!TextUtils.isEmpty(this.code) && this.code.equals(code)) {
            // The number must still be the one the code was sent to; a number edited after the
            // request is rejected.
            if (phoneNum != null && phoneNum.equals(phone)) {
                // When checkNetEnable returns false this method does nothing further and no
                // loading dialog appears.
                if (CommonUtil.checkNetEnable(this)) {
                    showLoadingDialog();
                    // A token is requested only when none is stored; a cached one goes straight to
                    // login.
                    String token = SharedPrefenceUtil.getString("access_token", null);
                    if (token == null) {
                        LogUtil.i(TAG, "token is null");
                        Call<AccessToken> call = RestService.getInstance().getAccessToken(this, phone, code);
                        call.enqueue(new Callback<AccessToken>() {
                            @Override
                            public void onResponse(Response<AccessToken> response, Retrofit retrofit) {
                                // A response counts only with HTTP 200 and a non-null body; any
                                // other case goes through onFailure(null), which closes the
                                // loading dialog and shows the error toast.
                                if (response.code() == 200) {
                                    AccessToken token = response.body();
                                    LogUtil.i(TAG, "token received: " + (token != null));
                                    if (token != null) {
                                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                        Intent intent = new Intent("xkm_action_access_token_invalid");
                                        // The same action and request code identify the same
                                        // PendingIntent, so cancel removes any alarm left by an
                                        // earlier login before the new one is set.
                                        PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(),
                                                258, intent, 0);
                                        alarmManager.cancel(operation);
                                        // expires_in is in seconds; for example 7200 gives a
                                        // broadcast 7,200,000 ms after now. The long literal keeps
                                        // the product in long arithmetic. An RTC alarm does not
                                        // wake a sleeping device.
                                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
                                                        + token.getExpires_in() * 1000L, operation);

                                        // Stored before login so a later attempt skips the token
                                        // request.
                                        SharedPrefenceUtil.putString("access_token", token.getAccess_token());
                                        SharedPrefenceUtil.putString("refresh_token", token.getRefresh_token());

                                        login(code, phone);
                                    } else {
                                        onFailure(null);
                                    }
                                } else {
                                    onFailure(null);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                dimissLoadingDialog();
                                ToastUtils.toast(LoginNewActivity.this, "服务出错了, 请稍候重试...");
                            }
                        });
                    } else {
                        LogUtil.i(TAG, "token not null");
                        login(code, phone);
                    }
                }
            } else {
                ToastUtils.toast(this, R.string.ver_code_disable);
            }
        } else {
            ToastUtils.toast(this, R.string.ver_code_error);
        }
    }

    private void login(final String code, final String phone) {
        // 调用登录
        final LoginUserVo loginer = new LoginUserVo(this);
        // The verification code is sent as the login password.
        loginer.setPassword(code);
        loginer.setPhone(phone);

        LogUtil.i(TAG, "request: " + JSONUtil.toJson(loginer));
        WebService webService = RestService.getInstance().getCommonService(this, WebService.class);
        Call<LoginerInfoVo> call = webService.login(loginer);
        requestNetwork(call, false, new NetResponseListener<LoginerInfoVo>() {
            @Override
            public void onResponse(LoginerInfoVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    // Clearing phoneNum means another attempt fails the number check until a new
                    // code is requested.
                    phoneNum = null;
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    // Hides the keyboard only if an input method is active and some view has
                    // focus.
                    if (im.isActive() && focus != null) {
                        im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    XKMApplication.getInstance().initActiveAndroid(phone);
                    // 更新用户相关用户和密码至本地accounts
                    AccountManager accountManager = new AccountManager(LoginNewActivity.this);
                    // Saves the phone together with the fixed string "password", not the code.
                    accountManager.putValues(phone, "password");
                    Intent intent = new Intent();
                    int need = body.getNeed();
                    // need 2 opens department creation and leaves this screen open. Any other
                    // value saves the IM credentials and caches the department list first.
                    if (need == 2) {
                        // 用户需要创建或者加入科室
                        intent.setClass(LoginNewActivity.this, CreateDepartmentNewActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        // 更新IM账号和密码到本地 accounts
                        IMAccountManager imAccountManager = new IMAccountManager(LoginNewActivity.this);
                        imAccountManager.putValues(body.getImid(), body.getImpass());

                        List<DepartVo> departments = body.getDepart();
                        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(LoginNewActivity.this);
                        cacheManager.putUserDepartments(body.getUserId(), departments);
                        body.setPhone(phone);
                        // need 1 opens RegistStepActivity with the first department's id and type,
                        // but only when that first entry exists.
                        if (need == 1) {
                            if (departments != null && !departments.isEmpty() && departments.get(0) != null) {
                                DepartVo dpart = departments.get(0);
                                if (dpart != null) {
                                    body.putValues(true);
                                }
                                intent.setClass(LoginNewActivity.this, RegistStepActivity.class);
                                intent.putExtra("name", body.getName());
                                intent.putExtra("id", body.getUserId());
                                intent.putExtra("depart", dpart.getId());
                                intent.putExtra("type", dpart.getType());
                                startActivity(intent);
                            }
                        } else if (departments == null) {
                            ToastUtils.toast(LoginNewActivity.this, "系统异常, 请重新尝试...");
                        } else if (departments != null && departments.size() > 1) {
                            // 多科室界面
                            body.putValues(false);
                            intent.setClass(LoginNewActivity.this, SingleListActivity.class);
                            ArrayList<DepartVo> arrayList = new ArrayList<>(departments);
                            intent.putExtra("data", arrayList);
                            intent.putExtra("type", 0);
                            intent.putExtra("id", body.getUserId());
                            intent.putExtra("name", body.getName());
                            startActivity(intent);
                        } else {
                            // 进入主界面
                            body.putValues(true);
                            Intent i = new Intent("xkm.openIM.login");
                            sendBroadcast(i);
                            intent.setClass(LoginNewActivity.this, XkmMainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } else {
                    ToastUtils.toast(LoginNewActivity.this, body.getResponseMsg());
                }
            }
        });
    }
}
