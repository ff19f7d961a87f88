/*
 * Lets the user pick a monthly consultation price, either from a fixed list or as a custom value,
 * and then either hands it back or saves it on the server. A list tap or a committed custom value
 * both go to setPriceResult. There, the "back" extra decides whether the price is simply returned,
 * and the "open" extra decides whether the server call updates existing settings or creates new
 * ones with the consultation switched on. A custom value is appended to the list before it is
 * submitted.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.ConsultVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Call;

public class PriceChooseActivity extends XkmBasicTemplateActivity implements
        View.OnClickListener, NormalEditDialog.OnEditCommitListener {
    private static final String TAG = PriceChooseActivity.class.getSimpleName();
    private TextView tvHint;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Created on the first custom-price tap and reused afterwards.
     */
    private NormalEditDialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the plan item layout; the title and the date line are given this screen's own
        // text.
        setContentView(R.layout.activity_plan_item);

        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        ((TextView) findViewById(R.id.tv_title)).setText("选择咨询价格");
        tvHint = (TextView) findViewById(R.id.tv_hint);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        View view = findViewById(R.id.tv_custome);
        view.setOnClickListener(this);
        view.setVisibility(View.VISIBLE);

        // The date line is repurposed to show the price unit.
        tvDate.setText("单位: 元/月");

        tvHint.setVisibility(View.GONE);

        final MaterialRefreshLayout refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (ListView) findViewById(R.id.lv_list);

        String[] datas = {"0（免费）", "98", "128", "298", "598"};
        // The array is copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw when a custom price is added.
        adapter = new ArrayAdapter<>(this, R.layout.item_plan_item, new ArrayList<>(Arrays.asList(datas)));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String price = adapter.getItem(position);
                setPriceResult(price);
            }
        });
    }

    private void setPriceResult(String price) {
        // the free entry carries a label after its leading "0"
        float fee = Float.parseFloat(price.startsWith("0（") ? "0" : price);
        // Rejects a negative custom value, for example "-5", if the digit check let it through.
        if (fee < 0) {
            ToastUtils.toast(this, "您正输入一个小于0的数字, 请重新输入...");
        } else {
            // In return-only mode nothing is sent to the server; the caller gets the price string
            // directly.
            boolean back = getIntent().getBooleanExtra("back", false);
            if (back) {
                Intent data = new Intent();
                // The raw string is returned, for example "0（免费）", not the parsed fee.
                data.putExtra("data", price);
                setResult(RESULT_OK, data);
                this.finish();
            } else {
                ConsultVo consult = new ConsultVo();
                consult.setFee(fee);
                // The doctor id comes from the "userId" preference and is null if that was never
                // stored.
                String doctorId = SharedPrefenceUtil.getString("userId", null);
                consult.setDoctorId(doctorId);

                // The request carries exactly one patient, taken from the "data" extra.
                List<String> patients = new ArrayList<>();
                String patientID = getIntent().getStringExtra("data");
                patients.add(patientID);
                consult.setPatients(patients);

                LogUtil.i(TAG, "request: " + JSONUtil.toJson(consult));

                boolean open = getIntent().getBooleanExtra("open", false);
                Call<BaseVo> call;
                // With "open" true the existing settings are updated and the open flag is left
                // unset; otherwise new settings are created with open set to true.
                if (open) {
                    call = getWebService().updateConsutedSettings(consult);
                } else {
                    consult.setOpen(true);
                    call = getWebService().createConsutedSettings(consult);
                }
                requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                    @Override
                    public void onResponse(BaseVo body) {
                        // On success the caller receives the same "data" result as in return-only
                        // mode; any other response only shows a failure toast and keeps the screen
                        // open.
                        if ("1".equals(body.getResponseMsg())) {
                            ToastUtils.toast(PriceChooseActivity.this, "设置成功, 即将跳转回原来界面...");
                            Intent data = new Intent();
                            data.putExtra("data", price);
                            setResult(RESULT_OK, data);
                            PriceChooseActivity.this.finish();
                        } else {
                            ToastUtils.toast(PriceChooseActivity.this, "设置失败...");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_custome:
                // The dialog and its listener are set up once, so repeated taps reuse the same
                // dialog.
                if (editDialog == null) {
                    editDialog = new NormalEditDialog(this);
                    editDialog.setOnEditCommitListener(this);
                }
                editDialog.show("price", "自定义价格", "", "请输入您要的价格");
                break;
        }
    }

    @Override
    public void onEditCommited(EditText view, CharSequence content) {
        // Non-numeric text is stopped here, so Float.parseFloat in setPriceResult only sees
        // numeric input.
        if (!ExpectDatesUtils.isDoubleNumber(content.toString())) {
            ToastUtils.toast(this, "请输入一个纯数字内容");
        } else {
            // The custom price stays in the list even if the server call that follows fails.
            adapter.add(content.toString());
            setPriceResult(content.toString());
        }
    }
}
