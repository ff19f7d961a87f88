// Stand-in for the IM kit's chat page customisation base; ChattingFragment calls these hooks.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

/** The defaults leave the kit's plain look: no bubble drawable, link colours or title view. */
public class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    /** A drawable id for the message's bubble; 0 or less for none. */
    public int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isMine) {
        return 0;
    }

    /** A colour id for links in others' messages; 0 for the default. */
    public int getCustomLeftLinkTextColorId() {
        return 0;
    }

    /** A colour id for links in own messages; 0 for the default. */
    public int getCustomRightLinkTextColorId() {
        return 0;
    }

    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /** A title bar replacing the kit's; null keeps the kit's. */
    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        return null;
    }

    /** The folder for saved images; null for the default. */
    public String getImageSavePath(Fragment fragment, YWMessage message) {
        return null;
    }

    public void onResume(Fragment fragment, YWConversation conversation) {
    }

    public void onStart(Fragment fragment, Intent intent, ChattingDetailPresenter presenter) {
    }

    public void onActivityCreated(Bundle savedInstanceState, Fragment fragment, YWConversation conversation) {
    }
}
