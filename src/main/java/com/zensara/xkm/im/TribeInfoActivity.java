/*
 * Shows and edits the settings of one IM tribe (group chat): its name, the member grid, the alert
 * and pin-to-top switches, clearing history and leaving the tribe. Every SDK callback goes through
 * sendToHandler, and the Handler built in onCreate applies each result on the main thread by
 * message code, with negative codes for failures and positive codes for successes. On start a
 * posted runnable loads the tribe and asks the server for members, using the activity itself as
 * the callback. A member list from the server, the local fallback or a broadcast goes to
 * getTribeUsers, which fills the adapter. onDestroy nulls the handler so that callbacks arriving
 * later are dropped.
 */
package com.zensara.xkm.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.db.model.DoctorTempModel;
import com.zensara.xkm.manager.NetTribeUsersManager;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.widget.NoScrollGridView;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cynodex.com.tools.widget.SwitchButton;

/**
 * Implements IWxCallback itself so that getMembersFromServer in onCreate reports straight into
 * onSuccess and onError below.
 */
public class TribeInfoActivity extends XkmBasicTemplateActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NormalEditDialog.OnEditCommitListener, IWxCallback {

    private static final String TAG = "TribeInfoActivity";

    private NoScrollGridView gridView;

    private TextView tvRoom;
    private TextView tvCount;

    private Handler handler;
    private MembersChangeReceiver changeReceiver;

    private TribeMembersAdapter membersAdapter;
    /**
     * Read from the "data" extra and set to 0 when that extra is absent; 0 skips the reject
     * request and the exit dialog.
     */
    private long tribeId;
    /**
     * Filled from the "departId" key of the tribe notice JSON, or from preferences in
     * getTribeDepartId when nothing else gives an id.
     */
    private String departId;
    /**
     * Null until the first load; replaced whole by the server result, the local fallback or a
     * members-change broadcast.
     */
    private ArrayList<WXTribeMember> tribeMembers;

    private NormalNoteDialog noteDialog;
    private NormalEditDialog editDialog;
    private IWxCallback rejectCallback;
    /**
     * The state last requested on the reject switch, set before the request so the handler can
     * restore or confirm the switch when the result arrives.
     */
    private boolean reject;

    /**
     * These codes are case labels in handleMessage, so each must be a distinct constant; failures
     * are negative and successes positive.
     */
    private final int commonError = -1;
    private final int rejectError = -2;
    private final int membersError = -3;
    private final int membersServerError = -5;

    private final int tribeError = -4;
    private final int membersSuccess = 1;
    private final int nameSuccess = 2;
    private final int expelSuccess = 3;
    private final int exitSuccess = 4;
    private final int rejectSuccess = 5;
    private final int tribeSuccess = 6;

