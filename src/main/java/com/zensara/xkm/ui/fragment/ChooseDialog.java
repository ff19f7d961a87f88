/*
 * Dialog that shows a list of strings and reports the chosen ones when the confirm button is
 * pressed. All of its input comes from the arguments bundle. onShow reads title, data, mode and
 * the comma-separated origin to set up the list and check items in advance. onClick reads extra
 * and passes it back together with the dialog's tag. Either button dismisses the dialog, but only
 * confirm calls the listener.
 */
package com.zensara.xkm.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择
 * <br/> 参数: title, data, origin (逗号分隔的已选项), extra, mode
 */

public class ChooseDialog extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {
    /**
     * 用来控制标题的
     */
    private TextView tvTitle;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * 说明是否多选
     */
    private int mode;
    private OnChooseCommitListener onChooseCommitListener;

    /**
     * Single mode calls the String overload with the checked item; other modes call the List
     * overload with the checked items in ascending position order. extra is the bundle's extra, or
     * an empty string when it is missing.
     */
    public interface OnChooseCommitListener {
        void onChoose(String tag, String extra, List<String> originChecked);

        void onChoose(String tag, String extra, String originChecked);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, so it is done
        // here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(this);
        View view = inflater.inflate(R.layout.dialog_choose, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        view.findViewById(R.id.bt_sure).setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("chooseDialog", "checked: " + listView.getCheckedItemPosition());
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
    public void onClick(View v) {
        // The dialog is dismissed first for both buttons, and the checked state is read from
        // listView afterwards.
        if (getDialog().isShowing()) {
            dismiss();
        }
        Bundle bun = getArguments();
        String extra = bun.getString("extra", "");
        if (v.getId() == R.id.bt_sure) {
            if (mode == ListView.CHOICE_MODE_SINGLE) {
                int position = listView.getCheckedItemPosition();
                // -1 means nothing is checked, and then no callback fires.
                if (position != -1 && onChooseCommitListener != null) {
                    onChooseCommitListener.onChoose(getTag(), extra, adapter.getItem(position));
                }
            } else {
                SparseBooleanArray sp = listView.getCheckedItemPositions();
                // Rows unchecked after a check keep an entry with a false value, so only true
                // entries are collected. An array with no entries sends nothing, while entries
                // that are all false send an empty list.
                if (sp != null && sp.size() > 0) {
                    ArrayList<String> datas = new ArrayList<>();
                    for (int i = 0; i < sp.size(); i++) {
                        if (sp.valueAt(i)) {
                            datas.add(adapter.getItem(sp.keyAt(i)));
                        }
                    }
                    if (onChooseCommitListener != null) {
                        onChooseCommitListener.onChoose(getTag(), extra, datas);
                    }
                }
            }
        }
    }

    public void setOnChooseCommitListener(OnChooseCommitListener onChooseCommitListener) {
        this.onChooseCommitListener = onChooseCommitListener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Bundle arguments = getArguments();
        String title = arguments.getString("title");
        tvTitle.setText(title);
        // mode is stored only here, so onClick sees it once the dialog has been shown; any value
        // other than single gives multiple choice.
        mode = arguments.getInt("mode", ListView.CHOICE_MODE_SINGLE);
        if (mode == ListView.CHOICE_MODE_SINGLE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        ArrayList<String> datas = arguments.getStringArrayList("data");
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_plan_item, datas);
        listView.setAdapter(adapter);
        String origin = arguments.getString("origin");
        if (datas != null && !datas.isEmpty() && origin != null) {
            // Matching is exact and untrimmed. Example: origin "A,C" with data [A, B, C] checks
            // positions 0 and 2, while origin "A, C" checks only 0, because " C" is not equal to
            // "C".
            final String[] texts = origin.split(",");
            LogUtil.i("check", "texts: " + texts + ", origin: " + origin);
            int position;
            for (int i = 0; i < datas.size(); i++) {
                final String item = datas.get(i);
                for (String text : texts) {
                    if (item.equals(text)) {
                        position = i;
                        LogUtil.i("check", "position: " + position);
                        listView.setItemChecked(position, true);
                        break;
                    }
                }
            }
        }
    }
}
