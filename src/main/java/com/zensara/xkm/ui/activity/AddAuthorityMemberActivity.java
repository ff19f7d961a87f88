/*
 * Lets the user pick doctors from department groups and grant them one access type in a single
 * batch request, then returns the newly granted members to the caller. onStart asks
 * NetMembersManager for a network action. When it reports back through onNotifyCall, DBTask reads
 * groups, per-group members and unassigned doctors from the local ActiveAndroid tables off the
 * main thread and feeds them to MembersSelectGroupAdapter. Commit reads the adapter's checked
 * doctors, posts the batch for departId and, on a "1" response, sets an AuthorityMember list as
 * the activity result. departId is shared by the click handler and DBTask, and is loaded lazily
 * from shared preferences.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MembersSelectGroupAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.AuthorityMember;
import com.zensara.xkm.entity.DoctorComparator;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.AccessBatchVo;
import com.zensara.xkm.vo.BaseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

import cynodex.com.tools.helper.DialogShowingHelper;

/**
 * 添加成员,用户分配权限
 */
public class AddAuthorityMemberActivity extends XkmBasicTemplateActivity implements View.OnClickListener
, OnNotifyCallListener {
    private String TAG = AddAuthorityMemberActivity.class.getSimpleName();
    /**
     * Created in onCreate and released in onDestroy; its notify callback is what starts each
     * database reload.
     */
    private NetMembersManager netMembersManager;
    /**
     * Set to null in onDestroy, and DBTask.onPostExecute checks for that to skip results that
     * arrive late.
     */
    private DialogShowingHelper showingHelper;

    private ExpandableListView expandableListView;
    private MembersSelectGroupAdapter groupAdapter;
    /**
     * Null until first needed, then read from shared preferences with an empty-string default; an
     * empty value blocks the commit.
     */
    private String departId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authority_add);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.lv_list);
        groupAdapter = new MembersSelectGroupAdapter(this);
        // Ids the caller passes under "data" become the adapter's disable list; if the extra is
        // absent the adapter receives null.
        ArrayList<String> disables = getIntent().getStringArrayListExtra("data");
        groupAdapter.setDisableList(disables);
        expandableListView.setAdapter(groupAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Each child click toggles that doctor's checked state in the adapter; returning
                // false leaves the click unconsumed for the list view.
                groupAdapter.setItemChecked(groupPosition, childPosition);
                return false;
            }
        });

        netMembersManager = new NetMembersManager(this, this, getWebService());
        netMembersManager.setOnNotifyCallListener(this);
        // Created with 2; eventEnd is called with 1 when the network notify arrives and with 2
        // when the database results are applied.
        showingHelper = new DialogShowingHelper(this, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen repeats the network action and,
        // through onNotifyCall, the database reload.
        netMembersManager.callNetAction(false);
        showingHelper.eventStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        netMembersManager.release();
        showingHelper = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                onBackPressed();
                break;

            case R.id.tv_commit: {
                //分配权限(添加成员完成)
                final ArrayList<DoctorModel> list = new ArrayList<>(groupAdapter.getCheckedItems());
                // An empty selection does nothing: no request is sent and no message is shown.
                if (list != null && !list.isEmpty()) {
                    // Access type to grant, from the caller's "access" extra, or 0 if it is
                    // absent.
                    final int accessType = getIntent().getIntExtra("access", 0);
                    List<AccessBatchVo.BatchEntity> users = new ArrayList<>(list.size());
                    for (DoctorModel doctorModel : list) {
                        AccessBatchVo.BatchEntity entity = new AccessBatchVo.BatchEntity();
                        int acs = doctorModel.getAccess();
                        // AccessManager combines the requested type with the doctor's current
                        // access; only this combined value goes into the request, and the
                        // DoctorModel keeps its own value.
                        acs = AccessManager.addAccess(accessType, acs);
                        entity.setAccess(acs);
                        entity.setId(doctorModel.getDoctorId());
                        users.add(entity);
                    }
                    AccessBatchVo batch = new AccessBatchVo();
                    batch.setUsers(users);

                    // Loaded here as well because commit can run before DBTask has filled
                    // departId.
                    if (departId == null) {
                        departId = SharedPrefenceUtil.getString("departId", "");
                    }
                    if (TextUtils.isEmpty(departId)) {
                        ToastUtils.toast(this, R.string.hint_user_no_department);
                        // This break leaves the switch, so no request is sent without a
                        // department.
                        break;
                    }
                    LogUtil.i(TAG, "request: " + JSONUtil.toJson(batch));
                    LogUtil.i(TAG, "selected: " + JSONUtil.toJson(list));

                    // The batch is posted for the whole department, and requestNetwork hands the
                    // parsed body to the listener below.
                    Call<BaseVo> call = getWebService().updateAuthorityBatch(departId, batch);
                    requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            // "1" in responseMsg marks success; any other value only shows the
                            // failure toast and keeps the screen open.
                            if ("1".equals(body.getResponseMsg())) {
                                ToastUtils.toast(AddAuthorityMemberActivity.this, "分配权限成功...");

                                ArrayList<AuthorityMember> members = new ArrayList<AuthorityMember>(list.size());
                                for (DoctorModel doctorModel : list) {
                                    AuthorityMember member = new AuthorityMember();
                                    member.setName(doctorModel.getName());
                                    // Access here is the value stored on the DoctorModel, not the
                                    // combined value sent in the batch.
                                    member.setAccess(doctorModel.getAccess());
                                    member.setIcon(doctorModel.getIcon());
                                    member.setId(doctorModel.getDoctorId());
                                    member.setType(doctorModel.getType());
                                    members.add(member);
                                }
                                Intent data = new Intent();
                                LogUtil.i(TAG, "新添加人员: " + JSONUtil.toJson(members));
                                // The caller receives the new members under the same "data" key it
                                // used for the disable list.
                                data.putExtra("data", members);
                                setResult(RESULT_OK, data);

                                finish();
                            }else{
                                ToastUtils.toast(AddAuthorityMemberActivity.this, "分配权限失败...");
                            }
                        }
                    });
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onNotifyCall(String tag) {
        // Each notification starts a fresh DBTask with the "get" action, so the save branch in
        // doInBackground is skipped.
        DBTask task = new DBTask();
        task.execute("get");
        showingHelper.eventEnd(1);
    }

    /**
     * Loads the selectable lists from the local database in the background and hands them to the
     * adapter on the main thread. Its result is a four-slot array, and doInBackground and
     * onPostExecute must agree on the slot order.
     */
    private class DBTask extends AsyncTask<Object, Void, Object[]> {
        public DBTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            if (departId == null) {
                synchronized (DBTask.class) {
                    departId = SharedPrefenceUtil.getString("departId", "");
                }
            }
            LogUtil.i(TAG, "ActiveAndroid.beginTransaction");
            String action = (String)params[0];
            List<GroupModel> groupModels = null;
            Map<String, List<DoctorModel>> map = null;
            Map<String, Boolean> adminMap = null;
            List<DoctorModel> doctorModels = null;
            try {
                map = new HashMap<String, List<DoctorModel>>();
                adminMap = new HashMap<String, Boolean>();
                // All reads and the optional save run in one transaction; setTransactionSuccessful
                // is reached only if every query finishes, and endTransaction in finally always
                // closes the transaction.
                ActiveAndroid.beginTransaction();
                // "save_" stores each group and then its members, setting the group's id on each
                // member before saving so that the member join below can find them.
                if ("save_".equals(action)) {
                    List<GroupModel> groups = (List<GroupModel>) params[1];
                    if (groups != null && !groups.isEmpty()) {
                        for (GroupModel groupModel : groups) {
                            groupModel.save();
                            List<GroupMemberModel> members = groupModel.getMembers();
                            if (members != null && ! members.isEmpty()) {
                                for (GroupMemberModel gm : members) {
                                    gm.setGroupId(groupModel.getGroupId());
                                    gm.save();
                                }
                            }
                        }
                    }
                }

                // Groups owned by the department, ordered by name; two groups, for example, give
                // two entries in map, each keyed by its group id.
                groupModels = new Select().from(GroupModel.class).where("owner = ?", departId).orderBy("name asc").execute();
                for (GroupModel groupModel : groupModels) {
                    String groupId = groupModel.getGroupId();
                    // Only one admin row per group is fetched. adminMap (for the adapter) is shared
                    // across all groups and keyed by user id; sorting uses only this group's admin.
                    GroupMemberModel gm = new Select().from(GroupMemberModel.class).where("group_id = ? and admin = ?", groupId, 1).executeSingle();
                    Map<String, Boolean> groupAdmin = new HashMap<String, Boolean>();
                    if (gm != null) {
                        adminMap.put(gm.getUserId(), true);
                        groupAdmin.put(gm.getUserId(), true);
                    }
                    // Members are joined to doctors by user id and pre-ordered by _order. They are
                    // then re-sorted with this group's admin.
                    List<DoctorModel> list = new Select().from(DoctorModel.class).as("d").
                            orderBy("_order asc").join(GroupMemberModel.class).as("g").
                            on("g.user_id = d.doctor_id").where("g.group_id = ?", groupId).execute();
                    Collections.sort(list, new DoctorComparator(groupAdmin));
                    map.put(groupId, list);
                }
                //未分配的医生
                doctorModels = new Select().from(DoctorModel.class).where("depart_id = ? and allotted = ?", departId, 0).
                        orderBy("_order asc, sort_order asc, name asc").execute();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                ActiveAndroid.endTransaction();
                LogUtil.i(TAG, "ActiveAndroid.endTransaction");
            }
            // If a query throws, the later slots keep the values they had (groupModels stays null
            // if the first query fails), and this array is still returned and passed to the
            // adapter.
            return new Object[]{groupModels, map, adminMap, doctorModels};
        }

        @Override
        protected void onPostExecute(Object[] object) {
            super.onPostExecute(object);
            // Results are dropped if the screen is finishing or destroyed (onDestroy nulls
            // showingHelper), so a closing activity is not updated.
            if (!isFinishing() && showingHelper != null) {
                LogUtil.i(TAG, "onPostExecute");
                // Reports stage 2 to the dialog helper before the adapter is refreshed.
                showingHelper.eventEnd(2);
                List<GroupModel> groupModels = (List<GroupModel>)object[0];
                Map<String, List<DoctorModel>> map = (Map<String, List<DoctorModel>>)object[1];
                Map<String, Boolean> adminMap = (Map<String, Boolean>)object[2];
                List<DoctorModel> doctorModels = (List<DoctorModel>)object[3];
                // The casts follow the slot order set in doInBackground: groups, member lists per
                // group id, admin user ids, unassigned doctors.
                groupAdapter.update(groupModels, map, adminMap, doctorModels);
            }
        }
    }
}
