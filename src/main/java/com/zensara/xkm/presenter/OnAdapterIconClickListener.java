/*
 * Callback for a tap on a list row's icon, given the position and the row view.
 */
package com.zensara.xkm.presenter;

import android.view.View;

public interface OnAdapterIconClickListener {

	void onAdapterIconClick(int pos, View itemView);
}
