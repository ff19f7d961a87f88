/*
 * Collects one department manager (director or head nurse, chosen by the resolved type) and one
 * office nurse, then submits both together in one invite request. The type comes from the
 * launching intent or from preferences, and it sets the screen titles, the wording of the toasts
 * and the role code given to the manager contact. Either pair of fields can be filled from the
 * contact picker; request codes 1 and 2 send the picked contact back to the right pair. On success
 * the returned tribe is stored and cached, a change broadcast goes out, and the screen either
 * restarts the main activity or returns RESULT_OK to its caller. Back presses are held by a
 * confirm dialog until the user confirms.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AddMembersVo;
import com.zensara.xkm.vo.InviteMembersVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.focus.BothTextFoucsHelper;

/**
 * 添加管理员
 */

public class AddMasterActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private static final String TAG = AddMasterActivity.class.getSimpleName();
    private EditText etPhone, etName, etOfficeName, etOfficePhone;
    /**
     * Resolved screen type: 32 selects the director wording; any other value selects the head
     * nurse wording. The manager contact gets the other code (32 gives 31, anything else gives
     * 32).
     */
    private int type;
    /**
     * Set only by the cancel dialog's confirm action; while false, onBackPressed shows the dialog
     * instead of leaving.
     */
    private boolean exit = false;
    /**
     * Commit view, disabled after a successful submit.
     */
    private View button;
    /**
     * Built on first use in showCancelDialog and reused after that, so its listener is attached
     * only once.
     */
    private CancelDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_master);
        initViews();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_add);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint);
        LinearLayout linearLayout1, linearLayout2, linearLayout3, linearLayout4;
        linearLayout1 = (LinearLayout) findViewById(R.id.ll_name);
        linearLayout2 = (LinearLayout) findViewById(R.id.ll_phone);
        linearLayout3 = (LinearLayout) findViewById(R.id.ll_office_name);
        linearLayout4 = (LinearLayout) findViewById(R.id.ll_office_phone);
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etOfficeName = (EditText) findViewById(R.id.et_office_name);
        etOfficePhone = (EditText) findViewById(R.id.et_office_phone);
        findViewById(R.id.iv_back).setOnClickListener(this);
        button = findViewById(R.id.tv_commit);
        button.setOnClickListener(this);
        findViewById(R.id.tv_menu).setOnClickListener(this);
        findViewById(R.id.tv_office_menu).setOnClickListener(this);

        // An extra of 0 counts as absent, so the stored "type" is used, and that defaults to 31.
        // For example, with no extra and no stored value the type is 31 and the head nurse title
        // is shown.
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            LogUtil.i(TAG, "type: " + type);
            type = SharedPrefenceUtil.getInt("type", 31);
        }
        if (type == 32) {
            tvTitle.setText(R.string.create_chairman);
            tvHint.setText("组织科室实现移动管理");
        } else {
            tvTitle.setText(R.string.create_head_nurse);
            tvHint.setText("协助您管理科室");
        }

        // Each helper links a row container to its edit text; no label view is given here.
        new BothTextFoucsHelper(linearLayout1, etName, null);
        new BothTextFoucsHelper(linearLayout2, etPhone, null);
        new BothTextFoucsHelper(linearLayout3, etOfficeName, null);
        new BothTextFoucsHelper(linearLayout4, etOfficePhone, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit: // 确定
                // Both pairs are checked before the null test, so when both are invalid each can
                // show its own toast. The list order is always manager first, then office nurse.
                ContactBean master = getMasterInput(false);
                ContactBean officeNurse = getOfficeInput(false);
                if (master == null || officeNurse == null)
                    break;
                List<ContactBean> users = new ArrayList<>();
                users.add(master);
                users.add(officeNurse);
                callNetwork(users);
                break;
            case R.id.tv_menu:
                // The request code records which pair of fields the picked contact should fill in
                // onActivityResult.
                goToContact(1);
                break;
            case R.id.tv_office_menu:
                goToContact(2);
                break;
        }
    }

    private void goToContact(int requestCode) {
        Intent intent = new Intent(this, ContactSelectActivity.class);
        // Silent mode: only complete pairs with a valid phone go to the picker as current entries,
        // and nothing is toasted.
        ContactBean officeBean = getOfficeInput(true);
        ContactBean masterBean = getMasterInput(true);
        ArrayList<ContactBean> list = new ArrayList<>();
        if (officeBean != null) {
            list.add(officeBean);
        }
        if (masterBean != null) {
            list.add(masterBean);
        }
        intent.putParcelableArrayListExtra("data", list);
        intent.putExtra("mode", ListView.CHOICE_MODE_SINGLE);
        startActivityForResult(intent, requestCode);
    }

    private void callNetwork(List<ContactBean> users) {
        InviteMembersVo inviteEntity = new InviteMembersVo();
        // Falls back to an empty department id. It is final so the callback can reuse it for the
        // cache update.
        final String departId = SharedPrefenceUtil.getString("departId", "");
        inviteEntity.setDepartmentId(departId);
        inviteEntity.setUsers(users);
        inviteEntity.setDoctorId(SharedPrefenceUtil.getString("userId", null));
        Call<AddMembersVo> call = getWebService().inviteDeptMembers(inviteEntity);
        requestNetwork(call, true, new NetResponseListener<AddMembersVo>() {
            @Override
            public void onResponse(AddMembersVo body) {
                // A response message of "1" means success; any other value goes to the per-field
                // error handling.
                if ("1".equals(body.getResponseMsg())) {
                    button.setEnabled(false);
                    // A tribe of 0 is treated as none. Otherwise the tribe is stored and written
                    // to the cache for this user and department, with -1 passed as the last
                    // argument.
                    if (body.getTribe() != 0){
                        SharedPrefenceUtil.putLong("tribe", body.getTribe());
                        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(AddMasterActivity.this);
                        String userId = SharedPrefenceUtil.getString("userId", null);
                        cacheManager.modifyDeptTribeOrAccess(userId, departId, body.getTribe(), -1);
                    }
                    ToastUtils.toast(AddMasterActivity.this, "添加科室管理人员成功...");
                    Intent contentIntent = new Intent("xkm.content.change.receiver");
                    contentIntent.putExtra("tag", "xkm_colleagues_change");
                    sendBroadcast(contentIntent);
                    // With no "from" extra, the main activity starts in a fresh task; with one,
                    // the caller receives RESULT_OK instead.
                    String from = getIntent().getStringExtra("from");
                    if (TextUtils.isEmpty(from)) {
                        Intent intent = new Intent(AddMasterActivity.this, XkmMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    // The errors list holds phone numbers the server rejected. A field is marked
                    // only when its current text matches an entry exactly.
                    List<String> errors = body.getErrors();
                    if (errors != null) {
                        String phone = etPhone.getText().toString();
                        if (!TextUtils.isEmpty(phone)) {
                            if (errors.contains(phone)) {
                                etPhone.setError("该成员已在其他科室注册");
                            }
                        }
                        phone = etOfficePhone.getText().toString();
                        if (!TextUtils.isEmpty(phone)) {
                            if (errors.contains(phone)) {
                                etOfficePhone.setError("该成员已在其他科室注册");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * With ignore true, returns a bean only for a non-empty name and a valid phone, and shows no
     * message. With ignore false, it toasts about the first check that fails (name, then phone
     * present, then phone format) and returns null.
     */
    private ContactBean getMasterInput(boolean ignore) {
        ContactBean bean = null;
        String name = etName.getText().toString();
        String phone = etPhone.getText().toString();
        if (ignore) {
            if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || !CommonUtil.isMobilePone(phone))) {
                bean = new ContactBean(name, phone);
                bean.setType(type == 32 ? 31 : 32);
            }
        } else {
            if (TextUtils.isEmpty(name)) {
                if(type == 32){
                    ToastUtils.toast(this, "请输入科主任的姓名...");
                } else {
                    ToastUtils.toast(this, "请输入护士长的姓名...");
                }
                return null;
            }
            if (TextUtils.isEmpty(phone)) {
                if(type == 32){
                    ToastUtils.toast(this, "请输入科主任的手机号...");
                } else {
                    ToastUtils.toast(this, "请输入护士长的手机号...");
                }
                return null;
            }
            if (!CommonUtil.isMobilePone(phone)) {
                if(type == 32) {
                    ToastUtils.toast(this, "科主任的手机号不正确...");
                } else {
                    ToastUtils.toast(this, "护士长的手机号不正确...");
                }
                return null;
            }
            bean = new ContactBean(name, phone);
            bean.setType(type == 32 ? 31 : 32);
        }

        return bean;
    }

    @Override
    public void onBackPressed() {
        // Only after the user confirms in the dialog does the back press reach the default
        // handling.
        if (exit) {
            super.onBackPressed();
        } else
            showCancelDialog();
    }

    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
                @Override
                public void onCommited(Object tag) {
                    // Marks the screen as leaving, so onBackPressed no longer intercepts, then
                    // clears the task and opens the main activity.
                    exit = true;
                    Intent intent = new Intent(AddMasterActivity.this, XkmMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        }
        cancelDialog.show("cancel", "暂时放弃添加科室管理人员?");
    }

    /**
     * Same checks as getMasterInput, but the wording is fixed and the role code is always 31 + 310
     * = 341, whatever the screen type.
     */
    private ContactBean getOfficeInput(boolean ignore) {
        ContactBean bean = null;
        String name = etOfficeName.getText().toString();
        String phone = etOfficePhone.getText().toString();
        if (ignore) {
            if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || !CommonUtil.isMobilePone(phone))) {
                bean = new ContactBean(name, phone);
                bean.setType(31 + 310);
            }
        } else {
            if (TextUtils.isEmpty(name)) {
                ToastUtils.toast(this, "请输入办公护士的姓名..");
                return null;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toast(this, "请输入办公护士的手机号...");
                return null;
            }
            if (!CommonUtil.isMobilePone(phone)) {
                ToastUtils.toast(this, "办公护士的手机号码不正确...");
                return null;
            }

            bean = new ContactBean(name, phone);
            bean.setType(31 + 310);
        }

        return bean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The picked contact arrives in the "data" extra, and its phone
        // goes through CommonUtil.pickPhone before it fills the field.
        if (resultCode == RESULT_OK) {
            ContactBean bean = (ContactBean) data.getParcelableExtra("data");
            LogUtil.i(TAG, bean.toString());
            // Code 1 fills the manager fields and code 2 fills the office nurse fields, matching
            // goToContact.
            if (requestCode == 1) {
                etName.setText(bean.getName());
                etPhone.setText(CommonUtil.pickPhone(bean.getPhone()));
            }

            if (requestCode == 2) {
                etOfficeName.setText(bean.getName());
                etOfficePhone.setText(CommonUtil.pickPhone(bean.getPhone()));
            }
        }
    }
}
