/*
 * Dialog for editing a contact's name and phone. When shown, it fills both fields from the
 * ContactBean under the "data" argument. On commit it requires a non-empty name, a non-empty phone
 * and a phone that passes CommonUtil.isMobilePone. It then dismisses, clears the fields and, if a
 * callback is set, passes it the "position" argument with the entered values. The caller must
 * supply both arguments before showing it.
 */
package com.zensara.xkm.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.zensara.xkm.R;
import cynodex.com.tools.contact.ContactBean;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.ToastUtils;

public class MemberEditDialog extends DialogFragment  implements View.OnClickListener, DialogInterface.OnShowListener{

    private EditText etName, etPhone;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which is why it comes before the view is
        // returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(this);
        final View view = inflater.inflate(R.layout.dialog_member_edit, container, false);
        view.findViewById(R.id.tv_dialog_title);
        etName = (EditText) view.findViewById(R.id.et_name);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_commit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_normal);
    }

    @Override
    public void onClick(View v) {
        // The checks run in order, and the first failure shows a toast and returns, keeping the
        // dialog open.
        switch (v.getId()){
            case R.id.tv_commit:

                String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                if (TextUtils.isEmpty(name)){
                    ToastUtils.toast(getActivity(), "姓名不能为空...");
                    return;
                }
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.toast(getActivity(), "手机号不能为空...");
                    return;
                }
                if (!CommonUtil.isMobilePone(phone)){
                    ToastUtils.toast(getActivity(), "手机号码格式不正确...");
                    return;
                }

                // name and phone were read before the fields are cleared, so the callback still
                // receives the entered text.
                dismiss();
                etName.setText("");
                etPhone.setText("");

                if (onEditCallBack != null){
                    // getInt returns 0 when the "position" argument is absent.
                    int pos = getArguments().getInt("position");
                    onEditCallBack.onEditCall(pos, name, phone);
                }

                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private OnEditCallBack onEditCallBack;

    public void setOnEditCallBack(OnEditCallBack onEditCallBack) {
        this.onEditCallBack = onEditCallBack;
    }

    public interface OnEditCallBack{
        void onEditCall(int position, String name, String phone);
    }

    /**
     * Runs on every show, so the fields are refilled from "data" even after an earlier commit
     * cleared them.
     */
    @Override
    public void onShow(DialogInterface dialog) {

        ContactBean contactBean = getArguments().getParcelable("data");
        etName.setText(contactBean.getName());
        etPhone.setText(contactBean.getPhone());
    }
}
