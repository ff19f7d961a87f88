/*
 * Shows a doctor's profile card and lets the user edit it field by field. onCreate binds the
 * views, then requests DoctorInfo from the web service and fills the screen; when offline, it
 * first shows the name and icon from a parcelable extra. Row clicks open a choice dialog, a text
 * edit dialog, a date dialog or another activity for result. Dialog choices pass through
 * onMenuItemClick or onEditCommited into callNetwork, which sends one field to the server and
 * updates the matching view only on success. Activity results are written straight into views, and
 * the preview button rebuilds a DoctorInfo from the on-screen text plus the cached fields.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.R;
import com.zensara.xkm.constants.RoleType;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.entity.DoctorInfo;
import com.zensara.xkm.entity.OfficeTime;
import com.zensara.xkm.entity.UpdateEntity;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.ui.fragment.DateTimeDialog;
import com.zensara.xkm.ui.fragment.PatientManageDialog;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.DepartVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

/**
 * 个人名片页
 */

public class VisitingCardActivity extends XkmBasicTemplateActivity implements View.OnClickListener, NormalEditDialog.OnEditCommitListener, PatientManageDialog.OnMenuItemClickListener {

    /**
     * Tag for the LogUtil calls in this activity.
     */
    private static final String TAG = VisitingCardActivity.class.getSimpleName();
    private CircleImageView sdvIcon;

    private TextView tvName;
    private TextView tvAge;
    private TextView tvSex;
    private TextView tvTeach;
    private TextView tvProfession;
    private TextView tvPosition;
    private TextView tvSkill;
    private TextView tvTime;
    private TextView tvSuperior;
    private TextView tvResume;

    /**
     * Last icon URL shown, from the server, the offline model, saved preferences or the avatar
     * result; it is kept because the image view cannot hand the URL back when getDoctorModel
     * builds the preview.
     */
    private String originIcon;

    private NormalEditDialog editDialog;
    private DateTimeDialog dateTimeDialog;
    private String userId;

    /**
     * Birth time in milliseconds, from the server or from the date dialog; DateUtil.getAgeShow
     * turns it into display text, and callNetwork sends it as a decimal string.
     */
    private long ageTimeInMillis;

