/*
 * Shows a read-only card for a doctor or nurse: photo, name, hospital, department, position,
 * titles, skill, resume and, for one layout, a work-time list. In edit mode (extra "edit" of 1)
 * the card is filled from a DoctorInfo passed in the intent, and the chat and dial buttons are
 * hidden. Otherwise it requests getDoctorInfo from the server; with no network it first shows
 * name, icon and department from local data. setViewState switches between two layouts, setDatas
 * fills the views, and onClick opens chat, photo preview, QR code, department card or the dialer
 * from the loaded values. initViews must run before any data arrives, because the fill methods use
 * the views and adapter it sets up.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.WorkTimePreviewAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.entity.DoctorInfo;
import com.zensara.xkm.entity.OfficeTime;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.album.PhotoPreviewActivity;

/**
 * Function:医生名片预览
 */

public class VCardPreviewActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
    private static final String TAG = VCardPreviewActivity.class.getSimpleName();

    private TextView tvHospital;
    private TextView tvDepartment;
    private TextView tvName;
    private TextView tvPosition;
    private TextView tvProfession;
    private TextView tvSkill;
    private TextView tvResume;
    private TextView tvNumber;
    private ListView listView;
    private CircleImageView circleImageView;
    //科室号
    private String departId;

    /**
     * Set only by setDatas; the dial button does nothing until a response or an edit-mode model
     * has filled it.
     */
    private String phone;
    /**
     * Holds the icon URL only when it was usable, so the photo preview opens only after an icon
     * has been loaded.
     */
    private String originIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_vcard_preview);
        initViews();
        // Runs after initViews because the fill methods write to the views and cast the list
        // adapter created there.
        getNetDatas();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void getNetDatas() {
        // "data" holds the doctor id and "depart" the department id for the request; in edit mode
        // "depart" becomes departId directly.
        final String doctorId = getIntent().getStringExtra("data");
        String depart = getIntent().getStringExtra("depart");
        int edit = getIntent().getIntExtra("edit", 0);
        if (edit == 1) {
            DoctorInfo doctorModel = (DoctorInfo) getIntent().getSerializableExtra("model");
            departId = getIntent().getStringExtra("depart");
            if (doctorModel != null) {
                setDatas(doctorModel);
            }
        } else {
            // With no network, the card is prefilled from the parcelable DoctorModel and the saved
            // department name; the request below is still sent either way, and a later success
            // overwrites these values.
            if (!CommonUtil.checkNetEnable(this)) {
                DoctorModel doctorModel = getIntent().getParcelableExtra("model");
                if (doctorModel != null) {
                    setNameAndIcon(doctorModel.getName(), doctorModel.getIcon());
                    departId = doctorModel.getDepartId();
                }
                String departName = SharedPrefenceUtil.getString("departName", null);
                tvDepartment.setText(departName);
            }
            Call<DoctorInfo> call = getWebService().getDoctorInfo(depart, doctorId);
            requestNetwork(call, true, new NetResponseListener<DoctorInfo>() {
                @Override
                public void onResponse(DoctorInfo body) {
                    // Only a response message of "1" is applied; its departId replaces any offline
                    // value and enables the department link.
                    if ("1".equals(body.getResponseMsg())) {
                        departId = body.getDepartId();
                        setDatas(body);
                    }
                }
            });
        }
    }

    private void setDatas(DoctorInfo body) {
        // initViews already laid out the screen for the intent's type; it is switched again only
        // when the server reports a different one, e.g. intent 0 and body 32 moves to the 32/34
        // layout.
        int type = getIntent().getIntExtra("type", 0);
        if (type != body.getType()) {
            setViewState(body.getType());
        }
        phone = body.getPhone();
        String name = body.getName();
        String icon = body.getIcon();
        setNameAndIcon(name, icon);
        setText(tvHospital, body.getHospital());
        setText(tvDepartment, body.getDepartName());
        String position1 = body.getPosition();
        boolean posEmpty = TextUtils.isEmpty(position1);
        if (posEmpty) {
            tvPosition.setVisibility(View.GONE);
        } else {
            tvPosition.setVisibility(View.VISIBLE);
            tvPosition.setText(position1);
        }
        // Titles combine as "title/stitle" when both exist, e.g. "A" and "B" give "A/B"; with one
        // missing only the other is shown, and with both missing the row is hidden.
        String stitle = body.getStitle();
        String title1 = body.getTitle();
        boolean titleEmpty = TextUtils.isEmpty(title1);
        boolean empty = TextUtils.isEmpty(stitle);
        if (!titleEmpty && !empty) {
            tvProfession.setText(title1 + "/" + stitle);
        } else if (titleEmpty && empty) {
            tvProfession.setVisibility(View.GONE);
        } else {
            tvProfession.setText(empty ? title1 : stitle);
        }
        // The whole container is hidden only when position and both titles are empty.
        if (posEmpty && titleEmpty && empty) {
            findViewById(R.id.ll_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
        }

        // setText keeps the current text for empty or "null" values, so prefilled offline text
        // survives such fields.
        setText(tvResume, body.getResume());
        setText(tvSkill, body.getSkill());
        // Appending an empty string passes the value as text, so a number is shown as digits and
        // is not taken by the resource-id overload of setText.
        tvNumber.setText(body.getNumber() + "");
        setOfficeTime(body.getWorktime());
    }


    /**
     * Parses the work-time JSON into OfficeTime items with Jackson and swaps them into the adapter
     * from initViews. Null or the literal "null" leaves the list untouched; a parse error is
     * printed, and then null is passed to replace.
     */
    private void setOfficeTime(String json) {
        if (json != null && !"null".equals(json)) {
            ObjectMapper objectMapper = new ObjectMapper();
            List<OfficeTime> list = null;
            try {
                list = objectMapper.readValue(json, new TypeReference<List<OfficeTime>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            WorkTimePreviewAdapter previewAdapter = (WorkTimePreviewAdapter) listView.getAdapter();
            previewAdapter.replace(list);
        }
    }

    /**
     * Treats the literal string "null" like an empty value and keeps the old text in both cases.
     */
    private void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text) && !"null".equals(text)) {
            textView.setText(text);
        }

    }

    /**
     * The name is always set; the icon goes through Glide with a default head on error, and only a
     * non-empty, non-"null" icon is remembered for the preview.
     */
    private void setNameAndIcon(String name, String icon) {
        tvName.setText(name);
        if (!TextUtils.isEmpty(icon) && !"null".equals(icon)) {
            originIcon = icon;
            Glide.with(this).load(icon).error(R.drawable.aliwx_head_default).into(circleImageView);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_qrcode).setOnClickListener(this);
        circleImageView = (CircleImageView) findViewById(R.id.iv_icon);
        circleImageView.setOnClickListener(this);
        tvHospital = (TextView) findViewById(R.id.tv_hospital);
        tvDepartment = (TextView) findViewById(R.id.tv_dept);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvProfession = (TextView) findViewById(R.id.tv_profession);
        tvSkill = (TextView) findViewById(R.id.tv_skill);
        tvResume = (TextView) findViewById(R.id.tv_resume);
        listView = (ListView) findViewById(R.id.lv_list);
        tvDepartment.setOnClickListener(this);
        // Lays out for the intent's type before any data is known; setDatas corrects it if the
        // server type differs.
        int type = getIntent().getIntExtra("type", 0);
        setViewState(type);
        // Starts with no items; setOfficeTime later replaces its contents.
        WorkTimePreviewAdapter previewAdapter = new WorkTimePreviewAdapter(this, null);
        listView.setAdapter(previewAdapter);

        int edit = getIntent().getIntExtra("edit", 0);
        View imView = findViewById(R.id.bt_sure);
        View msgView = findViewById(R.id.bt_complete);
        // Edit mode hides the chat and dial buttons and never registers their clicks.
        if (edit == 1) {
            imView.setVisibility(View.GONE);
            msgView.setVisibility(View.GONE);
        } else {
            imView.setVisibility(View.VISIBLE);
            msgView.setVisibility(View.VISIBLE);
            imView.setOnClickListener(this);
            msgView.setOnClickListener(this);
        }
    }

    /**
     * Types 32 and 34 get the bg_chakan_hushi background, show the number field, hide the
     * work-time section and label the skill row "护理专长" (nursing specialty). Every other type gets
     * bg_chakan_yisheng, shows the work-time list, hides the number and uses "擅长领域" (areas of
     * expertise).
     */
    private void setViewState(int type) {
        View timeTemp = findViewById(R.id.rl_time);
        View timeView = findViewById(R.id.ll_bottom);
        TextView textView = (TextView) findViewById(R.id.tv_skill_label);
        RelativeLayout bgView = (RelativeLayout) findViewById(R.id.rl_detail);
        boolean check = type == 32 || type == 34;
        if (check) {
            bgView.setBackgroundResource(R.drawable.bg_chakan_hushi);
            timeTemp.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            tvNumber.setVisibility(View.VISIBLE);
            textView.setText("护理专长");
        } else {
            bgView.setBackgroundResource(R.drawable.bg_chakan_yisheng);
            tvNumber.setVisibility(View.GONE);
            timeTemp.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            textView.setText("擅长领域");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_sure:
                XKMApplication application = (XKMApplication) getApplicationContext();
                YWIMKit imKit = application.getIMKit();
                // The IM id is the second "_"-separated part of the "data" extra: "abc_42" gives
                // "42".
                String imId = getIntent().getStringExtra("data").split("_")[1];
                Intent imIntent = imKit.getChattingActivityIntent(imId, "YOUR_IM_APP_KEY");
                String name = tvName.getText().toString();
                // Passes the name shown on the card to the chat screen.
                imIntent.putExtra("name", name);
                startActivity(imIntent);
                break;
            case R.id.iv_icon:
                // Opens the remembered icon URL in the photo preview as a one-item list, starting
                // at index 0.
                if (!TextUtils.isEmpty(originIcon)) {
                    ArrayList<String> datas = new ArrayList<String>(1);
                    datas.add(originIcon);
                    Intent preIntent = new Intent();
                    preIntent.setClass(this, PhotoPreviewActivity.class);
                    preIntent.putExtra("position", 0);
                    preIntent.putExtra("data", datas);
                    startActivity(preIntent);
                }
                break;
            case R.id.iv_qrcode:
                Intent qrIntent = new Intent(this, MyQRCodeActivity.class);
                // Uses the intent's name when present and falls back to the name shown on the
                // card; the QR screen gets the doctor id as "user" and self as false.
                String name1 = getIntent().getStringExtra("name");
                if (name1 == null) {
                    name1 = tvName.getText().toString();
                }
                String doctorId = getIntent().getStringExtra("data");
                qrIntent.putExtra("name", name1);
                qrIntent.putExtra("user", doctorId);
                qrIntent.putExtra("self", false);
                startActivity(qrIntent);
                break;
            case R.id.tv_dept:
                // departId may come from the edit intent, the offline DoctorModel or the server
                // response; the link does nothing while it is null or "null".
                if (departId != null && !"null".equals(departId)) {
                    LogUtil.i(TAG, "depart: " + departId);
                    Intent intent = new Intent(this, DeptVcardActivity.class);
                    intent.putExtra("data", departId);
                    startActivity(intent);
                }
                break;
            case R.id.bt_complete:
                if (phone != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
