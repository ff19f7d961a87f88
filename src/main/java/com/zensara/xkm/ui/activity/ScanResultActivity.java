/*
 * Shows the outcome of a scanned code, read from the "type" and "data" intent extras. When "type"
 * is 0, the patient behind the scanned value is fetched and fills the header icon, sex icon, name
 * and age, and the confirm button stays available to add that patient. Any other type hides the
 * detail row and the button and shows only a hint. Confirming sends an add-patient request built
 * from the same "data" string plus the stored user and department ids. A response message of "1"
 * counts as success for both network calls.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;

import retrofit.Call;

import cynodex.com.tools.image.widget.CynodexIconView;

public class ScanResultActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private Button button;
    private CynodexIconView iconView;
    private ImageView imageView;
    private TextView tvName;
    private TextView tvAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        findViewById(R.id.iv_back).setOnClickListener(this);
        button = (Button) findViewById(R.id.bt_sure);
        button.setOnClickListener(this);
        View detailView = findViewById(R.id.rl_detail);
        detailView.setOnClickListener(this);
        iconView = (CynodexIconView) findViewById(R.id.iv_head);
        imageView = (ImageView) findViewById(R.id.iv_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint);

        // A missing "type" extra becomes -1, which takes the hint branch and echoes the raw scan
        // text.
        int type = getIntent().getIntExtra("type", -1);
        final String result = getIntent().getStringExtra("data");
        LogUtil.i("ScanResultActivity", "type: " + type);
        // Only this branch keeps the detail row and the confirm button visible.
        if (type == 0){
            tvHint.setVisibility(View.GONE);
            String departId = SharedPrefenceUtil.getString("departId", "");
            // The department id falls back to "" but the user id falls back to null. The scanned
            // string itself is sent as the patient key.
            final Call<PatientInfo> call = getWebService().getPatientInfo(departId,
                    SharedPrefenceUtil.getString("userId", null),result);
            requestNetwork(call,true,new NetResponseListener<PatientInfo>(){

                @Override
                public void onResponse(PatientInfo body) {
                    // Any message other than "1" leaves the layout as inflated, with no error
                    // shown.
                    if ("1".equals(body.getResponseMsg())) {
                        String icon = body.getIcon();
                        String sex = body.getSex();
                        // An empty sex hides the icon. "男" selects one drawable, and any other
                        // non-empty value selects the other.
                        if (TextUtils.isEmpty(sex)){
                            imageView.setVisibility(View.GONE);
                        }else {
                            int drawableId = "男".equals(sex)?R.drawable.icon_nanxing:R.drawable.icon_nvxing;
                            imageView.setImageResource(drawableId);
                        }
                        iconView.setImageUri(icon);
                        String name = body.getName();
                        // Both the placeholder text and its circle colour are derived from the
                        // patient name by CommonUtil.
                        iconView.setIconText(CommonUtil.getIconShow(name),
                                CommonUtil.getCircleIconColor(ScanResultActivity.this,name));
                        tvName.setText(name);
                        String age = DateUtil.getAgeShow(body.getAge());
                        // Age is shown only when DateUtil turns the raw value into a non-empty
                        // string. The explicit VISIBLE resets any earlier GONE.
                        if (TextUtils.isEmpty(age)){
                            tvAge.setVisibility(View.GONE);
                        }else {
                            tvAge.setVisibility(View.VISIBLE);
                            tvAge.setText(age);
                        }
                        // Status 2 locks the button with a label saying the patient is already in
                        // the list, so no add request can be sent.
                        if(body.getStatus() == 2){
                            button.setEnabled(false);
                            button.setText("已在您的患者列表");
                        }
                    }
                }
            });

        }else {
            tvHint.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);

            // Type 1 gets a fixed message that doctor friends can't be added. Every other non-zero
            // type shows the scanned text.
            if(type == 1){
                tvHint.setText("很抱歉, 暂不支持添加医生好友...");
            }else {
                tvHint.setText("扫描结果: " + result);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_sure:
                // This re-reads the same extra used for the lookup in onCreate, so the add request
                // targets the patient that was displayed.
                final String result = getIntent().getStringExtra("data");
                String userId = SharedPrefenceUtil.getString("userId",null);
                // The friend id is the scanned value, the id is the current user, and the
                // department comes from preferences.
                FriendVo friendRequest = new FriendVo();
                friendRequest.setFriendId(result);
                friendRequest.setId(userId);
                String departId = SharedPrefenceUtil.getString("departId", "");
                friendRequest.setDepartId(departId);
                final Call<BaseVo> call = getWebService().addMyPatient(friendRequest);
                requestNetwork(call,true,new NetResponseListener<BaseVo>(){

                    @Override
                    public void onResponse(BaseVo friendResult) {
                        if ("1".equals(friendResult.getResponseMsg())) {
                            // The button is disabled after success so the same patient isn't added
                            // twice from this screen.
                            button.setEnabled(false);
                            YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                            IYWContactService contactService = imKit.getContactService();
                            // The blacklist is enabled before the removal call below.
                            IYWContactService.enableBlackList();
                            // The IM id is the second "_"-separated segment of the scanned value;
                            // for example, "p_123_x" gives "123".
                            String imId = result.split("_")[1];
                            contactService.removeBlackContact(imId, "YOUR_IM_APP_KEY", null);
                            // The toast reuses the name already shown in tvName rather than any
                            // field of the response.
                            ToastUtils.toast(ScanResultActivity.this, "添加我的患者 \"" + tvName.getText().toString() + "\" 成功...");
                            // This broadcast carries the action and a tag, so listening screens
                            // can refresh their patient lists.
                            Intent intent = new Intent("xkm.content.change.receiver");
                            intent.putExtra("tag", "xkm_my_patients_change");
                            sendBroadcast(intent); // 发送列表通知
                        }else {
                            ToastUtils.toast(ScanResultActivity.this, "添加我的患者 \"" + tvName.getText().toString() + "\" 失败...");
                        }
                    }
                });
                break;
        }
    }
}
