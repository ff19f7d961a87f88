/*
 * Turns icon taps into platform actions: a phone tap opens the dialer with the number filled in,
 * and a message tap opens the IM chat screen for the given id. The chat intent comes from the
 * application-wide IM kit and carries extras that mark the contact as a doctor and give the
 * contact's name.
 */
package com.zensara.xkm.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.mobileim.YWIMKit;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.listener.OnIconClickListener;

public class ItemClickListenerImpl implements OnIconClickListener {
    private Context context;
    public ItemClickListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneClick(String phone, String name) {  // 跳转到拨号界面
        // ACTION_DIAL only opens the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    @Override
    public void onMessageClick(String imID, String name, boolean logon) {  // 跳转到会话界面
        YWIMKit imKit = XKMApplication.getInstance().getIMKit();

        Intent intent = imKit.getChattingActivityIntent(imID);
        intent.putExtra("doctor", true);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}
