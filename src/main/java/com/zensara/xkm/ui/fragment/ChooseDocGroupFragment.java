/*
 * List of doctor groups that the user can tick, hosted only by MembersChooseActivity, since the
 * host is cast to it. onActivityCreated sets the choice mode from the "single" argument and builds
 * the adapter, the GroupsPresenter and a DialogShowingHelper. getGroups starts the fetch.
 * onGroupsCallBack fills the adapter, ends the helper's event and checks the groups listed in the
 * "groups" argument. In multiple mode, each tick or untick is forwarded to OnGroupChooseListener
 * with the position and the group.
 */
package com.zensara.xkm.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ChooseGroupsAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.presenter.DocGroupsCallBack;
import com.zensara.xkm.presenter.GroupsPresenter;
import com.zensara.xkm.presenter.OnGroupChooseListener;
import com.zensara.xkm.ui.activity.MembersChooseActivity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.helper.DialogShowingHelper;

/**
 * 选择分组的成员
 */

public class ChooseDocGroupFragment extends Fragment implements DocGroupsCallBack {
    /**
     * list视图
     */
    private ListView listView;
    /**
     * 分组list适配器
     */
    private ChooseGroupsAdapter groupsAdapter;
    private GroupsPresenter groupsPresenter;
    private DialogShowingHelper showingHelper;
    private OnGroupChooseListener onGroupChooseListener;


    public void setOnGroupChooseListener(OnGroupChooseListener onGroupChooseListener) {
        this.onGroupChooseListener = onGroupChooseListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_only, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setListener(position);
            }
        });
        // Blocking focus for descendants lets row clicks reach the item click listener even when a
        // row holds focusable views.
        listView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
        LogUtil.i("ChooseGroupFragment", "onCreateView");
        return view;
    }

    private void setListener(int position) {
        // "single" defaults to false when absent, but the fragment must have arguments set,
        // because getArguments is used without a null check.
        boolean single = getArguments().getBoolean("single", false);
        if (single) {
            // In single mode a tap undoes its own check and shows a toast, so a tap never leaves a
            // row checked.
            listView.setItemChecked(position, false);
            ToastUtils.toast(getActivity(), "只能单选一位同事...");
        } else {
            SparseBooleanArray sp = listView.getCheckedItemPositions();
            // In multiple mode ListView keeps an entry for each position it has checked, storing
            // false after an uncheck. A missing entry means the row was never checked, so nothing
            // is reported; true reports a choice and false reports a removal.
            int index = sp.indexOfKey(position);
            if (index >= 0 && onGroupChooseListener != null) {
                GroupModel item = groupsAdapter.getListItem(position);
                if (sp.get(position)) {
                    onGroupChooseListener.onGroupChoosed(position, item);
                } else {
                    onGroupChooseListener.onGroupNotChoosed(position, item);
                }
            }
        }
    }

    /**
     * Delegates to the adapter, so it works only between onActivityCreated and onDestroy.
     */
    public Map<String, List<DoctorModel>> getGroupMap() {
        return groupsAdapter.getGroupMap();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean single = getArguments().getBoolean("single", false);
        if (single) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        // The host is cast to MembersChooseActivity, and the same activity fills both presenter
        // arguments.
        MembersChooseActivity activity = (MembersChooseActivity) getActivity();
        groupsAdapter = new ChooseGroupsAdapter(activity);
        listView.setAdapter(groupsAdapter);
        groupsPresenter = new GroupsPresenter(activity, activity);
        groupsPresenter.setGroupsCallBack(this);
        showingHelper = new DialogShowingHelper(activity);
        LogUtil.i("ChooseGroupFragment", "onActivityCreated");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Objects built in onActivityCreated are released here, so getGroups and getGroupMap must
        // not be called after onDestroy.
        groupsAdapter = null;
        groupsPresenter = null;
        showingHelper = null;
        onGroupChooseListener = null;
    }

    /**
     * Requires onActivityCreated to have run. The eventStart here is matched by the eventEnd in
     * onGroupsCallBack.
     */
    public void getGroups() {
        groupsPresenter.callTask(false);
        showingHelper.eventStart();
    }

    @Override
    public void onGroupsCallBack(String tag, List<GroupModel> groupModels, Map<String, List<DoctorModel>> groupMap) {
        LogUtil.i("ChooseGroupFragment", "groups: " + JSONUtil.toJson(groupModels) + "\ngroupMap: " + JSONUtil.toJson(groupMap));
        groupsAdapter.setGroupMap(groupMap);
        groupsAdapter.replaceOrNull(groupModels);
        showingHelper.eventEnd();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Groups passed in as "groups" are matched by group id, not by object identity. Each
            // matching row is checked and then run through setListener, so the listener hears of
            // it as if it had been tapped. Example: fetched ids [g1, g2, g3] with origin [g3]
            // check row 2 and, in multiple mode, report onGroupChoosed(2, g3).
            ArrayList<GroupModel> originGroups = arguments.getParcelableArrayList("groups");
            if (groupModels != null && originGroups != null) {
                int size = groupModels.size();
                for (int i = 0; i < size; i++) {
                    GroupModel group = groupModels.get(i);
                    for (GroupModel g : originGroups) {
                        if (group.getGroupId().equals(g.getGroupId())) {
                            listView.setItemChecked(i, true);
                            setListener(i);
                            break;
                        }
                    }
                }
            }
        }
    }
}
