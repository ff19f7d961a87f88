/*
 * Shows a title-less, single-choice dialog near the top of the screen that lists one of two fixed
 * pairs of position labels, chosen by the "type" argument. A tap is reported through the listener
 * interface declared in PatientManageDialog. The adapter starts empty in onCreateView and is
 * filled in onActivityCreated, so the arguments bundle must be set before the dialog is shown.
 */
package com.zensara.xkm.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;

import java.util.ArrayList;

public class PositionDialog extends DialogFragment implements AdapterView.OnItemClickListener {


    private ListView listView;
    private PatientManageDialog.OnMenuItemClickListener onMenItemClickListener;
    private TextView tvHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_choose_position, container, false);

        listView = (ListView) view.findViewById(R.id.lv_menus);

        tvHint = (TextView) view.findViewById(R.id.tv_hint);

        listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.dialog_list_item_text, new ArrayList()));
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
     WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP;
       // verticalMargin is a fraction of the screen height, so with TOP gravity the dialog sits a
       // quarter of the way down.
       layoutParams.verticalMargin = 0.25f;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.drawable.dialog_bg_normal);

        // Type 0, which is also the default when the key is missing, selects the first pair of
        // labels; any other value selects the second pair.
        int type = getArguments().getInt("type", 0);
        ArrayAdapter arrayAdapter = (ArrayAdapter) listView.getAdapter();
        if (type == 0) {
            arrayAdapter.addAll("科主任", "护士长");
        } else {
            arrayAdapter.addAll("医生", "护士");
        }
    }

    public void setOnMenuItemClickListener(PatientManageDialog.OnMenuItemClickListener onMenuItemClickListener) {
        onMenItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter can still be read after dismiss, so the tapped label is read afterwards.
        dismiss();
        ArrayAdapter arrayAdapter = (ArrayAdapter) listView.getAdapter();
        String item = (String) arrayAdapter.getItem(position);
        if (onMenItemClickListener != null) {
            // There is no extra value here, so null is passed; receivers that share
            // PatientManageDialog's listener must handle a null extra.
            onMenItemClickListener.onMenuItemClick(position, item, null, getTag());
        }
    }
}
