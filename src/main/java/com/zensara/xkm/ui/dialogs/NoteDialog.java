/*
 * A DialogFragment whose dialog holds one EditText under a title. On the positive button it passes
 * the fragment's tag and the typed text to the listener set with setOnCommitListener, so one
 * listener can tell several notes apart by the tag each was shown with.
 */
package com.zensara.xkm.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

/**
 * Asks for a short note and hands it, with this dialog's tag, to the OnCommitListener when the
 * user confirms.
 */
public class NoteDialog extends DialogFragment {

    public interface OnCommitListener {
        void onCommit(String tag, String content);
    }

    /**
     * Not kept when the fragment is recreated, so it is null on a new instance and confirming then
     * does nothing until it is set again.
     */
    private OnCommitListener onCommitListener;

    public void setOnCommitListener(OnCommitListener listener) {
        onCommitListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setHint("请输入备注");
        return new AlertDialog.Builder(getActivity())
                .setTitle("备注")
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCommitListener != null) {
                            onCommitListener.onCommit(getTag(), editText.getText().toString());
                        }
                    }
                })
                .create();
    }
}
