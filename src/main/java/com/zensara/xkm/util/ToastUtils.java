/*
 * Static helpers that build and at once show an Android Toast, short or long, from a string
 * resource id or a string. Only the resource-id overloads set a position: one uses center gravity
 * with a y offset of 240, and the other uses whatever the caller passes.
 */
package com.zensara.xkm.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	public static void toast(Context context,int toastText) {
		Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 240);
		toast.show();
	}
	
	public static void toast(Context context,String toastText) {
		// A null text shows nothing rather than a toast.
		if(toastText!=null) {
			Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void toastLong(Context context,int toastText) {
		Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
	}
	
	public static void toastLong(Context context,String toastText) {
		Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
	}
	public static void toastLong(Context context,int toastText, int gravity,int xOffset,int yOffset) {
		Toast mToast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
		mToast.setGravity(gravity, xOffset, yOffset);
		mToast.show();
	}
}
