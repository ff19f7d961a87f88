/*
 * Lets the user pick message recipients from department groups and their members. If the launching
 * intent carries a group list under "data", that list is used directly. Otherwise members are
 * fetched over the network, and ObtainGroupTask then reads groups, members and department doctors
 * from the local ActiveAndroid database. All selection state lives in the shared mGroups list, and
 * every change runs through reNotifyDataChange, which can toggle a group, recomputes the
 * select-all icon and rebuilds the strip of selected recipients. Opening a group starts
 * DeptMembersItemChooseActivity with request code 1002, and the confirm button returns mGroups
 * under "data".
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DeaprtMentMembersAdapter;
import com.zensara.xkm.adapter.DeptSelectedMembersAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.ui.widget.XkmProgressDialog;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DepartMemberSelectedVo;
import com.zensara.xkm.vo.DepartMentUserList;
import com.zensara.xkm.vo.DeptMembersGroup;
import com.zensara.xkm.vo.MemberGroupsVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.listener.DialogController;

/**
 * Implements OnNotifyCallListener so getMembersManager can report the end of its network load
 * through onNotifyCall.
 */
public class DeptMembersChooseActivity extends XkmBasicTemplateActivity2 implements
        OnNotifyCallListener {
    private static final String TAG = DeptMembersChooseActivity.class.getSimpleName();

    private XkmRefreshListView membersListView;

    private DeaprtMentMembersAdapter departMemberAdpater;

    // 全部全选
    private TextView selectAllTvIcon;

    // 选中的人
    private GridView selectedGroupGv;
    private DeptSelectedMembersAdapter deptSelectedMembersAdpater;
    private LinearLayout selectAllLinearLayout;
    private TextView groupTv;

    /**
     * Groups with their members and checked flags. Both adapters read it, it is passed to and
     * returned from the item screen, and it is returned to the caller. It stays null until it
     * comes from the intent or from ObtainGroupTask.
     */
    public List<DeptMembersGroup> mGroups;

    /**
     * Created only when the intent carries no group list, and released in onDestroy.
     */
    public NetMembersManager getMembersManager;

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

        // 头部分组描述
        groupTv = (TextView)findViewById(R.id.group_area_tv);
        // 选择的人员
        setRightNavBarText("确定");
        selectedGroupGv = (GridView)findViewById(R.id.selected_group_gv);
        deptSelectedMembersAdpater = new DeptSelectedMembersAdapter(this);
        deptSelectedMembersAdpater.setReNotifyDataChangeInterface(reNotifyDataChange);
        selectedGroupGv.setAdapter(deptSelectedMembersAdpater);

        // 全选按钮
        selectAllTvIcon = (TextView)findViewById(R.id.select_all_tv_icon);
        selectAllLinearLayout = (LinearLayout)findViewById(R.id.select_all_ll);

        // 人员列表
        departMemberAdpater = new DeaprtMentMembersAdapter(this);
        // Both the member list and the selected strip report taps through the same
        // reNotifyDataChange callback, so either one can trigger a toggle and a full refresh.
        departMemberAdpater.setReNotifyDataChangeInterface(reNotifyDataChange);
        membersListView = (XkmRefreshListView)findViewById(R.id.members_list);
        membersListView.setOpertType(3);
        membersListView.setAdapter(departMemberAdpater);

        // Clicking the select-all row toggles every group and member; the current state is kept as
        // a Boolean tag on selectAllTvIcon.
        selectAllLinearLayout.setOnClickListener(onClickListener);

    }

    private void initData() {
        // When the caller supplies a list, no network or database load happens and the flags
        // already in it drive the screen.
        mGroups = (List<DeptMembersGroup>)getIntent().getSerializableExtra("data");
        if (mGroups == null) {
            // Posts message 100 to the base class handler before the network load starts.
            mHandler.sendEmptyMessage(100);

            // The dialog controller checks isShowing first, so repeated show or dismiss calls from
            // the manager do not stack dialogs or dismiss a hidden one.
            getMembersManager = new NetMembersManager(this, new DialogController() {
                @Override
                public void showLoadingDialog() {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }

                @Override
                public void dimissLoadingDialog() {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }, getWebService());
            // Registered before callNetAction so the completion callback reaches this activity.
            getMembersManager.setOnNotifyCallListener(this);
            getMembersManager.callNetAction();
        } else {
            // The select-all icon is checked only when every group is checked. For example, three
            // groups with one unchecked gives false. An empty list leaves it true because the loop
            // never clears the flag.
            boolean isNeedAllIconChecked = true;
            for (DeptMembersGroup group : mGroups) {
                if (group.isChecked == false) {
                    // 有一个没有选中,则不显示全选
                    isNeedAllIconChecked = false;
                }
            }
            if (isNeedAllIconChecked) {
                selectAllTvIcon.setBackgroundResource(R.drawable.icon_seleted_checked);
            } else {
                selectAllTvIcon.setBackgroundResource(R.drawable.icon_selection_uncheck);
            }
            // The tag mirrors the icon so the select-all click handler can read the current state.
            selectAllTvIcon.setTag(isNeedAllIconChecked);
            departMemberAdpater.updateListViewData(mGroups);
            // A null id skips all toggling and only rebuilds the list and the selected strip from
            // the received flags.
            reNotifyDataChange.reNotifyDataChangeNow(0, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放掉
        if (getMembersManager != null) {
            getMembersManager.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 matches the request code used in jumpToOthersPage; a cancelled return keeps the
        // current selection.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            @SuppressWarnings("unchecked")
            List<DeptMembersGroup> mGroup = (List<DeptMembersGroup>)data
                    .getSerializableExtra("data");
            // 刷新listView
            mGroups = mGroup;
            if (departMemberAdpater != null) {
                departMemberAdpater.updateListViewData(mGroups);
                departMemberAdpater.notifyDataSetChanged();
                // 全选icon
                boolean isNeedAllIconChecked = true;
                for (DeptMembersGroup group : mGroups) {
                    if (group.isChecked == false) {
                        // 有一个没有选中,则不显示全选
                        isNeedAllIconChecked = false;
                    }
                }
                if (isNeedAllIconChecked) {
                    selectAllTvIcon.setBackgroundResource(R.drawable.icon_seleted_checked);
                } else {
                    selectAllTvIcon.setBackgroundResource(R.drawable.icon_selection_uncheck);
                }
                selectAllTvIcon.setTag(isNeedAllIconChecked);
            }
            // Rebuilds the selected strip from the returned flags even when the list adapter is
            // null.
            reNotifyDataChange.reNotifyDataChangeNow(0, null);
        }
    }

    /**
     * Description: 确定按钮点击事件，返回选择结果
     * 
     * @see com.zensara.xkm.ui.activity.XkmBasicTemplateActivity2#handleRightNavClick()
     */
    @Override
    protected void handleRightNavClick() {
        Intent intent = new Intent();
        // This is the same key the activity reads on start, so the caller can pass the result back
        // in to restore the selection.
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
                    // A missing tag counts as not all selected, so the first click selects
                    // everything.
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
                    // While mGroups is still null, only the icon changes.
                    if (mGroups != null) {
                        // 遍历整个数据源，更改它们的状态
                        for (DeptMembersGroup group : mGroups) {
                            // Sets the new state on each group and on all its members, skipping
                            // groups with no member list.
                            group.isChecked = isChecked;
                            if (group.getMembers() != null) {
                                for (MemberGroupsVo member : group.getMembers()) {
                                    member.setChecked(isChecked);
                                }
                            }
                        }
                        departMemberAdpater.notifyDataSetChanged();
                        // Passes a null id so the callback only refreshes and does not toggle a
                        // group a second time.
                        reNotifyDataChange.reNotifyDataChangeNow(0, null);
                    }
                }
            }
        }
    };
    /**
     * Shared callback for both adapters. With a non-blank id it flips that group and all its
     * members, then recomputes the select-all icon; with a null or blank id it only refreshes. In
     * every case it reloads the member list and rebuilds the selected strip, so mGroups must be
     * set before it runs.
     */
    DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface reNotifyDataChange = new DeaprtMentMembersAdapter.ReNotifyDataChangeInfterface() {
        @Override
        public void reNotifyDataChangeNow(int notifyType, String parem1) {
            if (parem1 != null && !parem1.trim().equals("")) {
                // 修改数据源状态,这里的分适配器类型是在adapter里面做的
                boolean isNeedAllIconChecked = true;
                // The all-checked test runs in the same pass, after the matching group is toggled,
                // so the icon reflects the new state.
                for (DeptMembersGroup group : mGroups) {
                    if (group.id.equals(parem1)) {
                        if (group.isChecked) {
                            // 变成非选中状态
                            group.setChecked(false);
                            // 下面的字条目全部变成非选中状态
                            List<MemberGroupsVo> memberlist = group.getMembers();
                            // Applies the group's new state to every member so the group and its
                            // children stay in step.
                            for (MemberGroupsVo mg : memberlist) {
                                mg.setChecked(false);
                            }
                        } else {
                            group.setChecked(true);
                            List<MemberGroupsVo> memberlist = group.getMembers();
                            for (MemberGroupsVo mg : memberlist) {
                                mg.setChecked(true);
                            }
                        }
                    }
                    if (group.isChecked == false) {
                        isNeedAllIconChecked = false;
                    }
                }
                if (isNeedAllIconChecked) {
                    selectAllTvIcon.setBackgroundResource(R.drawable.icon_seleted_checked);
                } else {
                    selectAllTvIcon.setBackgroundResource(R.drawable.icon_selection_uncheck);
                }
                selectAllTvIcon.setTag(isNeedAllIconChecked);
            }

            // 人员列表重新加载数据
            if (departMemberAdpater != null) {
                departMemberAdpater.updateListViewData(mGroups);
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
        }

        @Override
        public void jumpToOthersPage(String groupId, String groupName) {
            // 跳转到指定页面
            Intent intent = new Intent(DeptMembersChooseActivity.this,
                    DeptMembersItemChooseActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupName", groupName);
            // Sends the whole list, not just the chosen group, because the item screen returns it
            // in full and it replaces mGroups.
            intent.putExtra("data", (Serializable)mGroups);
            // 使用startActivityForResult以接收返回的数据
            startActivityForResult(intent, 1002);
        }
    };

    @Override
    public void onNotifyCall(String request) {
        // Posts message 101 to the base class handler, then reads the newly stored data from the
        // database off the UI thread.
        mHandler.sendEmptyMessage(101);
        new ObtainGroupTask().execute();
    }
    
    /**
     * Loads the groups, each group's members and all department doctors in one background pass,
     * then turns them into mGroups for the list adapter.
     */
    private class ObtainGroupTask extends AsyncTask<Void, Void, Object[]> {
        XkmProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // The department id saved in shared preferences scopes both the group query and the
            // doctor query.
            String departId = SharedPrefenceUtil.getString("departId", "");
            
            LogUtil.i(TAG, "ActiveAndroid.beginTransaction");
            // The reads and the admin updates share one transaction. endTransaction in finally
            // always closes it, and it commits only if setTransactionSuccessful was reached.
            ActiveAndroid.beginTransaction();
            
            List<GroupModel> groupModels = null;
            Map<String, List<DoctorModel>> map = null;
            List<DoctorModel> allDoctors = null;
            
            try {
                // 1. 查询分组列表
                groupModels = new Select().from(GroupModel.class).where("owner = ?", departId).orderBy("name asc").execute();
                
                map = new HashMap<String, List<DoctorModel>>();
                // 2. 查询每个分组的成员列表
                for (GroupModel groupModel : groupModels) {
                    String groupId = groupModel.getGroupId();
                    
                    // 2.1 查分组里有没有管理员，有则把该医生标记为管理员
                    GroupMemberModel gm = new Select().from(GroupMemberModel.class).where("group_id = ? and admin = ?", groupId, 1).executeSingle();
                    if (gm != null) {
                        LogUtil.i(TAG, groupId + "\u3000admin: " + gm.getUserId());
                        
                        new Update(DoctorModel.class).set("admin = ?", 1)
                            .where("doctor_id = ?", gm.getUserId())
                            .execute();
                    }
                    
                    // 2.2 查询这个分组的人员列表
                    List<DoctorModel> list = new Select()
                            .from(DoctorModel.class).as("d")
                            .orderBy("_order asc")
                            .join(GroupMemberModel.class).as("g").on("g.user_id = d.doctor_id")
                            .where("g.group_id = ?", groupId).execute();
                    
                    map.put(groupId, list);
                }
                
                // 3. 查询本科室所有成员（除了自己）
                allDoctors = new Select().from(DoctorModel.class).where("doctor_id <> ? and depart_id = ?", userId, departId).orderBy("_order asc").execute();
                
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.i(TAG, "load groups error: " + e);
                return null;
            } finally {
                ActiveAndroid.endTransaction();
                LogUtil.i(TAG, "ActiveAndroid.endTransaction");
            }
            
            // The array order (groups, map, doctors) must match the casts in onPostExecute.
            return new Object[] { groupModels, map, allDoctors };
        }
        
        @Override
        protected void onPostExecute(Object[] object) {
            super.onPostExecute(object);
            if (object == null) {
                return;
            }
            List<GroupModel> groupModels = (List<GroupModel>) object[0];
            Map<String, List<DoctorModel>> map = (Map<String, List<DoctorModel>>) object[1];
            List<DoctorModel> allDoctors = (List<DoctorModel>) object[2];
            
            // The converter builds the DeptMembersGroup list that replaces mGroups, and the
            // adapter receives it through addData.
            DepartMentUserList departMentUserList = TranslateDBObjToVo.fromGroupModelDoctorModelToDepartMentUserList(groupModels, map, allDoctors);
            mGroups = departMentUserList.getGroups();
            departMemberAdpater.addData(mGroups);
        }
    }
}
