/*
 * Collects an overtime length in hours for the date given in the "date" argument and hands it to a
 * listener once it passes validation. The dialog does not dismiss itself on commit; the listener
 * decides that.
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
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.ToastUtils;

public class RecordEditDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener{

    private TextView tvDate;
    private TextView tvCommit;
    private EditText etContent;
    private OnCommitClickListener onCommitClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(this);
       View view=inflater.inflate(R.layout.fragment_edit_dialog, container, false);
        tvDate=(TextView)view.findViewById(R.id.tv_date);
        tvCommit=(TextView)view.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        etContent=(EditText)view.findViewById(R.id.et_content);
        return view;
    }



    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first failure with a toast: empty text, not a number
        // per ExpectDatesUtils.isDoubleNumber, not a multiple of 0.5, then outside (0, 24].
        String content=etContent.getText().toString();
        if(TextUtils.isEmpty(content)){
            ToastUtils.toast(getActivity(), "请输入加班时长...");
            return;
        }

        boolean isDoubleNumber= ExpectDatesUtils.isDoubleNumber(content);
        if(!isDoubleNumber){
            ToastUtils.toast(getActivity(), "请输入正确的加班时长, 如1.5, 3");
            return;
        }

        float extra=Float.parseFloat(content);
        // The float is widened to double for the remainder. "1.5" gives 0 and passes, while "1.2"
        // leaves a non-zero remainder and is rejected. "0" passes this check and is caught by the
        // range check below.
        boolean isHalfPoint=(extra%0.5)==0;
        if(!isHalfPoint){
            ToastUtils.toast(getActivity(), "请输入一个0.5的倍数, 如1.5, 3...");
            return;
        }

        // Accepted values lie in (0, 24], i.e. from 0.5 up to 24 in half-hour steps.
        if(extra<=0||extra>24){
            ToastUtils.toast(getActivity(), "请输入一个24以内的数字...");
            return;
        }

        if(onCommitClickListener!=null){
            onCommitClickListener.onCommitClick(extra);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
          getDialog().getWindow().setBackgroundDrawableResource(R.drawable.white_round_background);
    }

    public void setOnCommitClickListener(OnCommitClickListener onCommitClickListener) {
        this.onCommitClickListener = onCommitClickListener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The date is set on show rather than in onCreateView, so a reused dialog picks up the
        // date written into its arguments before each show.
        String date=getArguments().getString("date");
        tvDate.setText(date);
    }

    public interface OnCommitClickListener{

        void onCommitClick(float extra);
    }
}
