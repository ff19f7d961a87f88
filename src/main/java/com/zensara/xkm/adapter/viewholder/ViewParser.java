/*
 * Declares the single inflate step that turns a context and parent into a row view.
 */
package com.zensara.xkm.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract interface ViewParser
{
	public abstract View inflate(Context context, ViewGroup root, boolean attachToRoot);
}
