/*
 * Shows a message with sure and cancel buttons in an AlertDialog built around the
 * dialog_note_normal layout, inflated once in the constructor. The show variants fill the message,
 * hint, title and type tag. show sizes the window to edit_dialog_width, while show2 makes it wrap
 * its content. Any button click dismisses the dialog, and only the sure button passes the stored
 * tag to OnCommitListener, which CancelDialog also uses. getDialog exposes the underlying
 * AlertDialog to callers.
 */
package com.zensara.xkm.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zensara.xkm.R;

/**
 * 通用的提示弹窗(id号：dialog_note_normal)
 */
public class NormalNoteDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private final View contentView;
	private Context context;
	private int width;
	private TextView tvContent;
	private OnCommitListener onCommitListener;

	public NormalNoteDialog(Context context) {
		// Passes no custom label, so the sure button keeps the text from the layout.
		this(context, null);
	}

	public NormalNoteDialog(Context context, String posText) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_note_normal, null);
		tvContent = (TextView) contentView.findViewById(R.id.tv_content);
		contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		Button btSure = (Button) contentView.findViewById(R.id.bt_sure);
		btSure.setOnClickListener(this);
		dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		// Null or empty posText leaves the layout's label on the sure button.
		if (!TextUtils.isEmpty(posText)) {
			btSure.setText(posText);
		}
		this.context = context;

		width = context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_width);
	}

	
	/**
	 * Like show(String), but the window wraps its content instead of taking the fixed width.
	 */
	public void show2(String type) {
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute2();
		tvContent.setTag(type);
	}
	
	private void setAttribute2() {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Only the tag changes; message and title stay as the layout or a previous show left them.
	 */
	public void show(String type) {
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		tvContent.setTag(type);
	}

	public void show(String type, String title, String content) {
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		tvContent.setText(content);
		tvContent.setTag(type);
		TextView textView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		textView.setText(title);

	}

	public void show(String type, String title, String content, String hint) {
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		tvContent.setText(content);
		// The hint is visible only while the message is empty, for example when content is null or
		// "".
		tvContent.setHint(hint);
		tvContent.setTag(type);
		TextView textView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		textView.setText(title);
	}

	public void show2(String type, String title, String content, String hint) {
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute2();
		tvContent.setText(content);
		tvContent.setHint(hint);
		tvContent.setTag(type);
		TextView textView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		textView.setText(title);
	}
	
	private void setAttribute() {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = width;
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so the listener runs with the dialog already closed.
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

	public void setOnCommitListener(OnCommitListener onEditCommitListener) {
		this.onCommitListener = onEditCommitListener;
	}

	/**
	 * extra is the tag stored by the last show call.
	 */
	public interface OnCommitListener {
		void onCommited(Object extra);
	}

	public AlertDialog getDialog() {
		return dialog;
	}
}
