/*
 * Shows a title-less dialog that lists menu strings from the "menus" argument and reports the
 * tapped entry to a registered listener. The list adapter is built only in onShow, after the view
 * exists, so the arguments must be set before the dialog is shown. A tap dismisses the dialog
 * first. It then passes the position, the text, the "extra" argument and the fragment tag, so one
 * listener can serve several dialogs and tell them apart by tag.
 */
package com.zensara.xkm.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zensara.xkm.R;

import java.util.ArrayList;

public class PatientManageDialog extends DialogFragment implements DialogInterface.OnShowListener{

    private ListView listView;
    private ArrayAdapter arrayAdapter;

    /**
     * Optional; when it is null, a tap only dismisses the dialog.
     */
    private OnMenuItemClickListener onMenItemClickListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title has to be removed before the dialog's content is set, and DialogFragment sets
        // that content after onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(this);

        View view=inflater.inflate(R.layout.dialog_patient_manage, container, false);

        listView= (ListView) view.findViewById(R.id.lv_menus);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PatientManageDialog.this.dismiss();
                if(onMenItemClickListener!=null){
                    String menu= (String) arrayAdapter.getItem(position);

                    // Falls back to "-1" when the caller put no "extra" string in the arguments.
                    String extra=getArguments().getString("extra", "-1");
                    onMenItemClickListener.onMenuItemClick(position, menu, extra, PatientManageDialog.this.getTag());
                }
            }
        });



        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_normal);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // A new adapter is built on every show, so the list matches the current "menus" argument
        // each time the dialog appears.
        ArrayList<String> menus=getArguments().getStringArrayList("menus");

        arrayAdapter=new ArrayAdapter(getActivity(), R.layout.dialog_list_item_text, menus);
        listView.setAdapter(arrayAdapter);

    }


    public void setOnMenItemClickListener(OnMenuItemClickListener onMenItemClickListener) {
        this.onMenItemClickListener = onMenItemClickListener;
    }

    public interface OnMenuItemClickListener{

        void onMenuItemClick(int position, String menuString, String extra, String dialogTag);
    }
}
