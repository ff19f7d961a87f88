// Stand-in for the IM kit's conversation list customisation base; ConversationListFragment calls it.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

/** The defaults keep the kit's own rows, title and empty view. */
public class IMConversationListUI {

    public IMConversationListUI(Pointcut pointcut) {
    }

    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }

    /** There is no network here to warn about. */
    public boolean needHideNullNetWarn(Fragment fragment) {
        return false;
    }

    /** The view shown with no conversation; null for the kit's. */
    public View getCustomEmptyViewInConversationUI(Context context) {
        return null;
    }

    /** How many custom row types getCustomItemViewType may return (0 to count - 1). */
    public int getCustomItemViewTypeCount() {
        return 0;
    }

    /** A custom row type, or -1 for the kit's row. */
    public int getCustomItemViewType(YWConversation conversation) {
        return -1;
    }

    /** The custom row; null for the kit's. */
    public View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView, int type,
                                  YWContactHeadLoadHelper helper, ViewGroup parent) {
        return null;
    }

    /** The list has no search here. */
    public boolean enableSearchConversations(Fragment fragment) {
        return false;
    }

    /** A colour such as "#ffffff" for pinned rows; null for the kit's. */
    public String getCustomTopConversationColor() {
        return null;
    }
}
