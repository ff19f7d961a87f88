/*
 * Shows a confirm/cancel prompt in an AlertDialog whose content view is inflated once in the
 * constructor and reused on every show. A show call stores a type string as the tag of the content
 * TextView. Either button dismisses the dialog, and only the sure button passes that tag to the
 * NormalNoteDialog.OnCommitListener registered by setOnCommitListener.
 */
package com.zensara.xkm.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zensara.xkm.R;

public class CancelDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private final View contentView;
	private Context context;
	private int width;
	private TextView tvContent;
	private NormalNoteDialog.OnCommitListener onCommitListener;

	public CancelDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_cancel, null);
		tvContent = (TextView) contentView.findViewById(R.id.tv_content);
		contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.bt_sure).setOnClickListener(this);
		dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		this.context = context;

		width = context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_width);
	}

	/**
	 * Only the tag changes; the message keeps the layout's text or the text from an earlier
	 * two-argument show.
	 */
	public void show(String type) {
		// Order matters: show() creates the window, setContentView then replaces the dialog's
		// content, and only then is the window resized.
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		tvContent.setTag(type);
	}

	public void show(String type, String content) {
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		tvContent.setText(content);
		tvContent.setTag(type);
	}

	/**
	 * Sizes the window to the edit_dialog_width dimension and pins it to the top, pushed down by a
	 * vertical margin of 0.28 of the container height.
	 */
	private void setAttribute() {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = width;
		lp.gravity = Gravity.TOP;
		lp.verticalMargin=0.28f;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Dismisses before dispatching, so the listener runs with the dialog closed; with no
		// listener set, the sure button only closes it.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}

		switch (v.getId()) {

		case R.id.bt_sure:
			if (onCommitListener != null) {
				onCommitListener.onCommited(tvContent.getTag());
			}

			break;
		default:
			break;
		}
		
	}

	public void setOnCommitListener(NormalNoteDialog.OnCommitListener onEditCommitListener) {
		this.onCommitListener = onEditCommitListener;
	}

}
