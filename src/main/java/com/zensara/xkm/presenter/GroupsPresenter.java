/*
 * Builds the group list for the group screen together with each group's member doctors. The list
 * starts with three fixed entries (all, doctors, nurses), then the department's own groups sorted
 * by name, and ends with the "未分组" entry. callTask(true) asks NetMembersManager to refresh from
 * the network, and its onNotifyCall then triggers the database read. callTask(false) reads the
 * database directly. The result goes to DocGroupsCallBack with the tag "g".
 */
package com.zensara.xkm.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.listener.DialogController;

public class GroupsPresenter implements OnNotifyCallListener {

    private Context context;
    private DocGroupsCallBack groupsCallBack;
    private NetMembersManager membersManager;

    public GroupsPresenter(Context context, DialogController dialogController) {
        this.context = context;
        // Registering this presenter means every finished network action reloads the groups from
        // the database.
        membersManager = new NetMembersManager(context, dialogController);
        membersManager.setOnNotifyCallListener(this);
    }

    public void callTask(boolean netTask) {
        if (netTask) {
            // Passes false, the same flag MembersPresenter forwards from its showDialog argument.
            membersManager.callNetAction(false);
        } else {
            DBTask dbTask = new DBTask();
            dbTask.execute();
        }
    }

    public void setGroupsCallBack(DocGroupsCallBack groupsCallBack) {
        this.groupsCallBack = groupsCallBack;
    }

    @Override
    public void onNotifyCall(String tag) {
        DBTask dbTask = new DBTask();
        dbTask.execute();
    }

    /**
     * 获取好友分组数据
     */
    private class DBTask extends AsyncTask<Void, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Void... params) {
            String departId = SharedPrefenceUtil.getString("departId", "");
            List<GroupModel> groupModels = new ArrayList<>();
            Map<String, List<DoctorModel>> memberMap = new HashMap<>();
            // The fixed entries are added before any query runs, so they are present even if the
            // database read fails.
            GroupModel groupModel = new GroupModel();
            groupModel.setGroupId(GroupMembersPresenter.GROUPALL);
            groupModel.setName("全科");
            groupModels.add(groupModel);
            groupModel = new GroupModel();
            groupModel.setGroupId(GroupMembersPresenter.GROUPDOCTOR);
            groupModel.setName("全体医生");
            groupModels.add(groupModel);
            groupModel = new GroupModel();
            groupModel.setGroupId(GroupMembersPresenter.GROUPNURSE);
            groupModel.setName("全体护士");
            groupModels.add(groupModel);
            try {
                List<DoctorModel> doctorModels;
                ActiveAndroid.beginTransaction();
                List<GroupModel> groups = new Select().from(GroupModel.class)
                        .where("owner = ?", departId)
                        .orderBy("name asc")
                        .execute();
                if (groups != null) {
                    // The stored groups join the list before their members are loaded. If one
                    // member query throws, every stored group stays listed, but groups from the
                    // failed one onward have no entry in memberMap.
                    groupModels.addAll(groups);
                    for (GroupModel group : groups) {
                        String groupId = group.getGroupId();
                        // Each group's members come from a join on membership, ordered by _order
                        // only; there is no admin sort as in GroupMembersPresenter.
                        doctorModels = new Select().from(DoctorModel.class).as("d").orderBy("_order asc").join(GroupMemberModel.class).as("g")
                                .on("g.user_id = d.doctor_id").where("g.group_id = ?", groupId).execute();
                        memberMap.put(groupId, doctorModels);
                    }
                }
                // These queries have no orderBy, so the member order for the fixed ids can differ
                // from the lists GroupMembersPresenter returns for the same ids.
                doctorModels = new Select().from(DoctorModel.class).where("depart_id = ? and allotted = ?", departId, 0).execute();
                memberMap.put(GroupMembersPresenter.GROUPNONE, doctorModels);
                doctorModels = new Select().from(DoctorModel.class).where("depart_id = ? and type in(?, ?)", departId, 31, 33).execute();
                memberMap.put(GroupMembersPresenter.GROUPDOCTOR, doctorModels);
                doctorModels = new Select().from(DoctorModel.class).where("depart_id = ? and type in(?, ?)", departId, 32, 34).execute();
                memberMap.put(GroupMembersPresenter.GROUPNURSE, doctorModels);
                doctorModels = new Select().from(DoctorModel.class).where("depart_id = ?", departId).execute();
                memberMap.put(GroupMembersPresenter.GROUPALL, doctorModels);
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            // This entry is appended after the try block, so "未分组" is always the last item
            // whatever happens in the queries.
            groupModel = new GroupModel();
            groupModel.setGroupId(GroupMembersPresenter.GROUPNONE);
            groupModel.setName("未分组");
            groupModels.add(groupModel);
            // onPostExecute reads this array by position, so the list must stay at index 0 and the
            // map at index 1.
            return new Object[]{groupModels, memberMap};
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            super.onPostExecute(objects);
            if (groupsCallBack != null) {
                @SuppressWarnings("unchecked")
                List<GroupModel> groupModelList = (List<GroupModel>) objects[0];
                @SuppressWarnings("unchecked")
                Map<String, List<DoctorModel>> membersMap = (Map<String, List<DoctorModel>>) objects[1];
                groupsCallBack.onGroupsCallBack("g", groupModelList, membersMap);
            }
        }
    }
}
