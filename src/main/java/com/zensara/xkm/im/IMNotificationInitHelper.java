/*
 * Sets how IM messages notify the user: whether to stay quiet, vibration and sound, the small
 * icon, the app name shown, and the intent a notification opens. getCustomNotificationIntent
 * chooses the chat screen by conversation kind, either tribe or one-to-one, and returns null for
 * any other kind. The quiet check reads the app's settings, and the intents come from the IM kit
 * held by the application.
 */
package com.zensara.xkm.im;

import android.content.Intent;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.lib.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.manager.SettingsCatalogue;
import com.zensara.xkm.manager.SettingsManager;
import com.zensara.xkm.util.LogUtil;

public class IMNotificationInitHelper extends IMNotification {
    /**
     * The pointcut is passed straight to IMNotification; this class keeps no state of its own.
     */
    public IMNotificationInitHelper(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        // Follows the user's silence-all message setting, which is off when never saved.
        return SettingsManager.getInstance(XKMApplication.getInstance()).getSharedPreferences()
                .getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_ALL.getId(), false);
    }

    /**
     * Vibration and sound are always on here; the only switch is the silence-all setting in
     * needQuiet.
     */
    @Override
    public boolean needVibrator(YWConversation conversation, YWMessage message) {
        return true;
    }

    @Override
    public boolean needSound(YWConversation conversation, YWMessage message) {
        return true;
    }

    @Override
    public String getNotificationTips(YWConversation ywConversation, YWMessage ywMessage, int totalUnReadCount) {
        // null is returned for every conversation and unread count, so no custom tip text is
        // supplied.
        return null;
    }

    @Override
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage ywMessage, int totalUnReadCount) {
        YWIMKit ywimKit = XKMApplication.getInstance().getIMKit();
        Intent intent = null;
        if(conversation instanceof TribeConversation){
            final TribeConversation tribeConversation = (TribeConversation) conversation;
            LogUtil.i("xkm IMNotification", "tribe: " + tribeConversation.getTribeId());
            intent =ywimKit.getTribeChattingActivityIntent(tribeConversation.getTribeId());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK lets the intent start a task when launched from a notification, and
            // SINGLE_TOP avoids stacking a second copy of a chat screen that is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }else if(conversation instanceof P2PConversation){
            // A one-to-one conversation's body holds the contact, whose user id and app key build
            // the chat intent.
            final YWP2PConversationBody conversationBody = (YWP2PConversationBody) conversation.getConversationBody();
            IYWContact contact = conversationBody.getContact();
            LogUtil.i("xkm IMNotification", "p2p "+contact.getUserId());
            intent =ywimKit.getChattingActivityIntent(contact.getUserId(), contact.getAppKey());
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        return intent;
    }

    @Override
    public int getNotificationIconResID() {
        return R.drawable.notification_small_icon;
    }

    @Override
    public String getAppName() {
        // Returns a fixed app name used in notifications.
        return "小科秘";
    }
}
