/*
 * Reacts to content changes it is registered for by querying the sent SMS box for messages to the
 * number set through setQueryPhone, newest first by _id. The cursor is then closed. setQueryPhone
 * should be called before any change arrives so that the address filter has a value.
 */
package com.zensara.xkm.services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.zensara.xkm.manager.WebService;

/**
 * Desc: 监听系统短信发送后数据库
 */
public class SMSShareObserver extends ContentObserver {

    private Context context;

    private WebService webService;

    private String phone;

    public void setQueryPhone(String phone) {
        this.phone = phone;
    }

    public SMSShareObserver(Handler handler, Context context, WebService webService) {
        super(handler);
        this.context = context;
        this.webService = webService;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://sms/sent");
        String where = " address = ? and body = ?";
        String[] selectionArgs = {this.phone, ""};
        // The resolver may return null, so each use of the cursor is null-checked, and any
        // non-null cursor is closed.
        Cursor c = cr.query(uri, new String[]{"_id", "address", "read", "body"}, where, selectionArgs, "_id desc");

        if (c != null && c.getCount() > 0) {
        }
        if (c != null) {
            c.close();
        }
    }
}
