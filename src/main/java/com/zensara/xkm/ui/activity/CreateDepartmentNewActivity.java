/*
 * Collects a person's name, position, hospital, department and a photo, then uploads the photo and
 * submits a department to the web service. onCreate wires the form in initViews. The commit button
 * runs check, which validates the form, resolves hospital and department ids into the shared
 * department object and starts the upload. The upload callbacks continue from there: onFinish
 * sends either a create or a re-certify request depending on the "anew" intent extra, and onCancel
 * and onFail delete a camera photo. The hospital and department lists, the chosen photo file and
 * requestMode are fields shared between these steps.
 */
package com.zensara.xkm.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.IMAccountManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.match.DataAutoTextView;
import com.zensara.xkm.media.UploadManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.fragment.PatientManageDialog;
import com.zensara.xkm.ui.fragment.PositionDialog;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.HsptAndDeptDataVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.PublicResponseVo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.focus.BothTextFoucsHelper;

/**
 * 创建科室信息
 */
public class CreateDepartmentNewActivity extends XkmBasicTemplateActivity implements View.OnClickListener, PatientManageDialog.OnMenuItemClickListener, UploadManager.OnUploadListener {
    /**
     * 选择图片
     */
    private static final int IMAGE_REQUEST_CODE = 17;

    /**
     * Log tag used for the text watcher traces and for request dumps.
     */
    private static final String TAG = "CreateDepartmentNewActivity";

    /**
     * 医院、科室输入框
     */
    private DataAutoTextView etHostpital, etDepartment;
    /**
     * Holds the creator name; initViews prefills it from the stored "name" value.
     */
    private EditText etName;

    /**
     * 图片选择入口View
     */
    private View changePhotoView;

    /**
     * 图片展示View
     */
    private ImageView ivIcon;

    /**
     * 职务选择
     */
    private TextView tvChoose;

    /**
     * 临时存储图片信息
     */
    private File tempFile;

    /**
     * 科室信息实体
     */
    private HospitalDepartmentVo department;

    /**
     * 图片选择界面返回的模式
     */
    private int requestMode;

    /**
     * 提交按钮
     */
    private View buttonView;

