/*
 * Shows one patient's profile to the signed-in doctor and lets the doctor follow, chat with,
 * annotate, call or remove that patient. The patient first arrives as a serialized PatientInfo in
 * the intent, is drawn by setSexAndAge and setNameAndIcon, and is refetched from the server on
 * every resume. The patientInfo field is the shared state that the click and dialog handlers read.
 * Status 2 enables the overflow menu and direct chat, while other statuses send the chat button
 * through a follow confirmation. Server success on follow or removal is copied into the
 * ActiveAndroid tables and announced through ContentChangeManager, and removal also blacklists the
 * patient's IM account, a block that goToChatWithPatient lifts.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.fragment.PopMenuList;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.NoteSetVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.album.PhotoPreviewActivity;

/**
 * Serves as its own click listener for every tappable view and as the commit listener of the
 * confirmation dialog. Clicks are dispatched by view id, and confirmations by the string tag
 * passed to show.
 */
public class PatientInfoActivity extends XkmBasicTemplateActivity implements View.OnClickListener, NormalNoteDialog.OnCommitListener {

    private static final String TAG = PatientInfoActivity.class.getSimpleName();

    /**
     * The patient being shown. It is null only when the intent had no "data" extra and no server
     * reply has arrived yet, which is why the click and commit handlers check it before use.
     */
    private PatientInfo patientInfo;

    /**
     * Overflow popup, built on the first menu tap and reused afterwards.
     */
    private PopMenuList menuList;
    private TextView tvInfo;
    private TextView tvName;
    private TextView tvState;
    private TextView tvPrice;
    private TextView tvDoctor;
    private TextView tvNote;
    private TextView tvInTime;
    private TextView tvOutTime;
    private CircleImageView ivIcon;
    /**
     * Overflow menu button. Its visibility is set first by the "type" extra and then by the
     * patient's status.
     */
    private View menuView;

    private NormalEditDialog editDialog;

