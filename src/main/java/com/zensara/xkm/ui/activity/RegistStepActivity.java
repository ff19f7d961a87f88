/*
 * Completes a newly registered user's profile with a real name and a chosen position, then sends
 * it to the server. The name is prefilled from the "name" extra; the position is picked from a
 * PatientManageDialog whose menu depends on the "type" extra. On a successful submit, the screen
 * hides the keyboard, broadcasts the IM login action, stores the derived type and the name in
 * preferences, and opens XkmMainActivity as a fresh task. Leaving by back goes through a
 * confirmation dialog first.
 */
package com.zensara.xkm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.fragment.PatientManageDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.CompleteEntity;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Call;

public class RegistStepActivity extends XkmBasicTemplateActivity implements
        View.OnClickListener, PatientManageDialog.OnMenuItemClickListener {
    private static final String TAG = RegistStepActivity.class.getSimpleName();
    private EditText etName;
    private TextView tvChoose;
    /**
     * Stays false until the user confirms the cancel dialog; while false, back only shows that
     * dialog.
     */
    private boolean exit;
    /**
     * Created on the first back press and reused afterwards.
     */
    private CancelDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_step);
        initViews();
    }

    private void initViews() {
        etName = (EditText) findViewById(R.id.et_name);
        tvChoose = (TextView) findViewById(R.id.tv_choose);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        // A missing "name" extra leaves the field empty, since TextView shows null as empty text.
        etName.setText(getIntent().getStringExtra("name"));

        tvChoose.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
                @Override
                public void onCommited(Object tag) {
                    // The flag must be set before calling onBackPressed again, or that call would
                    // just reopen the dialog.
                    exit = true;
                    // Disposes ActiveAndroid before the screen exits.
                    ActiveAndroid.dispose();
                    onBackPressed();
                }
            });
        }
        cancelDialog.show("cancel", "完善信息是科室高效协作的前提,请务必准确填写?");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // The name is checked before the position, so only one hint toast is shown at a
                // time.
                final String name = etName.getText().toString();
                String position = tvChoose.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.toast(this, R.string.hint_input_real_name);
                } else if (TextUtils.isEmpty(position)) {
                    ToastUtils.toast(this, R.string.hint_choose_position);
                } else {
                    final Intent intent = getIntent();
                    // Any position text containing "医" gives type 33; every other choice gives 34.
                    final int type = position.contains("医") ? 33 : 34;

                    final CompleteEntity entity = new CompleteEntity();
                    entity.setDepartId(intent.getStringExtra("depart"));
                    entity.setId(intent.getStringExtra("id"));
                    entity.setSkill(position);
                    entity.setName(name);
                    Call<BaseVo> call = getWebService().completeDoctorInfo(entity);
                    requestNetwork(call, false, new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            // Any responseMsg other than "1" does nothing, and the user stays on
                            // this screen to retry.
                            if ("1".equals(body.getResponseMsg())) {
                                InputMethodManager im = (InputMethodManager)
                                        getSystemService(Context.INPUT_METHOD_SERVICE);
                                View focus = getCurrentFocus();
                                // No view may have focus, in which case there is no window token
                                // and the keyboard is left alone.
                                if (focus != null) {
                                    im.hideSoftInputFromWindow(focus.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                //登录IM
                                Intent imIntent = new Intent("xkm.openIM.login");
                                sendBroadcast(imIntent);

                                // The derived type is stored only when no "type" extra was passed,
                                // so a type given by the caller is not overwritten.
                                int extraType = getIntent().getIntExtra("type", 0);
                                if (extraType == 0) {
                                    LogUtil.i(TAG, "type: " + type);
                                    SharedPrefenceUtil.putInt("type", type);
                                }
                                // Stores the name as sent in the request, not as re-read from the
                                // field.
                                SharedPrefenceUtil.putString("name", entity.getName());

                                Intent mainIntent = new Intent(RegistStepActivity.this, XkmMainActivity.class);
                                // NEW_TASK together with CLEAR_TASK drops this screen and
                                // everything beneath it, so back from the main screen cannot
                                // return here.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(mainIntent);

                                RegistStepActivity.this.finish();
                            }
                        }
                    });
                }
                break;
            case R.id.tv_choose:
                PatientManageDialog positionDialog;
                // Looks up the dialog by its tag, so a dialog already registered under
                // "position_normal" is shown again rather than built anew.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("position_normal");
                if (fragment == null) {
                    positionDialog = new PatientManageDialog();
                    positionDialog.setCancelable(true);
                    positionDialog.setOnMenItemClickListener(this);
                    int type = getIntent().getIntExtra("type", 0);
                    Bundle args = new Bundle();
                    ArrayList<String> menus = new ArrayList<>();
                    String[] doctors = getResources().getStringArray(R.array.doctor_position);
                    String[] nurse = getResources().getStringArray(R.array.nurse_position);
                    // The menu follows the "type" extra: 0 gives the doctor and nurse lists
                    // together, 32 or 34 give only the nurse list, and any other value gives only
                    // the doctor list.
                    if (type == 0) {
                        menus.addAll(Arrays.asList(doctors));
                        menus.addAll(Arrays.asList(nurse));
                    } else if (type == 32 || type == 34) {
                        menus.addAll(Arrays.asList(nurse));
                    } else {
                        menus.addAll(Arrays.asList(doctors));
                    }
                    args.putStringArrayList("menus", menus);
                    positionDialog.setArguments(args);
                } else {
                    positionDialog = (PatientManageDialog) fragment;
                }
                positionDialog.show(getSupportFragmentManager(), "position_normal");
                break;
        }
    }

    @Override
    public void onMenuItemClick(int position, String menuText, String extra, String tag) {
        // The chosen text becomes the position sent at commit and the text from which the stored
        // type is derived.
        tvChoose.setText(menuText);
    }
}
