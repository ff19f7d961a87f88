/*
 * Edits the selection of members inside one group of the list handed over by
 * DeptMembersChooseActivity. It finds that group by groupId, shows its members, and keeps the
 * group's checked flag equal to whether all of its members are checked. Member taps and the
 * select-all row both feed reNotifyDataChange, which also rebuilds the selected strip across all
 * groups. Confirming returns the whole edited list under "data" with RESULT_OK.
 */
package com.zensara.xkm.ui.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DeaprtMentMembersAdapter;
import com.zensara.xkm.adapter.DeptSelectedMemberItemAdapter;
import com.zensara.xkm.adapter.DeptSelectedMembersAdapter;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.vo.DepartMemberSelectedVo;
import com.zensara.xkm.vo.DeptMembersGroup;
import com.zensara.xkm.vo.MemberGroupsVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeptMembersItemChooseActivity extends XkmBasicTemplateActivity2 implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = DeptMembersItemChooseActivity.class.getSimpleName();
    private DeptSelectedMemberItemAdapter departMemberAdpater;

    // 全部全选
    private TextView selectAllTvIcon;

    // 选中的人
    private GridView selectedGroupGv;
    private DeptSelectedMembersAdapter deptSelectedMembersAdpater;
    private LinearLayout selectAllLinearLayout;
    private TextView groupTv;
    private XkmRefreshListView membersListView;
    /**
     * The entry of mGroups whose id matches groupId; changing its members changes mGroups
     * directly, since it is the same object.
     */
    public DeptMembersGroup currentGroup;
    private String groupId;
    private String groupName;
    /**
     * Full list received from the caller and returned whole on confirm.
     */
    public List<DeptMembersGroup> mGroups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 默认的leftNavBar
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_deptment_members_list);
        initViews();
        initData();
    }

    /**
     * Description: 初始化View
     */
    private void initViews() {
        setNavBarTitle("选择接收人");
        setRightNavBarText("确定");

        groupTv = (TextView)findViewById(R.id.group_area_tv);
        selectedGroupGv = (GridView)findViewById(R.id.selected_group_gv);
        deptSelectedMembersAdpater = new DeptSelectedMembersAdapter(this);
        deptSelectedMembersAdpater.setReNotifyDataChangeInterface(reNotifyDataChange);
        selectedGroupGv.setAdapter(deptSelectedMembersAdpater);
        // 全选按钮
        selectAllTvIcon = (TextView)findViewById(R.id.select_all_tv_icon);
        selectAllLinearLayout = (LinearLayout)findViewById(R.id.select_all_ll);
        // 人员列表
        departMemberAdpater = new DeptSelectedMemberItemAdapter(this);
        departMemberAdpater.setReNotifyDataChangeInterface(reNotifyDataChange);
        membersListView = (XkmRefreshListView)findViewById(R.id.members_list);
        membersListView.setOpertType(3);
        membersListView.setAdapter(departMemberAdpater);
        // 注册事件
        selectAllLinearLayout.setOnClickListener(onClickListener);
    }

    private void initData() {
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        mGroups = (List<DeptMembersGroup>)getIntent().getSerializableExtra("data");
        // There is no break, so if several groups share the id the last one wins; refreshListView
        // needs currentGroup to be found here.
        for (DeptMembersGroup deptGroup : mGroups) {
            if (deptGroup.getId().equals(groupId)) {
                currentGroup = deptGroup;
            }
        }
        // Shows a breadcrumb made of a fixed label followed by the chosen group's name.
        groupTv.setText("全部分组   > " + groupName);
        refreshListView();
        if (reNotifyDataChange != null) {
            // A null id only builds the selected strip from the incoming flags. The select-all tag
            // stays unset, so the first select-all click selects everything.
            reNotifyDataChange.reNotifyDataChangeNow(0, null);
        }
    }

    public void refreshListView() {
        // Hands the current group's members to the adapter again; called after every change.
        List<MemberGroupsVo> memberList = currentGroup.getMembers();
        departMemberAdpater.updateListViewData(memberList);
    }

    @Override
    protected void handleRightNavClick() {
        Intent intent = new Intent();
        // Returns every group, so the caller's onActivityResult for request 1002 replaces its list
        // with this edited one.
        intent.putExtra("data", (Serializable)mGroups);
        setResult(RESULT_OK, intent);
        finish();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 点击全部全选
                case R.id.select_all_ll: {
                    boolean isChecked = false;
                    if (selectAllTvIcon.getTag() != null && (Boolean)selectAllTvIcon.getTag()) {
                        // 全选变为非选择状态
                        selectAllTvIcon.setBackgroundResource(R.drawable.icon_selection_uncheck);
                        selectAllTvIcon.setTag(false);
                        isChecked = false;
                    } else {
                        selectAllTvIcon.setBackgroundResource(R.drawable.icon_seleted_checked);
                        selectAllTvIcon.setTag(true);
                        isChecked = true;
                    }
                    // Gives each member and the group flag the same state, so the group is checked
                    // exactly when select-all is on.
                    if (currentGroup != null) {
                        // 遍历当前的成员
                        List<MemberGroupsVo> memberList = currentGroup.getMembers();
                        for (MemberGroupsVo member : memberList) {
                            member.isChecked = isChecked;
                        }
                        // 更改组的状态
                        if (isChecked) {
                            currentGroup.setChecked(true);
                        } else {
                            currentGroup.setChecked(false);
                        }

                        departMemberAdpater.notifyDataSetChanged();
                        reNotifyDataChange.reNotifyDataChangeNow(0, null);
                    }
                }
            }
        }
    };
    /**
     * With a non-blank id it flips that member in currentGroup, then sets the group flag and the
     * select-all icon from whether every member is checked. With a null or blank id it only
     * refreshes the list and the selected strip.
     */
    DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface reNotifyDataChange = new DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface() {
        @Override
        public void reNotifyDataChangeNow(int notifyType, String parem1) {
            // 修改数据源状态,这里的分适配器类型是在adapter里面做的
            if (parem1 != null && !parem1.trim().equals("")) {
                List<MemberGroupsVo> memeberGroupItems = currentGroup.getMembers();
                boolean isAllHaveChecked = true;
                for (MemberGroupsVo item : memeberGroupItems) {
                    if (item.id.equals(parem1)) {
                        if (item.isChecked) {
                            // 变成非选中状态
                            item.setChecked(false);
                        } else {
                            item.setChecked(true);
                        }
                    }
                    // Tested after the toggle in the same pass. For example, 3 members with 2
                    // checked: tapping the third leaves all checked, so the group and the icon
                    // become checked. An empty member list also counts as all checked.
                    if (item.isChecked == false) {
                        isAllHaveChecked = false;
                    }
                }
                // 更改当前人选中的状态
                if (isAllHaveChecked) {
                    currentGroup.setChecked(true);
                    selectAllTvIcon.setBackgroundResource(R.drawable.icon_seleted_checked);
                    selectAllTvIcon.setTag(true);
                } else {
                    currentGroup.setChecked(false);
                    selectAllTvIcon.setBackgroundResource(R.drawable.icon_selection_uncheck);
                    selectAllTvIcon.setTag(false);
                }
                // 更改livView上一级数据
                for (int i = 0; i < mGroups.size(); i++) {
                    DeptMembersGroup deptMgroup = mGroups.get(i);
                    if (deptMgroup.id.equals(parem1)) {

                        deptMgroup.setChecked(false);
                        List<MemberGroupsVo> mgroups = deptMgroup.getMembers();
                        for (MemberGroupsVo vo : mgroups) {
                            vo.setChecked(false);
                        }
                        break;
                    }
                }
            }
            // 刷新人员列表
            if (departMemberAdpater != null) {
                departMemberAdpater.notifyDataSetChanged();
            }
            // 重新添加选中项
            List<DepartMemberSelectedVo> membersSelectedvos = new ArrayList<DepartMemberSelectedVo>();
            for (DeptMembersGroup group : mGroups) {
                if (group.isChecked == true) {
                    DepartMemberSelectedVo dsv = new DepartMemberSelectedVo();
                    dsv.id = group.id;
                    dsv.groupName = group.name;
                    membersSelectedvos.add(dsv);
                } else {
                    // 取item
                    List<MemberGroupsVo> groupMembers = group.getMembers();
                    for (MemberGroupsVo member : groupMembers) {
                        DepartMemberSelectedVo dsv = new DepartMemberSelectedVo();
                        if (member.isChecked == true) {
                            if (member != null) {
                                dsv.id = member.id;
                                dsv.personName = member.uname;
                                dsv.personIcon = member.uicon;
                            }
                            membersSelectedvos.add(dsv);
                        }
                    }
                }
            }
            deptSelectedMembersAdpater.getDataSource().clear();
            deptSelectedMembersAdpater.updateListViewData(membersSelectedvos);
            // 刷新
            refreshListView();

        }

        // No further screen opens from here, so requests to jump to a group are ignored.
        @Override
        public void jumpToOthersPage(String parem1, String parem2) {
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

    }
}
