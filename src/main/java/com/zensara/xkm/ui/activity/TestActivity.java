/*
 * Sends a QR-code login request for the signed-in user once the confirm button is tapped. The code
 * comes from the "data" extra, and the stored access token, department id and user id are added to
 * it. A response message of "1" shows a success toast and closes the screen; any other message is
 * shown as a toast.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.zensara.xkm.R;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.QRLoginInfo;

import retrofit.Call;

/**
 * 二维码登陆测试
 */
public class TestActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回
                onBackPressed();
                break;
            case R.id.bt_sure: {// 确定
                // The scanned code is passed in by the screen that started this one.
                String data = getIntent().getStringExtra("data");

                QRLoginInfo qRLoginInfo = new QRLoginInfo();
                qRLoginInfo.setCode(data);
                String token = SharedPrefenceUtil.getString("access_token", "");
                qRLoginInfo.setAccess_token(token);
                String departId = SharedPrefenceUtil.getString("departId", "");
                qRLoginInfo.setDepartId(departId);
                // The user id is null if none was saved, while the token and department id default
                // to empty strings.
                String userId = SharedPrefenceUtil.getString("userId", null);
                qRLoginInfo.setDoctorId(userId);

                // 不记录access_token
                LogUtil.i("TestActivity", "request: code=" + data + ", departId=" + departId + ", doctorId=" + userId);

                Call<BaseVo> call = getWebService().qrLogin(qRLoginInfo);
                requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                    @Override
                    public void onResponse(BaseVo body) {
                        // Success is recognized only by the exact message "1"; otherwise the
                        // server's message itself is shown to the user.
                        if ("1".equals(body.getResponseMsg())) {
                            ToastUtils.toast(TestActivity.this, "登录成功");
                            onBackPressed();
                        } else {
                            ToastUtils.toast(TestActivity.this, body.getResponseMsg());
                        }
                    }
                });
            }
            break;
        }
    }
}
