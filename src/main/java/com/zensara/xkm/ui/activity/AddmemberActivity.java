/*
 * Lets the user invite contacts into their own department. Contacts are gathered in the list
 * adapter, either one at a time from the two header input fields or in bulk from a multi-select
 * contact picker. On commit, the contacts passed in through the intent, the typed entry and the
 * adapter list are merged into one batch. A background thread then checks that batch against the
 * local DoctorModel table. If none of the phones already exist there, the batch goes to the invite
 * web service, whose reply either ends the screen or marks the failing phones in the adapter. The
 * department id is read lazily from shared preferences and cached in a field.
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
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.AddMembersAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.ui.fragment.MemberEditDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AddMembersVo;
import com.zensara.xkm.vo.InviteMembersVo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.focus.BothTextFoucsHelper;

/**
 * Acts as its own click listener, as the adapter's OnCheckNullListener (onNull keeps the commit
 * button's count label current) and as the edit dialog's callback (onEditCall writes edits back
 * into the adapter).
 */
public class AddmemberActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AddMembersAdapter.OnCheckNullListener, MemberEditDialog.OnEditCallBack {
    private static final String TAG = AddmemberActivity.class.getSimpleName();
    /**
     * Request code for the contact picker, matched again in onActivityResult before its result is
     * read.
     */
    private static final int REQ_MULTI_CONTRACTS = 2;

    private AddMembersAdapter adapter;
    private EditText etOffPhone;
    private EditText etOffName;
    private ListView listView;
    private TextView button;
    private LinearLayout llContainer;

    /**
     * Cached department id: null only until getDepartId first runs, after which it holds the
     * stored value or "" when none is stored.
     */
    private String departId;

    /**
     * Created on the first row tap and reused afterwards; its arguments are replaced before every
     * show.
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
        button.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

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
        // The header is added as non-selectable and sits at list position 0, so every row position
        // is one more than its adapter index.
        listView.addHeaderView(headerView, null, false);
        adapter = new AddMembersAdapter(this);
        listView.setAdapter(adapter);
        // The adapter reports through onNull, which rewrites the commit button label from the
        // adapter count.
        adapter.setOnCheckNullListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳过header view
                if (position == 0) {
                    return;
                }

                if (null == editDialog) {
                    editDialog = new MemberEditDialog();
                    editDialog.setCancelable(true);
                    editDialog.setOnEditCallBack(AddmemberActivity.this);
                }

                // Subtracting one turns the list position into the adapter index: tapping the
                // first contact row gives position 1 and item 0. That index travels in the bundle
                // and comes back unchanged in onEditCall.
                ContactBean bean = (ContactBean) adapter.getItem(position - 1);
                Bundle b = new Bundle();
                b.putParcelable("data", bean);
                b.putInt("position", position-1);
                editDialog.setArguments(b);
                editDialog.show(getSupportFragmentManager(), "edit");
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_commit:
                // The batch starts from the contacts this screen was opened with (intent extra
                // "data", the same list check treats as already added), so those are submitted
                // again together with the new ones.
                ArrayList<ContactBean> beanList = getIntent().getParcelableArrayListExtra("data");
                if (beanList == null) {
                    beanList = new ArrayList<>();
                }
                /*
                * 如果添加列表为空, 需要验证当前输入编辑框内容
                * */
                if (adapter.getList().isEmpty()) {
                    ContactBean bean = getInputEntity(false);
                    if (bean != null) {
                        beanList.add(bean);
                    } else {
                        break;
                    }
                } else {
                    /*
                    * 不为空,尝试将需要添加的Bean加入
                    * */
                    String name = etOffName.getText().toString();
                    String phone = etOffPhone.getText().toString();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
                        if (!CommonUtil.isMobilePone(phone)) {
                            ToastUtils.toast(this, R.string.ver_phone_disable);
                            break;
                        }

                        ContactBean bean = check(name, phone);
                        if (bean != null) {
                            beanList.add(bean);
                        } else {
                            break;
                        }
                    }

