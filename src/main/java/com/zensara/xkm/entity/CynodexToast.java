/*
 * Shows text in one reused centred Toast and drops any call made within 3200 ms of the last shown
 * one; the Handler binds to the Looper of the thread that constructs this object, so that thread
 * must have one.
 */
package com.zensara.xkm.entity;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class CynodexToast {

	private Toast mToast;
	private Context context;
	private Handler handler;
	private boolean canShow = true;

	public CynodexToast(Context context) {
		super();
		this.context = context;
		handler = new Handler();
		mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 240);
	}

	public void toast(String text) {
		if (canShow) {
			mToast.setText(text);
			mToast.show();
			canShow = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					canShow = true;
				}
			}, 3200);
		}
	}
}
