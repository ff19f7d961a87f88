/*
 * Lets the user pick one string from a fixed list with a NumberPicker inside an AlertDialog. The
 * constructor copies the list into an array that backs both the picker's displayed values and the
 * lookup on commit, with indices 0 to size-1. show sets the tag and preselects the default value.
 * The sure button reports tag, index and value to OnCommitListener only when the pick differs from
 * that default.
 */
package com.zensara.xkm.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lany.picker.numberpicker.NumberPicker;
import com.zensara.xkm.R;

import java.util.List;

/**
 * 选择器弹窗(id号：dialog_num_picker)
 */
public class PickerDialog implements View.OnClickListener {

	private final View contentView;
	private NumberPicker numberPicker;
	private AlertDialog alertDialog;
	private View btSure;
	private String defaultValue;
	private OnCommitListener onCommitListener;
	private String[] values;
	private final ViewGroup.LayoutParams params;

	public PickerDialog(Context context, List<String> values) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_num_picker, null);
		contentView.findViewById(R.id.bt_cancel).setOnClickListener(this);
		btSure = contentView.findViewById(R.id.bt_sure);
		btSure.setOnClickListener(this);

		numberPicker = (NumberPicker) contentView.findViewById(R.id.number_picker);
		String[] strings = new String[values.size()];
		values.toArray(strings);
		numberPicker.setDisplayedValues(strings);
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(strings.length - 1);
		this.values = strings;
		alertDialog = new AlertDialog.Builder(context).setCancelable(true).create();

		int width = context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_width);
		// Passed to setContentView on each show so the content takes the edit_dialog_width width
		// and wraps its height.
		params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void show(String tag, String defaultValue) {
		alertDialog.show();
		alertDialog.setContentView(contentView, params);

		// An empty or null tag leaves any tag stored by an earlier show on the button.
		if (!TextUtils.isEmpty(tag)) {
			btSure.setTag(tag);
		}

		// Preselects the first entry equal to defaultValue; with no match, the picker keeps its
		// current position. Example: for values [a, b, c] and default "b", index 1 is selected.
		if (!TextUtils.isEmpty(defaultValue)) {
			this.defaultValue = defaultValue;
			int len = values.length;
			for (int i = 0; i < len; i++) {
				if (defaultValue.equals(values[i])) {
					numberPicker.setValue(i);
					break;
				}
			}
		} else {
			// With no default, every pick is reported, even one that leaves the picker unchanged.
			this.defaultValue = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		if (v.getId() == R.id.bt_sure && onCommitListener != null) {
			int position = numberPicker.getValue();
			String value = values[position];
			// The tag comes from the clicked sure button, where show stored it.
			String tag = (String) v.getTag();

			// Example: with default "b", selecting "b" reports nothing, while selecting "c" calls
			// onCommit(tag, 2, "c").
			if (TextUtils.isEmpty(defaultValue) || !defaultValue.equals(value)) {
				onCommitListener.onCommit(tag, position, value);
			}
		}
	}

	public void setOnCommitListener(OnCommitListener onCommitListener) {
		this.onCommitListener = onCommitListener;
	}

	public interface OnCommitListener {
		void onCommit(String tag, int position, String value);
	}
}
