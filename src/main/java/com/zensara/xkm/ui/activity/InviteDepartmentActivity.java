/*
 * Sends a department invitation for a name and a mobile number, entered by hand or picked from
 * contacts. The invite button starts `ContactSelectActivity` in single-choice mode for request 22.
 * Its result fills both fields. Confirm validates the input, then posts `inviteDepartment` with
 * the phone, the name as creator, and the stored department id, and toasts the outcome.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zensara.xkm.R;
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.HospitalDepartmentVo;

import retrofit.Call;

public class InviteDepartmentActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private EditText etName;
    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_departmetn);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_invite).setOnClickListener(this);
        findViewById(R.id.bt_sure).setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_sure:
                // Final so the success toast in the callback can show the entered name.
                final String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                // Checks run in order: name, then phone present, then mobile format, then
                // department. The first failure shows its hint and sends nothing.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.toast(this, R.string.hint_input_name);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.toast(this, R.string.hint_input_phone);
                    return;
                }
                if (! CommonUtil.isMobilePone(phone)) {
                    ToastUtils.toast(this, R.string.ver_phone_disable);
                    return;
                }
                // A missing department is stored as the default "", which the empty check below
                // rejects.
                String departId = SharedPrefenceUtil.getString("departId", "");
                if (TextUtils.isEmpty(departId)) {
                    ToastUtils.toast(this, R.string.hint_user_no_department);
                    return;
                }
                HospitalDepartmentVo department = new HospitalDepartmentVo();
                department.setPhone(phone);
                // The entered name is sent as the invitation's creator field.
                department.setCreator(name);
                department.setdepartid(departId);
                Call<BaseVo> call = getWebService().inviteDepartment(department);
                requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                    @Override
                    public void onResponse(BaseVo body) {
                        // Only the message "1" is success; the toast then says the invitation for
                        // that name is pending.
                        if ("1".equals(body.getResponseMsg())) {
                            ToastUtils.toast(InviteDepartmentActivity.this, "正在邀请 " + name + " ,请耐心等待...");
                        } else {
                            ToastUtils.toast(InviteDepartmentActivity.this, "操作失败了...");
                        }
                    }
                });
                break;
            case R.id.tv_invite:
                Intent intent = new Intent(this, ContactSelectActivity.class);
                // Single choice and request code 22 pair with the check in onActivityResult.
                intent.putExtra("mode", ListView.CHOICE_MODE_SINGLE);
                startActivityForResult(intent, 22);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves both fields unchanged.
        if (requestCode == 22
                && resultCode == RESULT_OK) {
            // The picked contact arrives as a `ContactBean` under "data", and its values overwrite
            // whatever was typed.
            ContactBean contactBean = data.getParcelableExtra("data");
            etName.setText(contactBean.getName());
            etPhone.setText(contactBean.getPhone());
        }
    }
}
