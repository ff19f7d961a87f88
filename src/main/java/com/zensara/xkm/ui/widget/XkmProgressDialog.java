/*
 * A ProgressDialog whose body is a custom layout with an animated loading icon and a title text.
 * The layout is inflated in the constructor, so setText works right after construction. The layout
 * only becomes the content when the dialog is shown, and the animation runs from show until
 * dismiss.
 */
package com.zensara.xkm.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensara.xkm.R;

public class XkmProgressDialog extends ProgressDialog {
	/** The Context this dialog is created with */
	private Context mContext;
	private TextView textView;

	public XkmProgressDialog(Context context) {
		super(context);
		mContext = context;
		setupDialog();
	}

	public XkmProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setupDialog();
	}

	public void setText(String text) {
		textView.setText(text);
	}

	/**
	 * The loading icon's background must be an AnimationDrawable, because it is cast here and
	 * started and stopped by the listeners.
	 */
	public void setupDialog() {
		final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.aligator_progress_dialog,null);
		ImageView load_icon = (ImageView) view.findViewById(R.id.mjet_progress_loading_icon);
		textView = (TextView) view.findViewById(R.id.tv_title);

		final AnimationDrawable animationDrawable = (AnimationDrawable) load_icon.getBackground();
		// The back key cancels the dialog, but touches outside it do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The content view is set on show, so it replaces any content the base dialog
				// built while being created.
				setContentView(view);
				animationDrawable.start();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The running check makes stop a no-op when the animation never started or has
				// already stopped.
				if (animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
			}
		});
	}
}
