/*
 * Opens the phone dialer or a chat screen when a contact's avatar is tapped, starting both through
 * the context given at construction. Call actions open the dialer, and message actions build a
 * chat intent from the application's IM kit.
 */
package com.zensara.xkm.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zensara.xkm.XKMApplication;

/**
 * 点击监听的实现类
 */
public class OnIconClickListenerImpl implements OnIconClickListener{
    private Context context;

    public OnIconClickListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneClick(String number, String name) {
        // The tel: scheme with ACTION_DIAL only opens the dialer with the number filled in; the
        // user still has to press call.
        Uri uri = Uri.parse("tel:" + number);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);// 打开拨号界面
        context.startActivity(it);
    }

    @Override
    public void onMessageClick(String imId, String name, boolean logon) {
        // The chat intent comes from the application singleton's IM kit, with the fixed second
        // argument passed as given, so getInstance must already be set up.
        Intent intent = XKMApplication.getInstance().getIMKit().getChattingActivityIntent(imId, "23248465");
        // The extras mark the chat as a doctor conversation and carry the display name; the name
        // parameter of onPhoneClick, by contrast, is not used.
        intent.putExtra("doctor", true);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}
