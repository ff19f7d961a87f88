/*
 * Lets a doctor add one or more patients to a private patient list. A list header holds name and
 * phone fields, and the adapter below it holds queued contacts. The add button validates the
 * header fields and queues them; the menu opens a multiple-choice contact picker; tapping a queued
 * row opens an edit dialog whose callback rewrites that row. On commit, contacts from the
 * launching intent, the header and the queue are turned into PatientForAdded entries under the
 * cached doctor id and sent in one request. Each new entry is first checked against the local
 * MyPatientModel table so phones already stored for this doctor are rejected.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.AddMembersAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.entity.Patient4Get;
import com.zensara.xkm.ui.fragment.MemberEditDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.PatientForAdded;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientsRespVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.focus.BothTextFoucsHelper;

public class AddMyPatientActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AddMembersAdapter.OnCheckNullListener, MemberEditDialog.OnEditCallBack {
    private static final String TAG = AddmemberActivity.class.getSimpleName();
    private EditText etOffName, etOffPhone;
    /**
     * Request code for the multiple-choice contact picker, matched in onActivityResult.
     */
    private static final int REQ_MULTI_CONTRACTS = 2;
    private AddMembersAdapter adapter;
    private ListView listView;
    private TextView button;
    private LinearLayout llContainer;
    /**
     * Loaded from preferences on first use by getCachedUserId.
     */
    private String userId;  //门诊医生id
    /**
     * Created on the first row tap and reused; its arguments are replaced before each show.
     */
    private MemberEditDialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_members);
        initViews();
    }

    private void initViews() {
        button = (TextView) findViewById(R.id.tv_commit);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("添加我的患者");
        button.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The header is inflated without a parent and added as a non-selectable list header, so
        // every adapter index is one less than its list position.
        View headerView = getLayoutInflater().inflate(R.layout.header_add_members, null);
        llContainer = (LinearLayout) headerView.findViewById(R.id.ll_container);
        LinearLayout llBottom = (LinearLayout) headerView.findViewById(R.id.ll_bottom);
        etOffPhone = (EditText) headerView.findViewById(R.id.et_phone);
        etOffName = (EditText) headerView.findViewById(R.id.et_name);
        TextView tvName = (TextView) headerView.findViewById(R.id.tv_name);
        TextView tvPhone = (TextView) headerView.findViewById(R.id.tv_phone);
        new BothTextFoucsHelper(llContainer, etOffName, tvName);
        new BothTextFoucsHelper(llBottom, etOffPhone, tvPhone);
        headerView.findViewById(R.id.tv_menu).setOnClickListener(this);
        headerView.findViewById(R.id.tv_add).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setHeaderDividersEnabled(false);
        listView.addHeaderView(headerView, null, false);
        adapter = new AddMembersAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnCheckNullListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. For example, tapping the first queued row gives
                // position 1, which is adapter item 0, and 0 is what the dialog receives as
                // "position".
                if (position == 0) return;
                if (editDialog == null) {
                    editDialog = new MemberEditDialog();
                    editDialog.setCancelable(true);
                    editDialog.setOnEditCallBack(AddMyPatientActivity.this);
                }
                ContactBean item = (ContactBean) adapter.getItem(position - 1);
                Bundle args = new Bundle();
                args.putParcelable("data", item);
                args.putInt("position", position - 1);
                editDialog.setArguments(args);
                editDialog.show(getSupportFragmentManager(), "edit");

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:  //确定
                // Starts from any contacts passed in the launching intent's "data" extra, or from
                // an empty list.
                ArrayList<ContactBean> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("data");
                if (parcelableArrayListExtra == null) {
                    parcelableArrayListExtra = new ArrayList<>();
                }
                // With nothing queued, the header must hold a valid new patient, and each failed
                // check toasts. With a queue, the header is optional: it is used only when both
                // fields are filled, and must then pass the phone format check and the duplicate
                // check.
                if (adapter.getList().isEmpty()) {
                    ContactBean inputEntity = getInputEntity(false);
                    if (inputEntity == null)
                        break;
                    else parcelableArrayListExtra.add(inputEntity);
                } else {
                    String name = etOffName.getText().toString();
                    String phone = etOffPhone.getText().toString();
                    // If only one of the two header fields is filled, the header is ignored
                    // without a message and only the queue is sent.
                    if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(phone))) {
                        if (!CommonUtil.isMobilePone(phone)) {
                            ToastUtils.toast(this, R.string.ver_phone_disable);
                            break;
                        }
                        ContactBean inputEntity = check(name, phone);
                        if (inputEntity == null)
                            break;
                        else parcelableArrayListExtra.add(inputEntity);
                    }
                    // Header entry first, then the queue in adapter order.
                    parcelableArrayListExtra.addAll(adapter.getList());
                }
                final String departId = SharedPrefenceUtil.getString("departId", "");
                PatientListVo patients = new PatientListVo();
                List<PatientForAdded> results = new ArrayList<>();
                // Each entry gets the same cached doctor id; the department id is set once on the
                // wrapper.
                for (ContactBean bean : parcelableArrayListExtra) {
                    PatientForAdded patientForAdded = new PatientForAdded();
                    patientForAdded.setName(bean.getName());
                    patientForAdded.setPhone(bean.getPhone());
                    patientForAdded.setDoctorId(getCachedUserId());
                    results.add(patientForAdded);
                }
                patients.setList(results);
                patients.setDepartmentId(departId);
                Call<PatientsRespVo> call = getWebService().addPrivatePatient(patients);
                requestNetwork(call, true, new NetResponseListener<PatientsRespVo>() {
                    @Override
                    public void onResponse(PatientsRespVo body) {
                        if ("1".equals(body.getResponseMsg())) {
                            // The "back" extra decides the result: return RESULT_OK to the caller,
                            // or restart the main activity in a fresh task with type 3, pos 0 and
                            // show set.
                            boolean back = getIntent().getBooleanExtra("back", false);
                            ToastUtils.toast(AddMyPatientActivity.this, "添加患者成功...");
                            Intent contentIntent = new Intent("xkm.content.change.receiver");
                            contentIntent.putExtra("tag", "xkm_my_patients_change");
                            sendBroadcast(contentIntent);
                            LinkedList<Patient4Get> patients = body.getPatients();
                            if (patients != null) {
                                YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                                IYWContactService contactService = imKit.getContactService();
                                // Enables the IM blacklist, then removes each returned patient's
                                // IM id from it, passing the fixed string argument as it stands.
                                IYWContactService.enableBlackList();
                                for (Patient4Get patient4Get : patients) {
                                    contactService.removeBlackContact(patient4Get.getImid(), "23248329", null);
                                }
                            }
                            if (back) {
                                setResult(RESULT_OK);
                            } else {
                                Intent intent = new Intent(AddMyPatientActivity.this, XkmMainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("type",3);
                                intent.putExtra("pos", 0);
                                intent.putExtra("show", true);
                                startActivity(intent);
                            }
                            finish();
                        } else {
                            ToastUtils.toast(AddMyPatientActivity.this, R.string.add_fail);
                        }
                    }
                });
                break;
            case R.id.tv_add:
                // Validates the header, rejects a contact the queue already contains according to
                // list.contains, then queues it, clears both fields and puts focus back on the
                // name field.
                ContactBean inputEntity = getInputEntity(false);
                if (inputEntity != null) {
                    LinkedList<ContactBean> list = adapter.getList();
                    if (!list.isEmpty()) {
                        if (list.contains(inputEntity)) {
                            ToastUtils.toast(this, "你已经添加过该患者");
                            break;
                        }
                    }
                    adapter.updateList(inputEntity);
                    etOffPhone.setText("");
                    etOffName.setText("");
                    etOffName.requestFocus();
                }
                break;
            case R.id.tv_menu: // 选择联系人
                Intent intent = new Intent(this, ContactSelectActivity.class);
                // The current list is passed only when it is non-empty. This screen uses multiple
                // choice, while the master screen uses single choice.
                if (!adapter.getList().isEmpty()) {
                    // The adapter's current list is passed only when it is non-empty.
                    intent.putExtra("data", adapter.getList());
                }
                intent.putExtra("mode", ListView.CHOICE_MODE_MULTIPLE);
                startActivityForResult(intent, REQ_MULTI_CONTRACTS);
                break;
        }
    }

    /**
     * With ignoreInput true, the field checks are skipped but the local duplicate check still
     * runs; every call shown passes false.
     */
    private ContactBean getInputEntity(boolean ignoreInput) {
        String name = etOffName.getText().toString();
        String phone = etOffPhone.getText().toString();

        if (!ignoreInput) {
            if (TextUtils.isEmpty(name)) {
                ToastUtils.toast(this, R.string.hint_input_name);
                return null;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.toast(this, R.string.hint_input_phone);
                return null;
            }
            if (!CommonUtil.isMobilePone(phone)) {
                ToastUtils.toast(this, R.string.ver_phone_disable);
                return null;
            }
        }
        ContactBean bean = check(name, phone);
        if (bean == null)
            return null;
        return bean;
    }

    @Nullable
    private ContactBean check(String name, String phone) {
        boolean exists = false;
        try {
            ActiveAndroid.beginTransaction();
            exists = new Select().from(MyPatientModel.class).where("doctor_id = ? and phone = ?", getCachedUserId(), phone).exists();
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the query threw, so the transaction begun above is always ended.
            ActiveAndroid.endTransaction();
        }

        if (exists) {
            etOffPhone.setError("你已经添加过该患者");
            ToastUtils.toast(this, "你已经添加过该患者");
            return null;
        }

        // The bean carries only the name and phone; no role type is set, unlike the manager
        // screen.
        ContactBean bean = new ContactBean();
        bean.setName(name);
        bean.setPhone(phone);

        return bean;
    }

    private String getCachedUserId() {
        // If no id is stored, userId stays null and preferences are read again on the next call.
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }
        return userId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request with RESULT_OK is handled; a non-empty list of picked contacts
        // is added to the queue.
        if (requestCode == REQ_MULTI_CONTRACTS) {
            if (resultCode == RESULT_OK) {
                ArrayList<ContactBean> list = data.getParcelableArrayListExtra("data");
                if (!list.isEmpty()) {
                    adapter.updateList(list);
                }
            }
        }
    }

    @Override
    public void onNull() {
        int count = adapter.getCount();
        if (count == 0) {
            button.setText("确定");
        } else {
            button.setText("确定(" + count + ")");
        }
    }

    @Override
    public void onEditCall(int position, String name, String phone) {
        // Changes the adapter's item in place at the index the dialog returns, then refreshes the
        // list; no duplicate or format check runs here.
        ContactBean item = (ContactBean) adapter.getItem(position);
        item.setName(name);
        item.setPhone(phone);
        adapter.notifyDataSetChanged();
    }

}
