/*
 * Collects one line of text in an AlertDialog that hosts the dialog_edit layout, inflated once and
 * reused. A show call writes the type tag into the EditText, along with any title, initial text
 * and hint it is given. The sure button checks the text against ignoreCheck and charLimit and,
 * when it passes, hands the EditText and text to the OnEditCommitListener before dismissing.
 * Rejected input shows a toast and leaves the dialog open. The setters take effect on the next
 * sure click.
 */
package com.zensara.xkm.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.ToastUtils;

/**
 * 通用的编辑弹窗(id号：dialog_edit)
 */
public class NormalEditDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private final EditText etName;
	private final View contentView;
	private Context context;
	private int width;
	private OnEditCommitListener onEditCommitListener;
	/**
	 * When true, empty input is accepted and committed as an empty string instead of being
	 * rejected.
	 */
	private boolean ignoreCheck;
	/**
	 * Maximum input length in chars; 0, the default, means no limit.
	 */
	private int charLimit;

	public void setCharLimit(int charLimit) {
		this.charLimit = charLimit;
	}

	public void setIgnoreCheck(boolean ignoreCheck) {
		this.ignoreCheck = ignoreCheck;
	}

	public NormalEditDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_edit, null);
		etName = (EditText) contentView.findViewById(R.id.et_name);
		contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.bt_sure).setOnClickListener(this);
		dialog = new AlertDialog.Builder(context).setCancelable(true).create();
		this.context = context;

		width = context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_width);
	}

	/**
	 * Leaves title, text and hint as the layout or an earlier show set them.
	 */
	public void show(String type) {
		// AlertDialog decides from the view it is given whether its window may take the soft
		// keyboard. A throwaway EditText lets the keyboard open for etName after setContentView
		// swaps in the real layout.
		dialog.setView(new EditText(context));
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		etName.setTag(type);
	}

	public void show(String type, String title, String content) {
		dialog.setView(new EditText(context));
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		etName.setText(content);
		etName.setTag(type);
		TextView textView = (TextView) contentView.findViewById(R.id.tv_dialog_title);
		textView.setText(title);

	}

	public void show(String type, String title, String content, String hint) {
		dialog.setView(new EditText(context));
		dialog.show();
		dialog.setContentView(contentView);
		setAttribute();
		etName.setText(content);

		// Moves the cursor after the prefilled text; skipped for null or empty content.
		if (!TextUtils.isEmpty(content)) {
			etName.setSelection(content.length());
		}

		etName.setHint(hint);
		etName.setTag(type);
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
		switch (v.getId()) {
		case R.id.bt_sure:
			String content = etName.getText().toString();

			// With ignoreCheck false, empty input shows a toast and the break leaves the dialog
			// open. With it true, the commit goes ahead with "".
			if (TextUtils.isEmpty(content)) {
				if (!ignoreCheck) {
					ToastUtils.toast(context, "数据不能为空...");
					break;
				} else {
					// 创建提交给UI的文本
					content = "";
				}
			} else {
				int len = content.length();
				// Example: with charLimit 10, an 11-char entry is refused with a toast and the
				// dialog stays open, while 10 chars pass. Length counts UTF-16 chars.
				if (charLimit != 0 && len > charLimit) {
					ToastUtils.toast(context, "最多只能输入" + charLimit + "个字");
					break;
				}
			}

			// The listener receives the EditText itself, so it can read the type via getTag().
			// Dismissal happens only after the listener returns.
			if (onEditCommitListener != null) {
				onEditCommitListener.onEditCommited(etName, content);
			}

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			break;
		case R.id.bt_cancel:
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	public void setOnEditCommitListener(OnEditCommitListener onEditCommitListener) {
		this.onEditCommitListener = onEditCommitListener;
	}

	public interface OnEditCommitListener {
		void onEditCommited(EditText editText, CharSequence content);
	}
}