    /**
     * These keys travel as the "extra" argument of the choice dialog and come back in
     * onMenuItemClick to tell which list an item was picked from.
     */
    private final String TAG_SEX = "sex";
    private final String TAG_DEGREE = "degree";
    private final String TAG_PROFESSION = "profession";
    private final String TAG_TITLE_EXTRA = "title";
    private final String TAG_POSITION = "position";
    /**
     * Raw work-time JSON, kept unparsed so it can go unchanged to EditWorktimeActivity and into
     * the preview model.
     */
    private String originWorkTime;
    private String department;
    private String hospital;
    /**
     * favorCount and type come from the server or the offline model and are only carried into the
     * preview DoctorInfo.
     */
    private int favorCount;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_vcard);
        // initViews must run first, because the network response and the offline fallback both
        // write into the views it looks up.
        initViews();
        getNetDatas();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    /**
     * Reads the doctor id from the "data" extra and the department id from the "depart" extra,
     * then loads the profile.
     */
    private void getNetDatas() {
        // 医生Id
        final String doctorId = getIntent().getStringExtra("data");
        // 科室Id
        String departId = getIntent().getStringExtra("depart");

        // Offline, the screen is filled early from the "model" extra; the request below is still
        // made in every case, so its listener or the error path decides what is finally shown.
        if (!CommonUtil.checkNetEnable(this)) {
            DoctorModel doctorModel = getIntent().getParcelableExtra("model");
            if (doctorModel != null) {
                favorCount = doctorModel.getNumber();
                type = doctorModel.getType();

                setNameAndIcon(doctorModel.getName(), doctorModel.getIcon());
            }
        }

        Call<DoctorInfo> call = getWebService().getDoctorInfo(departId, doctorId);
        requestNetwork(call, true, new NetResponseListener<DoctorInfo>() {
            @Override
            public void onResponse(DoctorInfo body) {
                // 1 成功
                if ("1".equals(body.getResponseMsg())) {
                    hospital = body.getHospital();
                    department = body.getDepartName();
                    favorCount = body.getNumber();
                    ageTimeInMillis = body.getAge();
                    type = body.getType();

                    // The stored type defaults to 0. When the server type differs, the new value
                    // is saved and a user-info-change broadcast with the department and type is
                    // sent.
                    int storedType = SharedPrefenceUtil.getInt("type", 0);

                    // This local shadows the outer departId and is final so the delayed Runnable
                    // can capture it.
                    final String departId = body.getDepartId();

                    if (type != storedType) {
                        // Posted on a view, so the Runnable runs on the main thread about 1000 ms
                        // after the response.
                        tvTeach.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SharedPrefenceUtil.putInt("type", type);

                                Intent intent = new Intent("xkm_action_user_info_change");
                                intent.putExtra("depart", departId);
                                intent.putExtra("type", type);
                                sendBroadcast(intent);
                            }
                        }, 1000L);
                    }

                    String name = body.getName();
                    String icon = body.getIcon();
                    setNameAndIcon(name, icon);
                    // setText skips empty or "null" values, so defaults stay in place; for
                    // example, tvPosition keeps the role name set in initViews when the server
                    // sends no position.
                    setText(tvTeach, body.getStitle());
                    setText(tvProfession, body.getTitle());
                    setText(tvPosition, body.getPosition());
                    setText(tvSuperior, body.getUpper());
                    setText(tvResume, body.getResume());
                    setText(tvSkill, body.getSkill());
                    setText(tvSex, body.getSex());
                    String age = DateUtil.getAgeShow(ageTimeInMillis);
                    setText(tvAge, age);

                    setOfficeTime(body.getWorktime());
                } else {
                    // Reuses the error handler, which shows the name and icon saved in
                    // preferences.
                    handleHttpError(null);
                }
            }
        });
    }

    /**
     * Skips both a real null and the literal string "null". If Jackson cannot parse the JSON, list
     * stays null and is still passed to OfficeTime.getListShow.
     */
    private void setOfficeTime(String json) {
        if (json != null && !"null".equals(json)) {
            originWorkTime = json;

            ObjectMapper objectMapper = new ObjectMapper();
            List<OfficeTime> list = null;
            try {
                list = objectMapper.readValue(json, new TypeReference<List<OfficeTime>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            String show = OfficeTime.getListShow(list);
            tvTime.setText(show);
        }
    }

    /**
     * After the base handling, shows the name and icon saved under "name" and "icon"; both default
     * to null when never saved.
     */
    @Override
    protected void handleHttpError(Throwable t) {
        super.handleHttpError(t);
        String name = SharedPrefenceUtil.getString("name", null);
        String icon = SharedPrefenceUtil.getString("icon", null);
        setNameAndIcon(name, icon);
    }

    /**
     * Writes text only when it is non-empty and not the literal "null", so a missing field never
     * overwrites what is already shown.
     */
    private void setText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text) && !"null".equals(text))
            textView.setText(text);
    }

    /**
     * The name is always set, even to null. The icon is loaded only when non-empty; otherwise the
     * previous image stays, but originIcon is still replaced.
     */
    private void setNameAndIcon(String name, String icon) {
        tvName.setText(name);
        originIcon = icon;
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(this).load(icon).error(R.drawable.aliwx_head_default).into(sdvIcon);
        }
    }

    private void initViews() {
        sdvIcon = (CircleImageView) findViewById(R.id.sdv_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        tvTeach = (TextView) findViewById(R.id.tv_stitle);
        tvProfession = (TextView) findViewById(R.id.tv_profession);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvSkill = (TextView) findViewById(R.id.tv_skill);
        tvSuperior = (TextView) findViewById(R.id.tv_superior);
        tvResume = (TextView) findViewById(R.id.tv_resume);
        tvTime = (TextView) findViewById(R.id.tv_time);

        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.fl_container).setOnClickListener(this);
        findViewById(R.id.ll_name).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_age).setOnClickListener(this);

        // The menu row is kept in a variable so it can be hidden for nursing types below.
        View tempview = findViewById(R.id.ll_menu);
        tempview.setOnClickListener(this);
        findViewById(R.id.ll_title).setOnClickListener(this);
        findViewById(R.id.ll_position).setOnClickListener(this);
        findViewById(R.id.rl_anchor).setOnClickListener(this);
        findViewById(R.id.ll_skill).setOnClickListener(this);
        findViewById(R.id.ll_resume).setOnClickListener(this);
        View timeView = findViewById(R.id.ll_bottom);

        TextView tvLabel = (TextView) findViewById(R.id.tv_skill_label);
        timeView.setOnClickListener(this);

        // Uses the stored type, default 0, from before any response. Types 34 and 32 hide the
        // teaching-title row and the work-time row and relabel the skill field.
        int type = SharedPrefenceUtil.getInt("type", 0);
        // 34 / 32: nursing departments
        if (type == 34 || type == 32) {
            tempview.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            tvLabel.setText("护理专长");
        } else {
            tvLabel.setText("擅长领域");
        }
        // Sets a default position from the role type; a non-empty position from the server later
        // replaces it.
        tvPosition.setText(RoleType.getMasterTypeName(type));
    }

    /**
     * Request code 23; onActivityResult passes the returned JSON to setOfficeTime.
     */
    private void goToWorkTimePage() {
        Intent intent4 = new Intent(this, EditWorktimeActivity.class);
        intent4.putExtra("data", originWorkTime);
        startActivityForResult(intent4, 23);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Opens the preview with a DoctorInfo built from the current screen, in edit mode 1,
            // with the stored type and the original department extra.
            case R.id.tv_commit:
                Intent previewIntent = new Intent(this, VCardPreviewActivity.class);
                DoctorInfo doctorInfo = getDoctorModel();
                previewIntent.putExtra("data", doctorInfo.getId());
                previewIntent.putExtra("model", doctorInfo);
                previewIntent.putExtra("edit", 1);
                int typePre = SharedPrefenceUtil.getInt("type", 0);
                previewIntent.putExtra("type", typePre);
                String departId = getIntent().getStringExtra("depart");
                previewIntent.putExtra("depart", departId);

                startActivity(previewIntent);
                break;
            case R.id.ll_name:
                // The edit dialog is created once and reused, with a 10-character limit.
                // onEditCommited routes by the EditText tag "name", the same key passed first to
                // show.
                if (editDialog == null) {
                    editDialog = new NormalEditDialog(this);
                    editDialog.setOnEditCommitListener(this);
                    editDialog.setCharLimit(10);
                }
                String content = tvName.getText().toString();
                editDialog.show("name", "修改姓名", content, "请输入您的真实姓名");
                break;
            // If the cached departments of the saved user hold more than one entry,
            // SingleListActivity with type 1 is used; otherwise ChooseListActivity. Request code
            // 25 puts the first returned string into tvSuperior.
            case R.id.rl_anchor:
                Intent supIntent = new Intent();

                SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(VisitingCardActivity.this);
                String userId = SharedPrefenceUtil.getString("userId", null);

                List<DepartVo> departs = cacheManager.getUserDepartments(userId);
                if (departs != null && departs.size() > 1) {
                    supIntent.setClass(this, SingleListActivity.class);
                    supIntent.putExtra("type", 1);
                } else {
                    supIntent.setClass(this, ChooseListActivity.class);
                    supIntent.putExtra("call", true);
                }
                startActivityForResult(supIntent, 25);
                break;
            // Request code 24; the result carries the new icon URL.
            case R.id.fl_container:
                Intent avatarIntent = new Intent(this, AvatarSettingActivity.class);
                avatarIntent.putExtra("from", true);
                startActivityForResult(avatarIntent, 24);
                break;
            case R.id.ll_sex:
                ArrayList<String> sexs = new ArrayList<String>(2);
                sexs.add("男");
                sexs.add("女");
                showChooseDialog(sexs, TAG_SEX);
                break;
            case R.id.ll_age:
                // The date dialog is created once with the time part hidden. On confirm,
                // ageTimeInMillis is updated even when getAgeLong returns 0, but only a non-zero
                // value is sent with code 6.
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            long ageTime = CommonUtil.getAgeLong(VisitingCardActivity.this, dateTimeDialog.getYear(), dateTimeDialog.getMonth(), dateTimeDialog.getDayOfMonth(), true);
                            ageTimeInMillis = ageTime;
                            if (ageTime != 0)
                                callNetwork(6, "age", ageTime + "");
                        }
                    });
                    dateTimeDialog.setTimeVisibility(View.GONE);
                    dateTimeDialog.setTitleText("选择出生日期");
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_title:
                ArrayList<String> professions;
                // The default here is 33, not 0 as elsewhere, so with nothing saved the doctor
                // titles are listed; types 34 and 32 get the five nursing titles.
                int type = SharedPrefenceUtil.getInt("type", 33);
                if (type == 34 || type == 32) {
                    professions = new ArrayList<String>(5);
                    professions.add("主任护师");
                    professions.add("副主任护师");
                    professions.add("主管护师");
                    professions.add("护师");
                    professions.add("护士");
                } else {
                    professions = new ArrayList<String>(4);
                    professions.add("主任医师");
                    professions.add("副主任医师");
                    professions.add("主治医师");
                    professions.add("医师");
                }
                showChooseDialog(professions, TAG_PROFESSION);
                break;
            // Reuses the professions variable declared in the previous case; this teaching-title
            // list is tagged TAG_TITLE_EXTRA and saved as "stitle" with code 7.
            case R.id.ll_menu:
                professions = new ArrayList<String>(4);
                professions.add("教授");
                professions.add("副教授");
                professions.add("讲师");
                professions.add("助教");
                showChooseDialog(professions, TAG_TITLE_EXTRA);
                break;
            // The last entry is a cancel option, which onMenuItemClick turns into an empty
            // position value.
            case R.id.ll_position:
                ArrayList<String> positions = new ArrayList<String>(5);
                positions.add("大科主任");
                positions.add("科主任");
                positions.add("副主任");
                positions.add("护士长");
                positions.add("副护士长");
                positions.add("( 取消选择 )");
                showChooseDialog(positions, TAG_POSITION);
                break;
            // Skill uses editor type 2 with request code 22, and resume uses type 0 with request
            // code 20; the current text is passed in for editing.
            case R.id.ll_skill:
                Intent intent3 = new Intent(this, EditDoctorInfoActivity.class);
                intent3.putExtra("type", 2);
                intent3.putExtra("data", tvSkill.getText().toString());
                startActivityForResult(intent3, 22);
                break;
            case R.id.ll_resume:
                Intent intent1 = new Intent(this, EditDoctorInfoActivity.class);
                intent1.putExtra("type", 0);
                intent1.putExtra("data", tvResume.getText().toString());
                startActivityForResult(intent1, 20);
                break;
            case R.id.ll_bottom:
                goToWorkTimePage();
                break;
        }
    }

    @NonNull
    private void showChooseDialog(ArrayList<String> datas, String extra) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("choose");
        PatientManageDialog chooseDialog;
        if (fragment == null) {
            chooseDialog = new PatientManageDialog();
            chooseDialog.setOnMenItemClickListener(this);
        } else {
            chooseDialog = (PatientManageDialog) fragment;
        }
        Bundle args = chooseDialog.getArguments();
        if (args == null) {
            args = new Bundle();
            args.putStringArrayList("menus", datas);
            args.putString("extra", extra);
            chooseDialog.setArguments(args);
        } else {
            args.putStringArrayList("menus", datas);
            args.putString("extra", extra);
        }
        chooseDialog.show(getSupportFragmentManager(), "choose");
    }

    /**
     * Builds the preview model from the current view text, so it reflects edits saved since
     * loading. Degree and stitle both come from tvTeach, and school comes from tvSuperior.
     */
    private DoctorInfo getDoctorModel() {
        DoctorInfo doctorInfo = null;
        try {
            doctorInfo = new DoctorInfo();
            doctorInfo.setDegree(tvTeach.getText().toString());
            doctorInfo.setName(tvName.getText().toString());
            doctorInfo.setId(getIntent().getStringExtra("data"));

            doctorInfo.setIcon(originIcon);
            doctorInfo.setAge(ageTimeInMillis);
            doctorInfo.setDepartName(department);

            doctorInfo.setHospital(hospital);
            doctorInfo.setPosition(tvPosition.getText().toString());
            doctorInfo.setResume(tvResume.getText().toString());
            doctorInfo.setSchool(tvSuperior.getText().toString());
            doctorInfo.setSkill(tvSkill.getText().toString());
            doctorInfo.setTitle(tvProfession.getText().toString());
            doctorInfo.setSex(tvSex.getText().toString());
            doctorInfo.setStitle(tvTeach.getText().toString());
            doctorInfo.setNumber(favorCount);

            doctorInfo.setType(type);
            doctorInfo.setWorktime(originWorkTime);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return doctorInfo;
    }

    /**
     * Only RESULT_OK results are handled, and the "data" extra is read for every request code
     * before dispatching on the code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            String content = data.getStringExtra("data");
            LogUtil.i(TAG, "json: " + content);
            if (requestCode == 20) {
                tvResume.setText(content);
            } else if (requestCode == 21) {
            } else if (requestCode == 22) {
                tvSkill.setText(content);
            } else if (requestCode == 23) {
                setOfficeTime(content);
            } else if (requestCode == 24) {
                // Shows and caches the new icon, then broadcasts the change with the URL.
                String icon = data.getStringExtra("icon");
                Glide.with(this).load(icon).error(R.drawable.aliwx_head_default).into(sdvIcon);
                originIcon = icon;

                Intent intent = new Intent("xkm_action_icon_change");
                intent.putExtra("icon", icon);
                sendBroadcast(intent);
            } else if (requestCode == 25) {
                // The result is a string array, and only its first element is shown.
                String[] results = data.getStringArrayExtra("data");
                tvSuperior.setText(results[0]);
            }
        }
    }

    @Override
    public void onEditCommited(EditText view, CharSequence content) {
        String tag = (String) view.getTag();
        if ("name".equals(tag)) {
            callNetwork(0, "name", content.toString());
        } else if ("school".equals(tag)) {
            callNetwork(1, "school", content.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the dialog references created lazily in onClick.
        super.onDestroy();
        editDialog = null;
        dateTimeDialog = null;
    }

    /**
     * The type parameter shadows the field and only picks which view is updated on success; param
     * is the server field name. userId is read from preferences on first use and then cached in
     * the field.
     */
    private void callNetwork(final int type, final String param, final String value) {
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }
        final UpdateEntity entity = new UpdateEntity();
        entity.setId(userId);
        entity.setParam(param);
        entity.setValue(value);

        LogUtil.i(TAG, JSONUtil.toJson(entity));
        Call<BaseVo> call = getWebService().updateSingleParam(entity);
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                // On success, each code maps to one view. For example, picking "女" calls
                // callNetwork(2, "sex", "女"), and tvSex then shows "女". Codes 3 and 7 both write
                // tvTeach.
                if ("1".equals(body.getResponseMsg())) {
                    ToastUtils.toast(VisitingCardActivity.this, "修改个人名片成功...");
                    // A name change is broadcast, shown and saved under "name", so the error
                    // fallback in handleHttpError shows the new name.
                    if (type == 0) {
                        Intent nameIntent = new Intent("xkm_action_name_change");
                        nameIntent.putExtra("data", value);
                        sendBroadcast(nameIntent);
                        tvName.setText(value);
                        SharedPrefenceUtil.putString("name", value);
                    } else if (type == 1) {
                        tvSuperior.setText(value);
                    } else if (type == 2) {
                        tvSex.setText(value);
                    } else if (type == 3) {
                        tvTeach.setText(value);
                    } else if (type == 4) {
                        tvProfession.setText(value);
                    } else if (type == 5) {
                        tvPosition.setText(value);
                    } else if (type == 6) {
                        // The value is the millisecond string built by the date dialog handler,
                        // parsed back to show the age.
                        long age = Long.parseLong(value);
                        tvAge.setText(DateUtil.getAgeShow(age));
                    } else if (type == 7) {
                        tvTeach.setText(value);
                    }
                } else {
                    ToastUtils.toast(VisitingCardActivity.this, "修改个人名片失败...");
                }
            }
        });
    }

    @Override
    public void onMenuItemClick(int position, String menuText, String extra, String tag) {
        LogUtil.i(TAG, "onChoose: " + tag + ", " + menuText);
        if (TAG_SEX.equals(extra)) {
            if ("男".equals(menuText)) {
                callNetwork(2, "sex", "男");
            } else {
                callNetwork(2, "sex", "女");
            }
        } else if (TAG_DEGREE.equals(extra)) {
            callNetwork(3, "degree", menuText);
        } else if (TAG_POSITION.equals(extra)) {
            callNetwork(5, "position", ("( 取消选择 )".equals(menuText) ? "" : menuText));
        } else if (TAG_PROFESSION.equals(extra)) {
            callNetwork(4, "title", menuText);
        } else if (TAG_TITLE_EXTRA.equals(extra)) {
            callNetwork(7, "stitle", menuText);
        }
    }
}