    private SwitchButton switchButton;
    private SwitchButton swTop;
    /**
     * True when the cache marks this tribe as a department tribe; it hides the exit button and
     * blocks renaming.
     */
    private boolean isDeptTribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting_setting);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_detail).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.bt_exit);
        button.setOnClickListener(this);
       View hintView = findViewById(R.id.tv_hint);
        findViewById(R.id.tv_menu).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.tv_title);
        tvCount = (TextView) findViewById(R.id.tv_count);
        textView.setText("群聊设置");

        tvRoom = (TextView) findViewById(R.id.tv_room_name);
        tvRoom.setOnClickListener(this);

        // Built on the main thread with the no-argument constructor, so messages run on the main
        // looper even when SDK callbacks arrive on other threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs before every code, including the two that start another request
                // (membersServerError and tribeError).
                dimissLoadingDialog();
                switch (msg.what) {
                    case commonError:
                        ToastUtils.toast(TribeInfoActivity.this, "服务器异常, 请稍候重试...");
                        break;
                    case rejectError:
                        ToastUtils.toast(TribeInfoActivity.this, "服务器异常, 请稍候重试...");
                        // The listener is detached so that restoring the switch does not call
                        // onCheckedChanged and send a new request; for example, a failed request
                        // to turn it on (reject true) sets it back to off.
                        switchButton.setOnCheckedChangeListener(null);
                        if (reject) {
                            switchButton.setChecked(false);
                        } else {
                            switchButton.setChecked(true);
                        }
                        switchButton.setOnCheckedChangeListener(TribeInfoActivity.this);
                        break;
                    case membersError:
                        tvCount.setText("(0)");
                        ToastUtils.toast(TribeInfoActivity.this, "获取成员出错了, 请稍候重试...");
                        break;
                    // The server member fetch failed, so the SDK's getMembers is tried as a
                    // fallback; success rejoins the membersSuccess path and failure ends in
                    // membersError, which shows "(0)".
                    case membersServerError: {
                        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                        IYWTribeService tribeService = imKit.getTribeService();
                        IWxCallback callback = new IWxCallback() {

                            @Override
                            public void onSuccess(Object... objects) {
                                // The first callback argument is taken as the member list; the
                                // cast is unchecked.
                                tribeMembers = (ArrayList<WXTribeMember>) objects[0];
                                LogUtil.i(TAG, "local members, onSuccess");
                                sendToHandler(membersSuccess, null);
                            }

                            @Override
                            public void onError(int i, String s) {
                                sendToHandler(membersError, null);
                            }

                            @Override
                            public void onProgress(int i) {

                            }
                        };
                        tribeService.getMembers(callback, tribeId);
                        break;
                    }
                    // No tribe was returned by getTribe, so it is fetched from the server; a
                    // non-null result comes back as tribeSuccess and an error as commonError.
                    case tribeError: {
                        IYWTribeService tribeService = XKMApplication.getInstance().getIMKit().getTribeService();
                        tribeService.getTribeFromServer(new IWxCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                LogUtil.i(TAG, "getTribeFromServer, onSuccess");

                                YWTribe tribe = (YWTribe) objects[0];
                                if (tribe == null) {
                                    LogUtil.i(TAG, "getTribeFromServer, tribe is null");
                                } else {
                                    // A null tribe from the server is only logged, and the loading
                                    // dialog has already been dismissed.
                                    sendToHandler(tribeSuccess, tribe);
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.i(TAG, "getTribeFromServer, onError: " + i + ", " + s);
                                sendToHandler(commonError, null);
                            }

                            @Override
                            public void onProgress(int i) {

                            }
                        }, tribeId);
                    }
                    // tribeError has no break, so control falls into this case; its message came
                    // from sendEmptyMessage, so msg.obj is null and the check below ends it.
                    case tribeSuccess: {

                        YWTribe tribe = (YWTribe) msg.obj;
                        if (tribe == null) {
                            break;
                        }

                        String notice = tribe.getTribeNotice();
                        LogUtil.i(TAG, "notice: " + notice);
                        // The notice is parsed as JSON; a notice such as {"departId":"12"} sets
                        // departId to "12", while non-JSON text or a missing key throws
                        // JSONException and leaves departId as it was.
                        if (notice != null) {
                            try {
                                JSONObject obj = new JSONObject(notice);
                                departId = obj.getString("departId");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        String tribeName = tribe.getTribeName();
                        tvRoom.setText(TextUtils.isEmpty(tribeName) ? "未命名" : tribeName);

                        // A receive type of 1 shows the switch as on and any other value shows it
                        // off; the listener is detached meanwhile so no request is sent.
                        int type = tribe.getMsgRecType();
                        switchButton.setOnCheckedChangeListener(null);
                        if (type == 1) {
                            switchButton.setChecked(true);
                        } else {
                            switchButton.setChecked(false);
                        }
                        switchButton.setOnCheckedChangeListener(TribeInfoActivity.this);
                        break;
                    }
                    case membersSuccess:
                        // A null list counts as zero members.
                        int count = tribeMembers == null ? 0 : tribeMembers.size();
                        tvCount.setText("(" + count + ")");

                        // The role is worked out again from the fresh list before getTribeUsers
                        // fetches the display models.
                        membersAdapter.setUserRole(getLoginUserRole());
                        LogUtil.i(TAG, "members: " + (tribeMembers instanceof ArrayList));
                        getTribeUsers();
                        break;
                    case nameSuccess:
                        ToastUtils.toast(TribeInfoActivity.this, "修改群名称成功...");
                        // The name comes from the tribe returned by modifyTribeInfo, not from the
                        // text the user typed.
                        String name = msg.obj.toString();
                        tvRoom.setText(name);
                        YWIMKit imKit = ((XKMApplication) getApplicationContext()).getIMKit();
                        YWConversation conversation = imKit.getConversationService().getTribeConversation(tribeId);
                        if (conversation != null) {
                            // The new name is cached in preferences under the conversation id,
                            // then contacts are told to refresh their profiles.
                            SharedPrefenceUtil.putString(conversation.getConversationId(), name);
                        }
                        imKit.getContactService().notifyContactProfileUpdate();
                        break;
                    case expelSuccess:
                        ToastUtils.toast(TribeInfoActivity.this, "移除群成员成功...");
                        membersAdapter.remove(msg.arg1);
                        break;
                    case exitSuccess:
                        finish();
                        break;
                    case rejectSuccess:
                        // Sets the switch to the state that was requested, as kept in reject.
                        if (reject) {
                            switchButton.setChecked(true);
                        } else {
                            switchButton.setChecked(false);
                        }
                        break;
                }
            }
        };

        gridView = (NoScrollGridView) findViewById(R.id.gv_images);

        swTop = (SwitchButton) findViewById(R.id.sw_top);
        switchButton = (SwitchButton) findViewById(R.id.sw_reject);
        // A missing tribe id (0) inflates the vs_no stub.
        tribeId = getIntent().getLongExtra("data", 0);
        if (tribeId == 0) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_no);
            viewStub.inflate();
        }
        // 判断是否是科室群, 科室群不能退出;
        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(this);
        String userId = SharedPrefenceUtil.getString("userId", null);
        // Cache lookup keyed by the stored userId and the tribe; a department tribe hides the exit
        // button and shows the hint instead.
        isDeptTribe = cacheManager.checkIsDepartmentTribe(userId, tribeId);
        if (isDeptTribe) {
            LogUtil.i("TribeInfoActivity", "departmentTribe");
            button.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        LogUtil.i(TAG, "tribeId: " + tribeId);

        switchButton.setOnCheckedChangeListener(this);
        swTop.setOnCheckedChangeListener(this);

        // Has to run after isDeptTribe is set, because the adapter's ignore-icon flag is copied
        // from it.
        initGridView();

        // Posted so that loading starts after onCreate returns; everything inside runs on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
                YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                IYWTribeService tribeService = imKit.getTribeService();
                YWConversation conversation = imKit.getConversationService().getTribeConversation(tribeId);
                // With no conversation for this tribe, the pin switch shows off.
                if (conversation != null && conversation.isTop()) {
                    swTop.setChecked(true);
                } else {
                    swTop.setChecked(false);
                }

                YWTribe ywTribe = tribeService.getTribe(tribeId);

                // A null result sends tribeError, which fetches the tribe from the server;
                // otherwise the tribe is applied at once through tribeSuccess.
                if (ywTribe == null) {
                    handler.sendEmptyMessage(tribeError);
                } else {

                    handler.obtainMessage(tribeSuccess, ywTribe).sendToTarget();
                }

                // The activity is the callback, so the result arrives in onSuccess or onError
                // below.
                tribeService.getMembersFromServer(TribeInfoActivity.this, tribeId);
            }
        });

        // Registered for members-change broadcasts for the activity's lifetime and unregistered in
        // onDestroy.
        changeReceiver = new MembersChangeReceiver();
        IntentFilter filter = new IntentFilter(CmnConstants.ACTION_TRIBE_MEMBERS_CHANGE);
        registerReceiver(changeReceiver, filter);
    }

    /**
     * Wires grid taps to add, delete or view a member, and installs an adapter that starts empty
     * and is filled later by getTribeUsers.
     */
    private void initGridView() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored once onDestroy has nulled the adapter.
                if (membersAdapter == null) {
                    return;
                }

                // The add icon sits at the adapter's reported position and the delete icon just
                // after it; for example, with the add icon at 5, position 6 deletes and every
                // other position opens that member's card.
                int count = membersAdapter.getAddIconPosition();
                if (position == count) { // 添加群成员;

                    Intent intent = new Intent(TribeInfoActivity.this, GroupChatNewActivity.class);

                    if (tribeMembers != null) {
                        LogUtil.i(TAG, "new list" + String.valueOf(tribeMembers));
                        // Only the member user ids are passed on.
                        ArrayList<String> items = new ArrayList<>(tribeMembers.size());
                        for (YWTribeMember member : tribeMembers) {
                            items.add(member.getUserId());
                        }
                        String departId = getTribeDepartId();
                        if (departId != null) {
                            intent.putExtra("departId", departId);
                        }
                        intent.putExtra("items", items);
                    }

                    intent.putExtra("tribeId", tribeId);
                    // Request code 22 ends this screen in onActivityResult when the add screen
                    // returns RESULT_OK.
                    startActivityForResult(intent, 22);

                } else if (position == count + 1) { // 删除群成员;

                    Intent intent = new Intent(TribeInfoActivity.this, MembersDeleteActivity.class);

                    String departId = getTribeDepartId();

                    if (departId != null) {
                        intent.putExtra("departId", departId);
                    }

                    // The whole member list is passed, and it may still be null.
                    intent.putExtra("data", tribeMembers);
                    intent.putExtra("tribe", tribeId);
                    startActivityForResult(intent, 15);
                } else {

                    // Any other position is read as a DoctorTempModel, whose id, type, name and
                    // department fill the card screen.
                    DoctorTempModel doctorModel = (DoctorTempModel) membersAdapter.getItem(position);
                    Intent intent = new Intent(TribeInfoActivity.this, VCardPreviewActivity.class);

                    intent.putExtra("data", doctorModel.getUserId());
                    intent.putExtra("type", doctorModel.getType());
                    intent.putExtra("name", doctorModel.getName());
                    intent.putExtra("depart", doctorModel.getDepartId());

                    startActivity(intent);
                }
            }
        });

        // Starts with no data; membersAdapter.update in getTribeUsers fills it.
        membersAdapter = new TribeMembersAdapter(this, null);
        membersAdapter.setIgnoreIcon(isDeptTribe);
        String loginUser = getLoginUserId();
        membersAdapter.setCurrentUser(loginUser);

        gridView.setAdapter(membersAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add-members result (22) with RESULT_OK closes this screen; the delete result
        // (15) is ignored here.
        if (resultCode == RESULT_OK && requestCode == 22) {
            finish();
        }
    }

    /**
     * Prefers the department cached for this user and tribe, then the id parsed from the tribe
     * notice, then the stored "departId" preference.
     */
    private String getTribeDepartId() {
        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(this);
        String userId = SharedPrefenceUtil.getString("userId", null);
        DepartVo depart = cacheManager.getDepartInfobyTribeId(userId, tribeId);
        String id = "";
        if (depart != null && depart.getId() != null) {
            id = depart.getId();
        } else {
            if (departId == null) {
                // The preference value is kept in the field, so it is read only once unless a
                // later notice parse replaces it.
                departId = SharedPrefenceUtil.getString("departId", "");
            }
            id = departId;
        }
        return id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 返回;
                onBackPressed();
                break;
            case R.id.tv_menu:
                // The "delete" tag takes the else branch of the dialog's commit listener, which
                // clears the chat history.
                getNoteDialog().show("delete", "删除聊天记录", "确定要清空聊天记录吗?");
                break;
            case R.id.rl_detail:
                // Does nothing until a member list has been loaded.
                if (tribeMembers != null) {
                    Intent mIntent = new Intent(TribeInfoActivity.this, AllTribeMembersActivity.class);
                    mIntent.putExtra("data", tribeMembers);
                    String depart = getTribeDepartId();
                    if (depart != null) {
                        mIntent.putExtra("departId", depart);
                    }
                    mIntent.putExtra("tribe", tribeId);
                    startActivity(mIntent);
                }
                break;
            case R.id.tv_room_name:

                // Department tribes cannot be renamed, so the edit dialog never opens for them.
                if (isDeptTribe) {
                    ToastUtils.toast(this, "科室群是不能修改名字的哦...");
                    return;
                }
                // 修改群名称;
                if (editDialog == null) {
                    editDialog = new NormalEditDialog(this);
                    editDialog.setOnEditCommitListener(this);
                }
                String room = tvRoom.getText().toString();
                // The "room" tag is passed to the dialog; onEditCommited does not check it.
                editDialog.show("room", "设置聊天室名称", room == null ? "" : room, "请输入聊天室名称");

                break;
            case R.id.bt_exit:
                // 退出当前群;

                if (tribeId != 0) {
                    // Without a tribe id, tapping exit does nothing.
                    getNoteDialog().show("exit", "退出群组", "确定要退出群组 \"" + tvRoom.getText().toString() + "\" 吗?");
                }

                break;
        }
    }

    /**
     * The dialog is created once, and the same commit listener serves both the exit and the
     * clear-history tags.
     */
    private NormalNoteDialog getNoteDialog() {
        if (noteDialog == null) {
            noteDialog = new NormalNoteDialog(this);
            noteDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {

                @Override
                public void onCommited(Object tag) {

                    // "exit" leaves the tribe; any other tag clears history.
                    String flag = tag.toString();

                    // 退出群聊;
                    if ("exit".equals(flag)) {

                        IYWTribeService tribeService = XKMApplication.getInstance().getIMKit().getTribeService();

                        IWxCallback callback = new IWxCallback() {
                            @Override
                            public void onSuccess(Object... objects) {
                                LogUtil.i(TAG, "exitFromTribe, onSuccess ");
                                // On success the handler finishes the activity; on failure it
                                // shows the server error toast.
                                sendToHandler(exitSuccess, null);
                            }

                            @Override
                            public void onError(int i, String s) {
                                LogUtil.i(TAG, "exitFromTribe, onError: " + s);
                                sendToHandler(commonError, null);
                            }

                            @Override
                            public void onProgress(int i) {

                            }
                        };
                        tribeService.exitFromTribe(callback, tribeId);
                    } else { // 清空聊天记录;

                        showLoadingDialog();
                        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                        IYWConversationService conversationService = imKit.getConversationService();
                        YWConversation conversation = conversationService.getTribeConversation(tribeId);

                        if (conversation != null) {
                            // History is deleted through the conversation's message loader, and
                            // the loading dialog is closed right after the call returns.
                            conversation.getMessageLoader().deleteAllMessage();
                        }
                        dimissLoadingDialog();
                    }
                }
            });
        }

        return noteDialog;
    }

    /**
     * Handles both switches; the pin switch calls the conversation service directly, and the
     * reject switch goes through rejectCallback and the handler.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
        IYWTribeService tribeService = imKit.getTribeService();
        switch (buttonView.getId()) {
            case R.id.sw_top:
                YWConversation conversation = imKit.getConversationService().getTribeConversation(tribeId);
                // Pinning needs an existing conversation; without one the switch changes but
                // nothing is sent.
                if (conversation != null) {
                    if (isChecked) {
                        imKit.getConversationService().setTopConversation(conversation);
                    } else {
                        imKit.getConversationService().removeTopConversation(conversation);
                    }
                    LogUtil.i(TAG, "conversation.isTop(): " + conversation.isTop());
                }
                break;
            case R.id.sw_reject:
                if (tribeId != 0) { // 当前聊天为群聊;

                    // Stored before the request so the rejectSuccess and rejectError cases know
                    // which state was wanted.
                    reject = isChecked;
                    if (isChecked) { // 接收但不提示;

                        // On means receive without alert and off means unblock; both share
                        // rejectCallback, so only the outcome reaches the handler, not which call
                        // was made.
                        tribeService.receiveNotAlertTribeMsg(tribeService.getTribe(tribeId), rejectCallback);
                    } else {
                        tribeService.unblockTribe(tribeService.getTribe(tribeId), rejectCallback);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Sends the typed text as the new tribe name and passes null as the last argument; success
     * reports the name that the server returned.
     */
    @Override
    public void onEditCommited(EditText view, CharSequence content) { // 修改群名称;

        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
        IYWTribeService tribeService = imKit.getTribeService();

        showLoadingDialog();
        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.i(TAG, "modifyTribeInfo, onSuccess ");
                YWTribe tribe = (YWTribe) objects[0];
                sendToHandler(nameSuccess, tribe.getTribeName());
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.i(TAG, "modifyTribeInfo, onError: " + s);
                sendToHandler(commonError, null);
            }

            @Override
            public void onProgress(int i) {

            }
        };
        tribeService.modifyTribeInfo(callback, tribeId, content.toString(), null);
    }

    @Override
    public void onSuccess(Object... objects) {
        // Result of getMembersFromServer; objects[0] is taken as the member list.
        tribeMembers = (ArrayList<WXTribeMember>) objects[0];
        LogUtil.i(TAG, "getMembers, onSuccess: threadName, "+Thread.currentThread().getName());
        sendToHandler(membersSuccess, null);
    }

    @Override
    public void onError(int i, String s) {
        LogUtil.i(TAG, "getMembers, onError: " + i + ", " + s);
        // A server failure moves to the local getMembers fallback through membersServerError
        // instead of showing an error.
        sendToHandler(membersServerError, null);
    }

    @Override
    public void onProgress(int i) {

    }

    {
        // Set in an instance initializer, so the callback exists before onCreate and both reject
        // requests use the same one.
        rejectCallback = new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.i(TAG, "receive not alert TribeMessage");
                sendToHandler(rejectSuccess, null);
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.i(TAG, "receive not alert TribeMessage, onError: " + i + ", " + s);
                sendToHandler(rejectError, null);
            }

            @Override
            public void onProgress(int i) {

            }
        };
    }

    /**
     * Returns the tribe role of the logged-in user, or 4 when that user is not in the list; it
     * loops over tribeMembers directly, so the list must already be set.
     */
    private int getLoginUserRole() {
        int role = 4; // 默认是普通 群成员;
        String loginUser = getLoginUserId();

        for (YWTribeMember member : tribeMembers) {
            if (member.getUserId().equals(loginUser)) {
                role = member.getTribeRole(); // 获取当前登录用户的角色;
                break;
            }
        }
        return role;
    }

    private String getLoginUserId() {
        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
        // Prefers the IM core's login id and falls back to the stored "im_account" value.
        String loginUser = imKit.getIMCore().getLoginUserId();
        if (loginUser == null) {
            loginUser = SharedPrefenceUtil.getString("im_account", "");
        }
        return loginUser;
    }

    /**
     * Receives a new member list from elsewhere in the app, updates the count and reloads the
     * display models without asking the IM server.
     */
    private class MembersChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The list is read from the "data" extra and is used without a null check.
            tribeMembers = intent.getParcelableArrayListExtra("data");
            tvCount.setText("("+tribeMembers.size()+")");

            getTribeUsers();

        }
    }

    /**
     * Reads the field once into a local so a null handler after onDestroy drops the message rather
     * than posting it; obj travels in msg.obj and arg1 stays 0.
     */
    private void sendToHandler(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Turns the current tribeMembers into DoctorTempModel rows through the web service, using this
     * tribe's department id, then updates the adapter if it still exists.
     */
    private void getTribeUsers() {
        NetTribeUsersManager manager = new NetTribeUsersManager();
        manager.setOnTribeUserCallBack(new OnTribeUserCallBack() {
            @Override
            public void onTribeUserCallBack(List<DoctorTempModel> list) {
                // The null check covers results that arrive after onDestroy has cleared the
                // adapter.
                if (membersAdapter != null) {
                    membersAdapter.update(list);
                }
            }
        });
        WebService webService = RestService.getInstance().getCommonService(this, WebService.class);
        manager.execute(webService, tribeMembers, getTribeDepartId(), tribeId, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate; the handler is then cleared of
        // pending messages and nulled so sendToHandler drops late callbacks.
        unregisterReceiver(changeReceiver);
        handler.removeCallbacksAndMessages(null);
        handler = null;

        membersAdapter = null;
    }
}
