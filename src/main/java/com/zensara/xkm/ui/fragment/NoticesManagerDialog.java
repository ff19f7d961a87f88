/*
 * Shows an untitled dialog listing the strings from the "menus" argument and passes the chosen
 * entry to a listener. The list adapter is built in onShow, so the arguments must be set before
 * the dialog is shown. A click dismisses the dialog first, then reports the row position, the menu
 * text, the fragment tag in the extra slot and the data position given together with the listener.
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

public class NoticesManagerDialog extends DialogFragment implements
        DialogInterface.OnShowListener {
    private OnMenItemClickListener onMenItemClickListener;
    private ListView listView;
    private ArrayAdapter arrayAdapter;
    /**
     * Returned unchanged with every click so the caller can tell which of its data items the menu
     * was opened for.
     */
    private int mDataPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(this);
        View inflate = inflater.inflate(R.layout.dialog_patient_manage,
                container, false);
        listView = (ListView) inflate.findViewById(R.id.lv_menus);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // With no listener set, a click only dismisses the dialog.
                if (onMenItemClickListener != null) {
                    String menu = (String) arrayAdapter.getItem(position);
                    // The fragment tag is what arrives in the listener's extra parameter.
                    onMenItemClickListener.onMenuItemClick(position, menu, getTag(), mDataPosition);
                }
            }
        });
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The background is set here because the dialog window exists only once the dialog has
        // been created.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_normal);
    }

    public interface OnMenItemClickListener {
        public void onMenuItemClick(int position, String menuText, String extra, int dataPosition);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Reading the menus on show uses the arguments current at that moment rather than at view
        // creation.
        ArrayList<String> menus = getArguments().getStringArrayList("menus");
        arrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.dialog_list_item_text, menus);
        listView.setAdapter(arrayAdapter);
    }

    /**
     * Sets the menu click listener and the data position passed back with each click.
     * @param onMenItemClickListener
     * @param dataPosition
     */
    public void setOnMenItemClickListener(OnMenItemClickListener onMenItemClickListener, int dataPosition) {
        mDataPosition = dataPosition;
        this.onMenItemClickListener = onMenItemClickListener;
    }
}
