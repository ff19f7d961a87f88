// Stand-in for the IM kit: services, chat intents and the app's UI customisations.
package com.alibaba.mobileim;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.YWContactManager;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.alibaba.mobileim.kit.conversation.ConversationListFragment;
import com.alibaba.mobileim.tribe.IYWTribeService;

/**
 * The customisations are set once by the application and shared by every kit. The chat intents
 * open ChattingActivity, which must be declared in the manifest.
 */
public class YWIMKit {

    private static IMChattingPageUI chattingPageUI;
    private static IMConversationListUI conversationListUI;
    private static IYWCrossContactProfileCallback profileCallback;
    private static IYWContactHeadClickCallback headClickCallback;

    private final String appKey;
    private final YWIMCore core = new YWIMCore();

    YWIMKit(String appKey) {
        this.appKey = appKey;
    }

    public IYWLoginService getLoginService() {
        return IYWLoginService.getInstance();
    }

    public IYWTribeService getTribeService() {
        return IYWTribeService.getInstance();
    }

    /** The object is a YWContactManager. */
    public IYWContactService getContactService() {
        return YWContactManager.getInstance();
    }

    public IYWConversationService getConversationService() {
        return IYWConversationService.getInstance();
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public Intent getChattingActivityIntent(String userId, String appKey) {
        return chat(getConversationService().getConversationByUserId(userId, appKey));
    }

    public Intent getChattingActivityIntent(String userId) {
        return getChattingActivityIntent(userId, appKey);
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        return chat(getConversationService().getShopConversation(contact.getUserId(), appKey));
    }

    public Intent getTribeChattingActivityIntent(long tribeId) {
        return chat(getConversationService().getTribeConversation(tribeId));
    }

    /** The list of conversations; a tap opens the chat. */
    public Fragment getConversationFragment() {
        return new ConversationListFragment();
    }

    private Intent chat(YWConversation conversation) {
        Intent intent = new Intent(YWAPI.getContext(), ChattingActivity.class);
        intent.putExtra(ChattingActivity.EXTRA_CONVERSATION_ID, conversation.getConversationId());
        intent.putExtra(ChattingActivity.EXTRA_APP_KEY, appKey);
        return intent;
    }

    public static synchronized void setChattingPageUI(IMChattingPageUI ui) {
        chattingPageUI = ui;
    }

    public static synchronized IMChattingPageUI getChattingPageUI() {
        return chattingPageUI;
    }

    public static synchronized void setConversationListUI(IMConversationListUI ui) {
        conversationListUI = ui;
    }

    public static synchronized IMConversationListUI getConversationListUI() {
        return conversationListUI;
    }

    /** No message from others arrives here, so there is nothing to notify. */
    public static void setNotification(IMNotification value) {
    }

    public static synchronized void setContactProfileCallback(IYWCrossContactProfileCallback callback) {
        profileCallback = callback;
    }

    public static synchronized IYWCrossContactProfileCallback getContactProfileCallback() {
        return profileCallback;
    }

    public static synchronized void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
        headClickCallback = callback;
    }

    public static synchronized IYWContactHeadClickCallback getContactHeadClickCallback() {
        return headClickCallback;
    }
}