    /**
     * Last hospital list returned for the typed filter; null until a response arrives, and cleared
     * whenever a deletion is made in the hospital field.
     */
    private List<HsptAndDeptDataVo.Data> hospitals;
    /**
     * Full department list fetched once in initViews; null until that response arrives, and used
     * by getId as a fallback lookup.
     */
    private List<HsptAndDeptDataVo.Data> departments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_department_new);
        // The department object is created before initViews so the phone extra can be stored on
        // it; onFinish may later replace that phone with the stored "user_phone".
        department = new HospitalDepartmentVo();

        String phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)) department.setPhone(phone);
        initViews();

        // Cancels the notification with id 7 when this screen opens.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(7);
    }

    /**
     * 初始化View
     */
    private void initViews(){
        etHostpital = (DataAutoTextView) findViewById(R.id.et_hospital);
        etDepartment = (DataAutoTextView) findViewById(R.id.et_room);
        etName = (EditText) findViewById(R.id.et_name);
        changePhotoView = findViewById(R.id.tv_add);
        changePhotoView.setOnClickListener(this);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvChoose = (TextView) findViewById(R.id.tv_choose);
        ivIcon.setOnClickListener(this);
        tvChoose.setOnClickListener(this);

        LinearLayout llName = (LinearLayout) findViewById(R.id.ll_name);
        LinearLayout llHospital = (LinearLayout) findViewById(R.id.ll_hospital);
        LinearLayout llDepartment = (LinearLayout) findViewById(R.id.ll_department);

        findViewById(R.id.iv_back).setOnClickListener(this);
        buttonView = findViewById(R.id.tv_commit);
        buttonView.setOnClickListener(this);


        // Each helper ties a row layout to its input field; no third argument is passed.
        new BothTextFoucsHelper(llName, etName, null);
        new BothTextFoucsHelper(llHospital, etHostpital, null);
        new BothTextFoucsHelper(llDepartment, etDepartment, null);

        // Drop-downs are capped at 220dp, converted to pixels for this screen's density.
        int maxHeight = DisplayUtil.dip2px(this, 220);

        etHostpital.setDropDownHeight(maxHeight);
        // A threshold of 1 lets suggestions appear after the first typed character.
        etHostpital.setThreshold(1);

        etDepartment.setDropDownHeight(maxHeight);
        etDepartment.setThreshold(1);

        etHostpital.addTextChangedListener(new TextWatcher() {

            // Controls the hospital query so it runs once per run of typing; the field is
            // re-queried only after a deletion resets this flag.
            private boolean first = true;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.i(TAG, s + ", on " + start + ", " + before + ", " + count);

                // A count of 0 means no characters were inserted, as on a backspace. For example,
                // typing "a" queries with "a" and clears first, so typing "b" sends nothing; a
                // backspace then resets first and drops the old list, and afterTextChanged queries
                // again with "a".
                if(count == 0) {
                    first = true;
                    hospitals = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.i(TAG, s + ", before " + start + ", " + after + ", " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.i(TAG, "after, " + s.toString());
                final String filter = s.toString().trim();
                // The filter is trimmed, so whitespace alone never triggers a query.
                if(filter.length() >= 1) {
                    if(first) {
                        Call<HsptAndDeptDataVo> call = getWebService().getHospitalDatas(filter);
                        requestNetwork(call, false, new NetResponseListener<HsptAndDeptDataVo>() {
                            @Override
                            public void onResponse(HsptAndDeptDataVo body) {
                                // Only a response message of "1" is treated as success; otherwise
                                // the old suggestions stay.
                                if ("1".equals(body.getResponseMsg())) {
                                    hospitals = body.getDatas();
                                    etHostpital.setMatchData(body.getDatas());
                                    // The drop-down is shown only when there are matches, using
                                    // the filter that produced the request rather than the current
                                    // text.
                                    if(!body.getDatas().isEmpty()) {
                                        etHostpital.setFilterString(filter);
                                        etHostpital.showDropDown();
                                    }
                                }
                            }
                        });
                        first = false;
                    }
                }
            }
        });

        // Departments are fetched once without a filter, so department matching works on the whole
        // list held locally.
        Call<HsptAndDeptDataVo> call = getWebService().getDeparmentDatas();
        requestNetwork(call, false, new NetResponseListener<HsptAndDeptDataVo>() {
            @Override
            public void onResponse(HsptAndDeptDataVo body) {
                if("1".equals(body.getResponseMsg())) {
                    departments = body.getDatas();
                    etDepartment.setMatchData(body.getDatas());
                }
            }
        });

        String name = SharedPrefenceUtil.getString("name", null);
        if(!TextUtils.isEmpty(name)) etName.setText(name);

        // "anew" marks a re-certification; in that case the form is prefilled from the values that
        // putValues stored after a successful creation.
        final boolean anew = getIntent().getBooleanExtra("anew", false);

        if(anew) {
            final String hos = SharedPrefenceUtil.getString("hospital", null);
            if(!TextUtils.isEmpty(hos)) {
                etHostpital.setText(hos);
            }

            String depart = SharedPrefenceUtil.getString("departName", null);
            if(!TextUtils.isEmpty(depart)) {
                etDepartment.setText(depart);
            }

            int type = SharedPrefenceUtil.getInt("type", 0);
            // Type 31 and 32 are the same codes check derives from the position label, so the
            // stored type restores the matching label; any other value leaves the label empty.
            if(type == 31) {
                tvChoose.setText("科主任");
            } else if(type == 32) {
                tvChoose.setText("护士长");
            }
        }
    }

    /**
     * Returns the id of the first entry whose name exactly equals the given name, or one of two
     * fixed fallback strings chosen by type (0 for hospital, anything else for department) when
     * the list is null or has no match; check compares against these fallbacks to detect the
     * no-match case.
     */
    private String getId(List<HsptAndDeptDataVo.Data> datas, String name, int type) {
        if(datas != null) {
            for (HsptAndDeptDataVo.Data data : datas) {
                if (name.equals(data.getName())) return data.getId();
            }
        }

        return type == 0 ? "Hospital_4135":"Department_2188";
    }

    /**
     * 提交请求时的数据检查
     * 基本数据,图片信息都有了的情况下才会进行网络数据的提交
     */
    private void check(){
        String hospital = etHostpital.getText().toString().trim();
        String room = etDepartment.getText().toString().trim();
        String position = tvChoose.getText().toString();
        String name = etName.getText().toString().trim();

        // Checks run in a fixed order: position, name, hospital, department, photo. Only the first
        // failing one shows a toast, and nothing is submitted.
        if(TextUtils.isEmpty(position)){
            ToastUtils.toast(this, R.string.hint_choose_duty);
            return;
        }
        else if(TextUtils.isEmpty(name)){
            ToastUtils.toast(this, R.string.hint_input_name);
            return;
        }
        else if(TextUtils.isEmpty(hospital)){
            ToastUtils.toast(this, R.string.hint_input_hospital);
            return;
        }
        else if(TextUtils.isEmpty(room)) {
            ToastUtils.toast(this, R.string.hint_input_department);
            return;

        } else if(tempFile == null) {
            ToastUtils.toast(this, R.string.take_breastpiece);
            return;
        }

        String mappedValue = null;
        IMAccountManager manager = new IMAccountManager(this);

        //存储好数据提交数据
        if(TextUtils.isEmpty(etHostpital.getDataId(hospital))) {
            String id = getId(hospitals, hospital, 0);
            if(id.equals("Hospital_4135")) {
                String base = manager.getValueByKey(hospital);
                if(base == null) {
                    department.setHospital(hospital);
                } else {
                    department.setHospital(base);
                }
            } else {
                mappedValue = id;
                department.setHospital(id);
            }
        } else {
            mappedValue = etHostpital.getDataId(hospital);
            department.setHospital(etHostpital.getDataId(hospital));
        }

        // Only ids found in the field or in the list are saved under the typed name, so fallbacks
        // to raw text are never stored as mappings.
        if(mappedValue != null) {
            manager.putValues(hospital, mappedValue);
        }

        // Reset so a hospital id is not saved again under the department name.
        mappedValue = null;
        // Department ids are resolved with the same steps and priority as hospitals.
        if(TextUtils.isEmpty(etDepartment.getDataId(room))) {
            String id = getId(departments, room, 1);
            if(id.equals("Department_2188")) {
                String base = manager.getValueByKey(room);
                if(base == null) {
                    department.setDepartment(room);
                } else {
                    department.setDepartment(base);
                }
            } else {
                mappedValue = id;
                department.setDepartment(id);
            }
        } else {
            mappedValue = etDepartment.getDataId(room);
            department.setDepartment(etDepartment.getDataId(room));
        }

        if(mappedValue != null) {
            manager.putValues(room, mappedValue);
        }

        int type;
        // Any position label other than "科主任", including "护士长", yields type 32.
        if("科主任".equals(position)){
            type = 31;
        } else {
            type = 32;
        }

        department.setCreator(name);
        department.setType(type);
        // The plain typed texts are kept alongside the resolved ids; onFinish and putValues use
        // these texts for the cached department and the stored names.
        department.setExtraDepartment(room);
        department.setExtraHospital(hospital);
        // The type is stored before the upload, so it persists even if the submission later fails.
        SharedPrefenceUtil.putInt("type", type);

        // The upload reports back to this activity through onFinish, onCancel or onFail; the
        // network request is sent only from onFinish.
        UploadManager manager1 = new UploadManager();
        manager1.setUploadListener(this);
        manager1.uploadCertificate(tempFile, null);

        showLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or another request code leaves the current photo unchanged.
        if(resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
            LogUtil.i(TAG, data.toUri(0));
            String path = data.getStringExtra("data");

            // The mode tells the upload callbacks whether the photo came from the camera; it
            // defaults to -1 when the extra is missing.
            requestMode = data.getIntExtra("mode", -1);

            Glide.with(this).load(new File(path)).placeholder(R.drawable.icon_camera_l).error(R.drawable.place_holder_image).into(ivIcon);
            tempFile = new File(path);
            // Keeps the add-photo entry visible so the photo can be replaced by picking again.
            changePhotoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回单选图片选择界面
     *
     */
    private void goToSelectICon(){
        Intent intent = new Intent(this, ChoosePhotoActivity.class);
        // Single mode limits the picker to one image, which onActivityResult reads as a single
        // path.
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, CynodexConst.VALUE_MODE_SINGLE);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_commit:
                check();
                break;

            case R.id.tv_add:
            case R.id.iv_icon:
                goToSelectICon();
                break;

            case R.id.tv_choose:
                // A dialog already attached under the "position" tag is reused, so repeated taps
                // don't stack dialogs; the listener and the type 0 argument are set only when a
                // new dialog is created.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("position");
                PositionDialog positionDialog;
                if(fragment == null){
                    positionDialog = new PositionDialog();
                    positionDialog.setCancelable(true);
                    positionDialog.setOnMenuItemClickListener(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 0);
                    positionDialog.setArguments(bundle);
                }
                else{
                    positionDialog =(PositionDialog) fragment;
                }
                positionDialog.show(getSupportFragmentManager(), "position");
                break;
        }
    }

    /**
     * 文件上传完毕
     * @param path
     * @param tag
     */
    @Override
    public void onFinish(String path, final File file, String tag) {
        // The path returned by the upload becomes the certification info sent with the department.
        department.setCertificationInfo(path);

        // The doctor id is taken from the "doctorId" extra first, then from the stored "userId";
        // if neither is set, it is left unset.
        final String doctorId = getIntent().getStringExtra("doctorId");
        if(!TextUtils.isEmpty(doctorId)) {
            department.setDoctorId(doctorId);
        } else {
            String userId = SharedPrefenceUtil.getString("userId", null);
            if(!TextUtils.isEmpty(userId)) {
                department.setDoctorId(userId);
            }
        }

        String phone = SharedPrefenceUtil.getString("user_phone", null);
        if(!TextUtils.isEmpty(phone)) department.setPhone(phone);

        final boolean anew = getIntent().getBooleanExtra("anew", false);
        Call<PublicResponseVo> call;

        // Re-certification sends to the existing department id from the intent; otherwise a new
        // department is created.
        if(anew) {
            final String departId = getIntent().getStringExtra("departId");
            call = getWebService().reCertificate(departId, department);

            LogUtil.i(TAG, "request: departId: " + departId + ", " + JSONUtil.toJson(department));
        } else {
            call = getWebService().createDepartment(department);

            LogUtil.i(TAG, "request: " + JSONUtil.toJson(department));
        }

        requestNetwork(call, false, new NetResponseListener<PublicResponseVo>() {
            @Override
            public void onResponse(PublicResponseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    // The button is disabled after success to block a second submission.
                    buttonView.setEnabled(false);

                    // Only camera photos are deleted, and only after the server accepts them;
                    // photos picked from the album are kept.
                    if (requestMode == CynodexConst.VALUE_MODE_CAMERA && file.exists()) {
                        file.delete();
                    }

                    if(!anew) {
                        IMAccountManager imAccountManager = new IMAccountManager(CreateDepartmentNewActivity.this);
                        // The returned IM id and its pass value are saved with the IM account
                        // manager before the "xkm.openIM.login" broadcast goes out.
                        imAccountManager.putValues(body.getImid(), body.getImpass());

                        // Passing true for added records that the department joined the management
                        // list.
                        putValues(body.getId(), body.getDepartId(), department.getPhone(), true, body.getImid(), body.getImpass());
                        Intent intent = new Intent("xkm.openIM.login");
                        sendBroadcast(intent);

                        DepartVo departVo = new DepartVo();
                        departVo.setCreator(department.getCreator());
                        departVo.setName(department.getExtraDepartment());
                        departVo.setHospital(department.getExtraHospital());
                        departVo.setId(body.getDepartId());
                        departVo.setType(department.getType());
                        // Access is set to 1, matching the "access" value putValues stores.
                        departVo.setAccess(1);

                        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(CreateDepartmentNewActivity.this);
                        cacheManager.addUserDepartment(body.getId(), departVo);

                        Intent intent1 = new Intent(CreateDepartmentNewActivity.this, AddMasterActivity.class);
                        intent1.putExtra("type", department.getType());
                        // CLEAR_TOP together with finish closes this screen so that back
                        // navigation does not return to the submitted form.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                    } else {
                        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(CreateDepartmentNewActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                        // On re-certification, notices of the VALFAIL type are updated in the
                        // local database instead of navigating.
                        noticesDao.updateItemsStateByType(NoticeType.VALFAIL.toString());
                    }
                } else {
                    ToastUtils.toast(CreateDepartmentNewActivity.this, R.string.hint_create_department_fail);
                }
            }
        });
    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onCancel(File file) {
        // Same rule as on success: only a camera photo is removed when the upload is cancelled.
        if (requestMode == CynodexConst.VALUE_MODE_CAMERA && file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onFail(File file) {
        if (requestMode == CynodexConst.VALUE_MODE_CAMERA && file.exists()) {
            file.delete();
        }

        LogUtil.i(TAG, "onFail:" + file.getAbsolutePath());
        // The loading dialog from check is closed here because no network request will follow the
        // failed upload.
        dimissLoadingDialog();
        ToastUtils.toast(this, R.string.hint_create_department_fail);
    }

    /**
     * 存储用户信息
     *
     * @param userId
     * @param departId
     * @param phone
     * @param added 是否加入管理列表
     */
    private void putValues(String userId, String departId, String phone, boolean added, String imId, String imPass){
        SharedPreferences preferences = XKMApplication.getInstance().getAppSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // Ids, phone and IM values are written only when they are non-empty, so earlier stored
        // values survive blank responses.
        if(!TextUtils.isEmpty(departId)) {
            editor.putString("departId", departId);
        }

        if(!TextUtils.isEmpty(userId)) {
            editor.putString("userId", userId);
            editor.putString("creator_id", userId);
        }

        if(!TextUtils.isEmpty(phone)) {
            editor.putString("user_phone", phone);
        }

        if(!TextUtils.isEmpty(imId)) {
            editor.putString("im_account", imId);
        }

        if(!TextUtils.isEmpty(imPass)) {
            // The imPass value is stored under a key equal to imId, and only when imPass is
            // non-empty.
            editor.putString(imId, imPass);
        }

        // The form values are always written from the department object; initViews reads "name",
        // "hospital", "departName" and "type" back when "anew" is set.
        editor.putString("departName", department.getExtraDepartment());
        editor.putInt("type", department.getType());
        editor.putInt("access", 1);
        editor.putString("name", department.getCreator());
        editor.putString("creator", department.getCreator());
        editor.putString("hospital", department.getExtraHospital());
        editor.putBoolean("added", added);


        // commit writes synchronously, so the values are stored before the broadcast and the next
        // activity start in onFinish.
        editor.commit();
    }

    @Override
    public void onMenuItemClick(int tag, String content, String params, String dialog) {
        // Tag 0 selects the chairman label and any other tag selects head nurse; check then maps
        // the label text to a type.
        if(tag == 0){
            tvChoose.setText(R.string.chairman);
        }
        else {
            tvChoose.setText(R.string.head_nurse);
        }
    }
}
