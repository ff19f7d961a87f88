/*
 * Shows a patient's consultation service state, fetched from the server once in onCreate, and lets
 * the doctor change the monthly price through PriceChooseActivity. The response selects one of
 * three displays: the in-progress label, the "already set" stub with expiry date and fee, or the
 * "not set" stub. Each stub wires up a price row and a switch that enables it. The open flag and
 * tvPrice are set while building those views and are read later by onClick and onActivityResult.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.ConsultVo;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.widget.SwitchButton;

public class ConsultActivity extends XkmBasicTemplateActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvTime;
    private TextView tvPrice;
    private TextView tvIng;
    private SwitchButton switchButton;
    private ViewStub vsNo;
    private ViewStub vsAlready;
    private View priceMenu;
    /**
     * Stays true unless the server reports the service as closed and no bed extra was passed. It
     * is sent to the price chooser.
     */
    private boolean open = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult);
        findViewById(R.id.tv_title).setOnClickListener(this);
        View view = findViewById(R.id.tv_commit);
        view.setOnClickListener(this);
        // The commit button is hidden, since this screen has no save action of its own.
        view.setVisibility(View.GONE);
        tvIng = (TextView) findViewById(R.id.tv_ing);
        vsNo = (ViewStub) findViewById(R.id.vs_no);
        vsAlready = (ViewStub) findViewById(R.id.vs_already);
        // Without a patient id no request is made and neither stub is inflated.
        String patientId = getIntent().getStringExtra("data");
        if(patientId != null){
            String doctorId = SharedPrefenceUtil.getString("userId", null);
            Call<ConsultVo> call = getWebService().getConsutedSettings(doctorId, patientId);
            progressDialog.show();
            call.enqueue(new Callback<ConsultVo>() {
                @Override
                public void onResponse(Response<ConsultVo> response, Retrofit retrofit) {
                    progressDialog.dismiss();
                    final ConsultVo body = response.body();
                    LogUtil.i("consult--onResponse", "code--" + response.code());
                    // The status code is checked first, so body is dereferenced only on a 200
                    // reply.
                    if(response.code() == 200 && "1".equals(body.getResponseMsg())){
                        LogUtil.i("consult--onResponse", "body--" + JSONUtil.toJson(body));
                        if(body.isOpen()){
                            // An end time of 0 while the service is open shows only the
                            // in-progress label, with no price row to tap.
                            if(body.getEndTime() == 0){
                                tvIng.setVisibility(View.VISIBLE);
                            } else {
                                tvIng.setVisibility(View.GONE);
                                View view = vsAlready.inflate();
                                priceMenu = view.findViewById(R.id.rl_price);
                                priceMenu.setOnClickListener(ConsultActivity.this);
                                tvTime = (TextView) view.findViewById(R.id.tv_time);
                                tvPrice = (TextView) view.findViewById(R.id.tv_price);
                                switchButton = (SwitchButton) view.findViewById(R.id.sw_commit);
                                // The end time is treated as epoch milliseconds and shown as a
                                // yyyy-MM-dd expiry date.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                tvTime.setText("到期时间: " + dateFormat.format(new Date(body.getEndTime())));
                                tvPrice.setText(body.getFee() + "/月");
                                switchButton.setOnCheckedChangeListener(ConsultActivity.this);
                                // The price row starts disabled and becomes clickable only while
                                // the switch is checked, through onCheckedChanged.
                                priceMenu.setEnabled(false);
                            }
                        } else {
                            String bed = getIntent().getStringExtra("bed");
                            // A non-empty bed extra marks the patient as hospitalised. In that
                            // case a free-consultation message replaces the settings.
                            if(TextUtils.isEmpty(bed)){
                                open = false;
                                tvIng.setVisibility(View.GONE);
                                View view = vsNo.inflate();
                                switchButton = (SwitchButton) view.findViewById(R.id.sw_commit);
                                priceMenu = view.findViewById(R.id.rl_price);
                                priceMenu.setOnClickListener(ConsultActivity.this);
                                tvPrice = (TextView) view.findViewById(R.id.tv_price);
                                switchButton.setOnCheckedChangeListener(ConsultActivity.this);
                                priceMenu.setEnabled(false);
                            } else {
                                tvIng.setVisibility(View.VISIBLE);
                                tvIng.setText("住院中, 咨询服务免费");
                            }

                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    progressDialog.dismiss();
                    LogUtil.i("consult--onFailure", t.getLocalizedMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title:
                onBackPressed();
                break;
            // Reachable only after a stub was inflated, because the price row exists only inside
            // the stubs. Request code 22 matches the check in onActivityResult.
            case R.id.rl_price:
                Intent intent = new Intent(ConsultActivity.this, PriceChooseActivity.class);
                String patientId = getIntent().getStringExtra("data");
                intent.putExtra("data", patientId);
                intent.putExtra("open", open);
                startActivityForResult(intent, 22);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 22){
            // The chooser returns the bare price. tvPrice was set when the stub was inflated, so
            // it exists whenever this result arrives.
            String price = data.getStringExtra("data");
            tvPrice.setText(price + "/月");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch only gates the price row; it sends nothing to the server.
        priceMenu.setEnabled(isChecked);
    }
}
