/*
 * Chooses the screen opened when a contact's avatar is tapped in chat, based on the last character
 * of the user id. An id ending in 0 opens the doctor card, one ending in 1 opens patient info, and
 * any other id gets null.
 */
package com.zensara.xkm.im;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.ui.activity.VCardPreviewActivity;
import com.zensara.xkm.util.LogUtil;

public class IMContactHeadClickCallback implements IYWContactHeadClickCallback {

    @Override
    public Intent onShowProfileActivity(String userId, String appKey) {
        LogUtil.i("IMContactHeadClickCallback", "onShowProfileActivity:userId: " + userId + ", appKey: " + appKey);
        // No custom profile screen is supplied; null is returned for every user.
        return null;
    }

    @Override
    public Intent onDisposeProfileHeadClick(Context context, String userId, String appKey) {
        LogUtil.i("IMContactHeadClickCallback", "onDisposeProfileHeadClick: " + userId + ", appKey: " + appKey + ", " + context);
        Intent intent = null;
        if (userId.endsWith("0")) {
            intent = new Intent();
            intent.setClass(context, VCardPreviewActivity.class);
            // The extra adds a role prefix to the id, so user 120 is passed as "Doctor_120".
            intent.putExtra("data", "Doctor_" + userId);
            intent.putExtra("depart", "null");
        } else if (userId.endsWith("1")) {
            intent = new Intent();
            intent.setClass(context, PatientInfoActivity.class);
            intent.putExtra("patient", "Patient_" + userId);
            intent.putExtra("type", 2);
        }

        return intent;
    }
}
