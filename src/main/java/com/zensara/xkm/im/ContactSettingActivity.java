/*
 * Settings screen for the one-to-one chat with the contact given by the "userId" and "appKey"
 * intent extras. It shows a pin-to-top switch and a mute switch, whose starting states are read
 * from the conversation and contact services in a runnable posted from onCreate. A menu entry asks
 * for confirmation before deleting the conversation's messages. Every switch change goes through
 * onCheckedChanged. The mute change is asynchronous, and its callback comes back to the main
 * thread through the handler, which rolls the switch back on failure. A price picker is started
 * for a result, and the amount it returns is written into the price text.
 */
package com.zensara.xkm.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.activity.PriceChooseActivity;
import com.zensara.xkm.ui.activity.XkmBasicTemplateActivity;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.LogUtil;

import cynodex.com.tools.widget.SwitchButton;

public class ContactSettingActivity extends XkmBasicTemplateActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tvInfo;
    private TextView tvPriceMenu;
    private View priceMenu;
    private TextView tvPrice;
    private NormalNoteDialog noteDialog;
    private String userId, appKey;
    private SwitchButton sbReject;
    /**
     * Holds the mute state most recently requested from onCheckedChanged; the handler matches the
     * switch to it once the contact service answers.
     */
    private boolean isReject;
    /**
     * Created on the main thread in field init, so it runs on the main looper. -2 reapplies the
     * last requested mute state after success. -1 restores the previous switch state after a
     * failed mute change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -2:
                    sbReject.setChecked(isReject);
                    break;
                case -1:
                    // Flips back to the state before the failed request: for example, a failed
                    // request to mute (true) restores false. The listener is detached around the
                    // change so that reverting the switch doesn't call onCheckedChanged and send
                    // another mute request.
                    isReject = !isReject;
                    sbReject.setOnCheckedChangeListener(null);
                    sbReject.setChecked(isReject);
                    sbReject.setOnCheckedChangeListener(ContactSettingActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_chatting_setting);

        View back = findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        userId = getIntent().getStringExtra("userId");
        appKey = getIntent().getStringExtra("appKey");
        getIntent().getBooleanExtra("doctor", true);

        tvTitle.setText("设置");
        // The stub is always inflated, and its menu text opens the delete confirmation.
        ViewStub stub = (ViewStub) findViewById(R.id.vs_doctor);
        View vBase = stub.inflate();
        vBase.findViewById(R.id.tv_menu).setOnClickListener(this);

        final SwitchButton switchButton = (SwitchButton) vBase.findViewById(R.id.sw_top);
        sbReject = (SwitchButton) vBase.findViewById(R.id.sw_reject);

        LogUtil.i("ContactSettingActivity", "userId: " + userId + ", appKey: " + appKey);
        // The runnable is posted rather than run inline, so it executes after onCreate returns. By
        // then both switches have the listeners attached at the end of onCreate when these
        // setChecked calls run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                IYWConversationService conversationService = imKit.getConversationService();
                YWConversation conversation = conversationService.getConversationByUserId(userId, appKey);
                // A missing conversation is treated as not pinned.
                if(conversation != null && conversation.isTop()) {
                    switchButton.setChecked(true);
                } else {
                    switchButton.setChecked(false);
                }

                YWContactManager contactManager = (YWContactManager) imKit.getContactService();
                int flag = contactManager.getMsgRecFlagForContact(userId, appKey);
                // A receive flag of 1 is the same value onCheckedChanged sends when mute is
                // switched on, so it shows the switch as checked; any other value shows it
                // unchecked.
                if (flag==1) {
                    LogUtil.i("ContactSettingActivity", "消息免打扰中");
                    sbReject.setChecked(true);
                } else {
                    sbReject.setChecked(false);
                }
            }
        });

        switchButton.setOnCheckedChangeListener(this);
        sbReject.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_delete:
            case R.id.tv_menu:
                // The delete button and the menu text open the same confirmation, and the first
                // argument is passed through to the dialog along with its title and message.
                getNoteDialog().show("delete", "删除聊天记录", "确定要清除聊天记录吗?");
                break;
            case R.id.rl_price:
                // Needs the "model" PatientInfo extra, which ChattingUICustom passes on only when
                // the chat's own intent carried it. Request code 0x16 is matched again in
                // onActivityResult.
                Intent intent2 = new Intent(this, PriceChooseActivity.class);
                PatientInfo model = (PatientInfo) getIntent().getSerializableExtra("model");
                String patientId = model.getId();
                intent2.putExtra("data", patientId);
                startActivityForResult(intent2, 0x16);
                break;
        }
    }

    /**
     * The dialog is built once and reused. Its commit handler calls deleteAllMessage on the
     * conversation's message loader and does nothing when no conversation exists for this contact.
     */
    private NormalNoteDialog getNoteDialog() {
        if(noteDialog == null) {
            noteDialog = new NormalNoteDialog(this);
            noteDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
                @Override
                public void onCommited(Object data) {
                    // The progress dialog is shown and dismissed within this same call, around the
                    // deleteAllMessage call, without waiting for any callback.
                    progressDialog.show();
                    YWIMKit kit = XKMApplication.getInstance().getIMKit();
                    IYWConversationService conversationService = kit.getConversationService();
                    YWConversation conversation = conversationService.getConversationByUserId(userId, appKey);
                    if(conversation != null) {
                        conversation.getMessageLoader().deleteAllMessage();
                    }
                    progressDialog.dismiss();
                }
            });
        }
        return noteDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the price picker is used. The returned "data" string gets the
        // per-month unit appended, so "50" becomes "50元/月".
        if(requestCode == 0x16 && resultCode == RESULT_OK) {
            tvPrice.setText(data.getStringExtra("data") + "元/月");
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        YWIMKit imKit = XKMApplication.getInstance().getIMKit();
        IYWConversationService conversationService = imKit.getConversationService();
        // The conversation is looked up again on each change rather than cached, so it reflects
        // the services' current state.
        YWConversation conversation = conversationService.getConversationByUserId(userId, appKey);
        switch (buttonView.getId()) {
            case R.id.sw_top:
                // Pinning needs an existing conversation; without one the switch moves but nothing
                // is stored.
                if (conversation != null) {
                    if(isChecked) {
                        conversationService.setTopConversation(conversation);
                    } else {
                        conversationService.removeTopConversation(conversation);
                    }
                    LogUtil.i("ContactSettingActivity", "conversation.isTop(): " + conversation.isTop());
                }
                break;
            case R.id.sw_reject:
                // The requested state is recorded before the request so the handler can reapply it
                // or roll it back.
                isReject = isChecked;
                YWContactManager contactManager = (YWContactManager) imKit.getContactService();
                YWConversationBody conversationBody = conversation != null ? conversation.getConversationBody() : null;
                if (conversationBody instanceof YWP2PConversationBody) {
                    YWP2PConversationBody p2pBody = (YWP2PConversationBody)conversationBody;
                    IYWContact p2pContact = p2pBody.getContact();
                    // Mute sends 1 and unmute sends 2, with 30 as the next argument. Only P2P
                    // bodies qualify, so when there is no conversation the switch changes but no
                    // request is sent and no callback arrives.
                    contactManager.setContactMsgRecType(p2pContact, isChecked ? 1 : 2, 30, rejectCallback);
                }
                break;
            case R.id.sw_commit:
                if(isChecked) {
                    // The price row and its label are enabled or disabled together with this
                    // switch.
                    priceMenu.setEnabled(true);
                    tvPriceMenu.setEnabled(true);
                } else {
                    priceMenu.setEnabled(false);
                    tvPriceMenu.setEnabled(false);
                }
                break;
        }
    }

    /**
     * One callback is shared by every mute request. It reports through message codes instead of
     * touching views, so the switch is updated on the handler's main looper.
     */
    private IWxCallback rejectCallback = new IWxCallback() {

        @Override
        public void onSuccess(Object... objects) {
            LogUtil.i("ContactSettingActivity", "消息免打扰设置:onSuccess ");
            handler.sendEmptyMessage(-2);
        }

        @Override
        public void onError(int i, String s) {
            LogUtil.i("ContactSettingActivity", "消息免打扰设置:onError ");
            handler.sendEmptyMessage(-1);
        }

        @Override
        public void onProgress(int i) {

        }
    };
}