                    /*
                    * 提交的时候再统一过滤所有添加过的Bean.
                    * */
                    beanList.addAll(adapter.getList());
                }

                /*
                * 清空已选用户列表, 因为该列表已经拷贝到beanList中
                * */
                adapter.clearSelectList();

                // A copy is taken so the background task and the UI callback both work on one
                // fixed list.
                final ArrayList<ContactBean> finalBeanList = new ArrayList<>(beanList);
                /*
                * 将耗时的是否已经存在的检查放到线程池中, 防止卡UI
                * */
                CommonUtil.SERVICE.submit(new Runnable() {
                    @Override
                    public void run() {
                        final List<String> existPhones = checkList(finalBeanList);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (existPhones != null && !existPhones.isEmpty()) {
                                    ToastUtils.toast(AddmemberActivity.this, "成员已在您的科室中");
                                    adapter.setSelectedList(existPhones);
                                } else {
                                    callNetwork(finalBeanList);
                                }
                            }
                        });
                    }
                });

                break;

            case R.id.tv_add:
                // Adds the typed contact to the adapter after full validation. A contact equal to
                // one already listed (ContactBean.equals via contains) is rejected. On success the
                // fields are cleared and focus returns to the name field for the next entry.
                ContactBean bean = getInputEntity(false);
                if (bean != null) {
                    LinkedList<ContactBean> list = adapter.getList();
                    if (!list.isEmpty() && list.contains(bean)) {
                        ToastUtils.toast(this, "该成员已在您的科室中");
                        break;
                    }

                    adapter.updateList(bean);
                    etOffPhone.setText("");
                    etOffName.setText("");
                    etOffName.requestFocus();
                }
                break;

            case R.id.tv_menu:
                // Passes the current adapter list under "data" only when it is non-empty. The
                // picked contacts come back through onActivityResult with REQ_MULTI_CONTRACTS.
                intent = new Intent(this, ContactSelectActivity.class);
                if (!adapter.getList().isEmpty()) {
                    intent.putExtra("data", adapter.getList());
                }
                intent.putExtra("mode", ListView.CHOICE_MODE_MULTIPLE);
                startActivityForResult(intent, REQ_MULTI_CONTRACTS);
                break;
        }
    }

    private void callNetwork(ArrayList<ContactBean> beanList) {
        // getDepartId returns "" when no department is stored, so this check stops the request
        // with a hint toast in that case.
        if (TextUtils.isEmpty(getDepartId())) {
            ToastUtils.toast(this, R.string.hint_user_no_department);
            return;
        }

        InviteMembersVo vo = new InviteMembersVo();
        vo.setUsers(beanList);
        vo.setDepartmentId(getDepartId());
        vo.setDoctorId(SharedPrefenceUtil.getString("userId", null));
        Call<AddMembersVo> call = getWebService().inviteDeptMembers(vo);
        requestNetwork(call, true, new NetResponseListener<AddMembersVo>() {
            @Override
            public void onResponse(AddMembersVo response) {
                // Only a response message of exactly "1" counts as success. Every other value
                // takes the branch that reports the members as registered in another department
                // and marks the phones in getErrors.
                if ("1".equals(response.getResponseMsg())) {
                    // Disables the commit button so it cannot be tapped again before the screen
                    // finishes.
                    button.setEnabled(false);
                    /*
                    * response tribe may be 0
                    * */
                    long tribe = response.getTribe();
                    // A zero tribe is skipped, so the stored preference and the cached department
                    // entry are only updated with a non-zero value.
                    if (tribe != 0) {
                        SharedPrefenceUtil.putLong("tribe", tribe);
                        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(AddmemberActivity.this);
                        String userId = SharedPrefenceUtil.getString("userId", null);
                        cacheManager.modifyDeptTribeOrAccess(userId, getDepartId(), response.getTribe(), -1);
                    }

                    int access = SharedPrefenceUtil.getInt("access", 0);
                    // Only users whose stored access has the ACCESS_GROUP bit send the
                    // colleagues-change broadcast and see the success toast. Others are told the
                    // members join after the department creator approves.
                    if (AccessManager.hasAccess(AccessManager.ACCESS_GROUP, access)) {
                        Intent broadIntent = new Intent("xkm.content.change.receiver");
                        broadIntent.putExtra("tag", "xkm_colleagues_change");
                        sendBroadcast(broadIntent);
                        ToastUtils.toast(AddmemberActivity.this, R.string.add_success);
                    } else {
                        ToastUtils.toast(AddmemberActivity.this,"添加的成员将在创科人同意后进入科室");
                    }
                    /*
                    * 没有来源时回到首页, 否则返回结果
                    * */
                    String from = getIntent().getStringExtra("from");
                    // With no "from" extra the main activity is brought forward with CLEAR_TOP.
                    // Otherwise RESULT_OK goes back to the caller. The screen finishes in both
                    // cases.
                    if (TextUtils.isEmpty(from)) {
                        Intent intent = new Intent();
                        intent.setClass(AddmemberActivity.this, XkmMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK);
                    }

                    finish();
                } else {
                    ToastUtils.toast(AddmemberActivity.this, "成员已在其他科室注册");
                    List<String> errors = response.getErrors();

                    /*
                     * 提交输入框中重复的联系人
                     */
                    String phone = etOffPhone.getText().toString();
                    // The error mark goes on the phone field only when the number still typed
                    // there is one of the rejected phones.
                    if (!TextUtils.isEmpty(phone) && errors != null && errors.contains(phone)) {
                        etOffPhone.setError("该成员已在其他科室注册");
                    }

                    // Errors may be null here; it is passed to the adapter as received.
                    adapter.setSelectedList(errors);
                }
            }
        });
    }

    /**
     * get self input contact entity
     */
    private ContactBean getInputEntity(boolean isCommit) {
        String name = etOffName.getText().toString();
        String phone = etOffPhone.getText().toString();
        if (!isCommit) {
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
        return bean != null ? bean : null;
    }

    @Nullable
    private ContactBean check(String name, String phone) {
        if (isExist(phone)) {
            etOffPhone.setError("该成员已在您的科室中");
            ToastUtils.toast(this, "该成员已在您的科室中");
            return null;
        }

        ContactBean bean = new ContactBean();
        bean.setName(name);
        bean.setPhone(phone);
        ArrayList<ContactBean> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("data");
        if (parcelableArrayListExtra != null && parcelableArrayListExtra.contains(bean)) {
            ToastUtils.toast(this, "你已经添加过该成员");
            return null;
        }
        return bean;
    }

    /**
     * whether the phone already belongs to a member of the department
     * */
    private boolean isExist(String phone) {
        boolean isExist = false;

        try {
            ActiveAndroid.beginTransaction();

            isExist = new Select()
                    .from(DoctorModel.class)
                    .where("depart_id = ? and phone = ?", getDepartId(), phone)
                    .exists();

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return isExist;
    }

    /**
     * Because the default is "", the field is never null after the first call, so preferences are
     * read at most once per activity instance.
     */
    private String getDepartId() {
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }

        return departId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_MULTI_CONTRACTS && resultCode == RESULT_OK) {
            ArrayList<ContactBean> selectedContacts = data.getParcelableArrayListExtra("data");

            if (!selectedContacts.isEmpty()) {
                adapter.updateList(selectedContacts);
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
    public void onEditCall(int position, String newName, String newPhone) {
       // The position here is already an adapter index, so it is used without adjustment. The bean
       // is changed in place, and notifyDataSetChanged then redraws its row.
       ContactBean contactEntity = (ContactBean) adapter.getItem(position);
        contactEntity.setName(newName);
        contactEntity.setPhone(newPhone);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds which of the given phones already belong to this department locally, returning them or
     * an empty list.
     */
    private List<String> checkList(List<ContactBean> beanList) {
        // placeholders for the phones, bound as query arguments
        StringBuilder buffer = new StringBuilder("(");
        List<Object> queryArgs = new ArrayList<>();
        queryArgs.add(getDepartId());
        for (ContactBean bean : beanList) {
            // The department id is always the first argument, so a size above one means a phone
            // placeholder is already written and a separator is needed. Two contacts give "(?, ?)"
            // with arguments [departId, phone1, phone2].
            if (queryArgs.size() > 1) {
                buffer.append(", ");
            }

            buffer.append("?");
            // String.valueOf turns a null phone into the text "null" rather than failing.
            queryArgs.add(String.valueOf(bean.getPhone()));
        }
        buffer.append(")");
        LogUtil.i(TAG, buffer.toString());

        List<String> phones = new ArrayList<>();
        try {
            ActiveAndroid.beginTransaction();

            // The phones are bound as query arguments, never spliced into the SQL text; only the
            // placeholder list built above is added to the where clause.
            List<DoctorModel> existModels = new Select("_id, phone")
                    .from(DoctorModel.class)
                    .where("depart_id = ? and phone in " + buffer.toString(), queryArgs.toArray())
                    .execute();
            if (existModels != null) {
                for (DoctorModel model : existModels) {
                    phones.add(model.getPhone());
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return phones;
    }
}