    /**
     * Cache for getUserId_2; use that method instead of reading this field directly.
     */
    private String doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);

        if (savedInstanceState != null) {
            // Restores the patient stored under the same "entity" key by onSaveInstanceState.
            patientInfo = (PatientInfo) savedInstanceState.getSerializable("entity");
        }

        initViews();
    }

    private void initViews() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        menuView = findViewById(R.id.iv_menu);
        menuView.setOnClickListener(this);

        tvName = (TextView) findViewById(R.id.tv_name);
        ivIcon = (CircleImageView) findViewById(R.id.iv_icon);

        tvInfo = (TextView) findViewById(R.id.tv_info);
        tvState = (TextView) findViewById(R.id.tv_state);
        tvPrice = (TextView) findViewById(R.id.tv_price);

        tvDoctor = (TextView) findViewById(R.id.tv_doctor);
        tvNote = (TextView) findViewById(R.id.tv_note);

        tvInTime = (TextView) findViewById(R.id.tv_in_content);
        tvOutTime = (TextView) findViewById(R.id.tv_out_content);

        findViewById(R.id.tv_health).setOnClickListener(this);
        findViewById(R.id.bt_sure).setOnClickListener(this);
        findViewById(R.id.bt_complete).setOnClickListener(this);

        ivIcon.setOnClickListener(this);

        patientInfo = ((PatientInfo) getIntent().getSerializableExtra("data"));
        // Type 0, which is also the default when the extra is absent, shows the menu, and any
        // other value hides it. The status check below overrides this whenever patientInfo is
        // present, so type 1 with status 2 still shows the menu.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            menuView.setVisibility(View.VISIBLE);
        } else {
            menuView.setVisibility(View.GONE);
        }

        if (patientInfo != null) {
            String name = patientInfo.getName();
            String icon = patientInfo.getIcon();


            if (patientInfo.getStatus() == 2) {
                menuView.setVisibility(View.VISIBLE);
            } else {
                menuView.setVisibility(View.GONE);
            }

            setNameAndIcon(name, icon);

            setSexAndAge(patientInfo.getSex(), patientInfo.getAge());

            // The note is shown in parentheses next to the name, and an empty note leaves the
            // label untouched.
            if (!TextUtils.isEmpty(patientInfo.getNote())) {
                tvNote.setText("(" + patientInfo.getNote() + ")");
            }

            String main = patientInfo.getMain();
            LogUtil.i(TAG, "main: " + main);
            // When main equals "Doctor_1", the doctor line gets a fixed borrowed-bed label instead
            // of a name. The refresh in onPostResume later rewrites this line from the server's
            // own main value.
            if (!TextUtils.isEmpty(main) && "Doctor_1".equals(main)) {
                tvDoctor.setText("主管医生: 借床( 其他 )");
            }
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current patient, including fields merged in from the server, across
        // recreation.
        outState.putSerializable("entity", patientInfo);
    }

    /**
     * The age text comes from DateUtil.getAgeShow applied to the stored millisecond value. If both
     * sex and age are empty the line is hidden. Otherwise "女" puts the female icon on the left,
     * any other non-empty sex puts the male icon there, and an empty sex clears the icon; for
     * example, empty sex with non-empty age text shows only the age.
     */
    private void setSexAndAge(String sex, long ageInTimeMills) {
        String age = DateUtil.getAgeShow(ageInTimeMills);
        boolean ageEmpty = TextUtils.isEmpty(age);
        boolean sexEmpty = TextUtils.isEmpty(sex);
        if (ageEmpty && sexEmpty) {
            tvInfo.setVisibility(View.GONE);
        } else {
            tvInfo.setVisibility(View.VISIBLE);

            if (sexEmpty) {
                tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if ("女".equals(sex)) {
                tvInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nvxing, 0, 0, 0);
            } else {
                tvInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_nanxing, 0, 0, 0);
            }

            tvInfo.setText(age);
        }
    }

    /**
     * An empty URL or the literal string "null" skips loading, and the image view keeps whatever
     * it showed before. Glide shows a thumbnail loaded from CommonUtil.pickImageUrl(icon, 50)
     * while the full image loads, and shows the default head drawable on error.
     */
    private void setNameAndIcon(String name, String icon) {
        tvName.setText(name);
        if (!TextUtils.isEmpty(icon) && !"null".equals(icon)) {
            ivIcon.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(icon)
                    .thumbnail(Glide.with(this).load(CommonUtil.pickImageUrl(icon, 50)))
                    .error(R.drawable.icon_patient_head)
                    .into(ivIcon);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        String departId = SharedPrefenceUtil.getString("departId", "");
        String patientId;
        if (patientInfo != null) {
            patientId = patientInfo.getId();
        } else {
            patientId = getIntent().getStringExtra("patient");
        }

        LogUtil.i(TAG, "patientId: " + patientId);

        Call<PatientInfo> call = getWebService().getPatientInfo(departId, getUserId_2(), patientId);
        requestNetwork(call, true, new NetResponseListener<PatientInfo>() {
            @Override
            public void onResponse(PatientInfo body) {
                // Only a response message of "1" counts as success; any other reply leaves the
                // screen unchanged.
                if ("1".equals(body.getResponseMsg())) {
                    // With no held patient, the whole reply becomes patientInfo. Otherwise only
                    // mainId and name are copied in, and the other fields of the held object keep
                    // the values from the intent.
                    if (patientInfo == null) {
                        patientInfo = body;
                    } else {
                        patientInfo.setMainId(body.getMainId());
                        patientInfo.setName(body.getName());
                    }

                    setSexAndAge(body.getSex(), body.getAge());

                    setNameAndIcon(body.getName(), body.getIcon());

                    tvInTime.setText(body.getIn());
                    tvOutTime.setText(body.getOut());


                    String main = body.getMain();
                    // An empty main hides the doctor line; a non-empty main replaces any label set
                    // in initViews.
                    if (TextUtils.isEmpty(main)) {
                        tvDoctor.setVisibility(View.GONE);
                    } else {
                        tvDoctor.setText("主管医生: " + main);
                    }

                    if (!TextUtils.isEmpty(body.getNote())) {
                        tvNote.setText("(" + body.getNote() + ")");
                    }

                    // The server status decides the menu's visibility in the same way initViews
                    // does, so a follow made elsewhere shows up here on resume.
                    if (body.getStatus() == 2) {
                        menuView.setVisibility(View.VISIBLE);
                    } else {
                        menuView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_sure:
                // Status 2 opens the chat directly. Any other status opens the "message"
                // confirmation, and confirming it leads to onCommited, which follows the patient
                // before chatting.
                if (patientInfo != null) {
                    String imId = patientInfo.getImid();
                    if (patientInfo.getStatus() == 2) {
                        goToChatWithPatient(imId);
                    } else {
                        getNoteDialog().show("message", "温馨提示", "您还没有关注该患者哦, 点击\"确定\"一键关注并发起聊天");
                    }
                }
                break;
            case R.id.iv_icon:
                // Opens a full-screen preview of the avatar as a one-item list starting at
                // position 0.
                if (patientInfo != null && !TextUtils.isEmpty(patientInfo.getIcon())) {
                    ArrayList<String> datas = new ArrayList<String>(1);
                    datas.add(patientInfo.getIcon());
                    Intent preIntent = new Intent();
                    preIntent.setClass(this, PhotoPreviewActivity.class);
                    preIntent.putExtra("position", 0);
                    preIntent.putExtra("data", datas);
                    startActivity(preIntent);
                }
                break;
            case R.id.bt_complete:
                if (patientInfo != null) {
                    String phone = patientInfo.getPhone();
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
                break;
            case R.id.iv_menu:
                if (menuList == null) {
                    menuList = new PopMenuList(this, true);
                    menuList.setListViewBackground(R.drawable.paopao);

                    List<CharSequence> menus = new ArrayList<>(2);
                    menus.add("设置备注");
                    menus.add("删除患者");

                    PopMenuList.ImageMenuAdapter menuAdapter = new PopMenuList.ImageMenuAdapter(this, menus);
                    // The image order matches the menu labels: the note icon for item 0 and the
                    // delete icon for item 1.
                    menuAdapter.setImages(R.drawable.icon_create_note_light, R.drawable.icon_tianjiawodehuanzhe);
                    menuList.setAdapter(menuAdapter);
                    menuList.updatePopupWidth(130);
                    menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The popup is dismissed before any dialog opens, so the two never
                            // stack.
                            menuList.dismiss();
                            if (patientInfo != null) {
                                if (position == 0) {
                                    // The edit dialog is created once. Its commit goes straight to
                                    // setPatientNote and does not pass through onCommited.
                                    if (editDialog == null) {
                                        editDialog = new NormalEditDialog(PatientInfoActivity.this);
                                        editDialog.setOnEditCommitListener(new NormalEditDialog.OnEditCommitListener() {
                                            @Override
                                            public void onEditCommited(EditText view, CharSequence content) {
                                                setPatientNote(content.toString());
                                            }
                                        });
                                        editDialog.setIgnoreCheck(true);
                                    }

                                    String text = patientInfo.getNote();
                                    // Prefilled with the current note, or empty text when the
                                    // patient has none.
                                    editDialog.show("note", "设置备注", text == null ? "" : text, "请输入备注信息");
                                } else {
                                    // Confirmation tagged "delete"; onCommited still checks
                                    // ownership before removing the patient.
                                    getNoteDialog().show("delete", "删除患者", "确定删除患者\" " + patientInfo.getName() + " \"?");
                                }
                            }
                        }
                    });
                }
                menuList.showHorizontalWithAlpha(v);
                break;
            case R.id.tv_health:
                if (patientInfo != null) {
                    // Passes the patient id, a false "note" flag and the name to the health record
                    // screen.
                    Intent healthIntent = new Intent(this, HealthRecordActivity.class);
                    healthIntent.putExtra("data", patientInfo.getId());
                    healthIntent.putExtra("note", false);
                    healthIntent.putExtra("name", patientInfo.getName());
                    startActivity(healthIntent);
                }
                break;
        }

    }

    private void goToChatWithPatient(String imId) {
        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
        IYWContactService contactService = imKit.getContactService();
        // Blacklist support is enabled before the blacklist lookup.
        IYWContactService.enableBlackList();
        // a previously removed patient is blacklisted; lift that before chatting
        if (contactService.isBlackContact(imId, "YOUR_IM_APP_KEY")) {
            contactService.removeBlackContact(imId, "YOUR_IM_APP_KEY", null);
        }

        Intent chattingIntent = imKit.getChattingActivityIntent(imId, "YOUR_IM_APP_KEY");
        // The chat screen receives the whole PatientInfo as well as its name, with "doctor" set to
        // false.
        chattingIntent.putExtra("model", patientInfo);
        chattingIntent.putExtra("name", patientInfo.getName());
        chattingIntent.putExtra("doctor", false);
        startActivity(chattingIntent);

        // Finishing removes this screen from the back stack, so backing out of the chat does not
        // return here.
        finish();
    }

    private NormalNoteDialog noteDialog;
    /**
     * Lazily creates a single confirmation dialog shared by the "message" and "delete" prompts.
     * The tag passed to show comes back to onCommited as its argument.
     */
    private NormalNoteDialog getNoteDialog() {
        if (noteDialog == null) {
            noteDialog = new NormalNoteDialog(this);
            noteDialog.setOnCommitListener(this);
        }
        return noteDialog;
    }

    /**
     * Sends the note for this doctor and patient to the server, and applies it locally only after
     * a "1" reply.
     */
    private void setPatientNote(final String content) {
        NoteSetVo noteSet = new NoteSetVo();
        noteSet.setDoctorId(getUserId_2());
        noteSet.setPatientId(patientInfo.getId());
        noteSet.setNote(content);
        LogUtil.i(TAG, JSONUtil.toJson(noteSet));

        Call<BaseVo> call = getWebService().createPatientNote(noteSet);
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {
                    ToastUtils.toast(PatientInfoActivity.this, "设置备注成功...");
                    // Saving empty content clears the label rather than showing "()".
                    if (!TextUtils.isEmpty(content)) {
                        tvNote.setText("(" + content + ")");
                    } else {
                        tvNote.setText("");
                    }

                    // Updates only the MyPatientModel row matching both the patient and the
                    // doctor. If no row exists, nothing is written locally, yet the success toast
                    // has already been shown.
                    try {
                        ActiveAndroid.beginTransaction();
                        MyPatientModel model = new Select()
                                .from(MyPatientModel.class)
                                .where("patient_id = ? and doctor_id = ?", patientInfo.getId(), getUserId_2())
                                .executeSingle();
                        if (model != null) {
                            model.setNote(content);
                            model.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                } else {
                    ToastUtils.toast(PatientInfoActivity.this, "设置备注失败...");
                }
            }
        });

    }

    /**
     * Reads "userId" from preferences on first use and caches it. If the preference is missing,
     * null is returned, and because the field stays null the preference is read again on the next
     * call.
     */
    private String getUserId_2() {
        if (doctorId == null) {
            doctorId = SharedPrefenceUtil.getString("userId", null);
        }
        return doctorId;
    }

    @Override
    public void onCommited(Object tag) {
        if (patientInfo == null) {
            return ;
        }

        String action = ((String) tag);
        if (action.equals("note")) {
            Intent intent = new Intent(this, NewMedicalNoteActivity.class);
            intent.putExtra("patient", patientInfo.getId());
            startActivity(intent);
        } else if (action.equals("delete")) {

            // Removal is refused when the patient's mainId equals the current user. For example,
            // mainId "d1" with user "d1" only shows the toast, while an empty mainId lets
            // deletePatient run.
            String mainId = patientInfo.getMainId();
            if (!TextUtils.isEmpty(mainId) && mainId.equals(getUserId_2())) {
                ToastUtils.toast(PatientInfoActivity.this,
                        String.format("患者 \"%s\" 是分配给您的科室患者, 还在住院中, 不能删除", patientInfo.getName()));
            } else {
                deletePatient();
            }
        } else if (action.equals("message")) {
            // A "noticeId" extra means a pending friend request from this patient. Accepting it is
            // fired without waiting, and the follow request below is sent independently.
            String noticeId = getIntent().getStringExtra("noticeId");
            if (noticeId != null) {
                agreeFriendRequest(noticeId);
            }

            // The follow request carries the doctor as id, the patient as friendId, and the stored
            // department.
            FriendVo request = new FriendVo();
            request.setId(getUserId_2());
            request.setFriendId(patientInfo.getId());
            String departId = SharedPrefenceUtil.getString("departId", "");
            request.setDepartId(departId);
            LogUtil.i(TAG, "request: " + JSONUtil.toJson(request));
            Call<BaseVo> call = getWebService().addMyPatient(request);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    if ("1".equals(body.getResponseMsg())) {
                        // Marks the patient as followed (status 2) in the department list. An
                        // exception here is only printed; the my-patients notice, the toast and
                        // the chat still follow.
                        try {
                            ActiveAndroid.beginTransaction();

                            PatientModel model = new Select()
                                    .from(PatientModel.class)
                                    .where("doctor_id = ? and patient_id = ?", getUserId_2(), patientInfo.getId())
                                    .executeSingle();

                            if (model != null) {
                                model.setStatus(2);
                                model.save();

                                // The department list is notified only when a local row was
                                // actually updated.
                                ContentChangeManager.getInstance().notifyContentChange(PatientInfoActivity.this, "xkm_department_patients_local_change");
                            }

                            ActiveAndroid.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                        ContentChangeManager.getInstance().notifyContentChange(PatientInfoActivity.this, "xkm_my_patients_change");

                        ToastUtils.toast(PatientInfoActivity.this, "关注患者成功...");
                        // The chat starts only after the server confirmed the follow, and it
                        // finishes this screen.
                        goToChatWithPatient(patientInfo.getImid());
                    } else {
                        ToastUtils.toast(PatientInfoActivity.this, "关注患者失败...");
                    }
                }
            });

        }
    }

    /**
     * Removes the patient on the server, then mirrors the removal locally and in the IM service
     * before leaving the screen.
     */
    private void deletePatient() {
        Call<BaseVo> call = getWebService().removeFriend(getUserId_2(), patientInfo.getId());
        requestNetwork(call, true, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {

                    try {
                        ActiveAndroid.beginTransaction();
                        List<MyPatientModel> list = new Select()
                                .from(MyPatientModel.class)
                                .where("doctor_id = ? and patient_id = ?", getUserId_2(), patientInfo.getId())
                                .execute();
                        // Every matching MyPatientModel row is deleted, which covers duplicates
                        // for the same doctor and patient.
                        if (list != null) {
                            for (MyPatientModel model : list) {
                                model.delete();
                            }
                        }

                        List<PatientModel> list2 = new Select()
                                .from(PatientModel.class)
                                .where("doctor_id = ? and patient_id = ?", getUserId_2(), patientInfo.getId())
                                .execute();
                        if (list2 != null) {
                            for (PatientModel model : list2) {
                                // Status 0 undoes the 2 written when following, so the department
                                // list shows the patient as not followed again.
                                model.setStatus(0);
                                model.save();
                            }

                            ContentChangeManager.getInstance().notifyContentChange(PatientInfoActivity.this, "xkm_department_patients_local_change");

                        }
                        // The transaction is marked successful before the IM calls, so if they
                        // throw, the exception is printed and the local changes still commit in
                        // the finally block.
                        ActiveAndroid.setTransactionSuccessful();

                        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                        String imId = patientInfo.getImid();

                        IYWContactService contactService = imKit.getContactService();
                        IYWContactService.enableBlackList();
                        // Blacklists the patient's IM account. goToChatWithPatient lifts the block
                        // if the doctor chats with this patient again. The result is only logged.
                        contactService.addBlackContact(imId, "YOUR_IM_APP_KEY", new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                LogUtil.i(TAG, "addBlackContact onSuccess " + Thread.currentThread().getName());
                            }

                            @Override
                            public void onError(int errCode, String desc) {
                                LogUtil.i(TAG, "addBlackContact onError: " + errCode + ", " + desc);
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        });
                        IYWConversationService conversationService = imKit.getConversationService();
                        // Deletes the local conversation with the patient, if one exists, so it
                        // leaves the conversation list.
                        YWConversation con = conversationService.getConversationByUserId(imId, "YOUR_IM_APP_KEY");
                        if (con != null) {
                            conversationService.deleteConversation(con);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }

                    // The success toast and the return to the previous screen happen whenever the
                    // server accepted the removal, even if a local step failed.
                    ToastUtils.toast(PatientInfoActivity.this, "移除我的患者成功...");
                    onBackPressed();
                } else {
                    ToastUtils.toast(PatientInfoActivity.this, "移除我的患者失败...");
                }
            }
        });
    }

    /**
     * Accepts the friend request identified by noticeId, sending an empty FriendVo as the body and
     * passing false to requestNetwork where the other calls pass true.
     */
    private void agreeFriendRequest(String noticeId) {
        FriendVo request = new FriendVo();
        Call<BaseVo> call = getWebService().agreeFriendRequest(request, noticeId);
        requestNetwork(call, false, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                if ("1".equals(body.getResponseMsg())) {

                }
            }
        });
    }
}
