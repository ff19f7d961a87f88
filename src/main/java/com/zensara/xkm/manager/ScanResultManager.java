/*
 * Routes a scanned QR code string to a screen chosen by its prefix. The raw string is passed as
 * the "data" extra and, for most targets, a "type" extra marks which branch matched.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zensara.xkm.ui.activity.AppWebViewActivity;
import com.zensara.xkm.ui.activity.ScanResultActivity;
import com.zensara.xkm.ui.activity.TestActivity;
import com.zensara.xkm.util.LogUtil;

/**
 * 用来处理二维码扫描结果
 */
public class ScanResultManager {

    public void handlResult(Context context, String result) {
        // A null or empty result starts nothing.
        if (!TextUtils.isEmpty(result)) {
            LogUtil.i("ScanResultManager", "result: " + result);
            final Intent intent = new Intent();
            // Checks run in order and the first match wins. A purely numeric code such as "123456"
            // is treated like a "Doctor_" code and gets type 1.
            if (result.startsWith("Doctor_") || TextUtils.isDigitsOnly(result)) {

                intent.setClass(context, ScanResultActivity.class);
                intent.putExtra("data", result);
                intent.putExtra("type", 1);
                context.startActivity(intent);


            } else if (result.startsWith("Patient_")) {

                intent.setClass(context, ScanResultActivity.class);
                intent.putExtra("data", result);
                intent.putExtra("type", 0);
                context.startActivity(intent);


            } else if (result.startsWith("LL")) {

                // Codes starting with "LL" open TestActivity without a type extra.
                intent.setClass(context, TestActivity.class);
                intent.putExtra("data", result);
                context.startActivity(intent);


            } else if (result.startsWith("http://")) {


                intent.setClass(context, AppWebViewActivity.class);
                intent.putExtra("data", result);
                intent.putExtra("type", 2);
                context.startActivity(intent);

            } else {

                intent.setClass(context, ScanResultActivity.class);
                intent.putExtra("data", result);
                intent.putExtra("type", -1);
                context.startActivity(intent);

            }
        }
    }
}
