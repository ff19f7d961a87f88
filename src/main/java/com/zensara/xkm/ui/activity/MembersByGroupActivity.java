/*
 * Lists department members by group in an ExpandableListView, under a header that shows doctor,
 * nurse and unknown-identity counts. NetMembersManager runs the network fetch at start and on
 * pull-to-refresh. When the manager reports back through onNotifyCall, a DBTask reads the groups,
 * their members and admins, the ungrouped doctors and the counts from the local database off the
 * main thread. onPostExecute then pushes the results into MemberGroupAdapter and the header, and a
 * DialogShowingHelper is started at launch and ended with eventEnd(1) and eventEnd(2) along the
 * way.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MemberGroupAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.DoctorComparator;
import com.zensara.xkm.listener.OnIconClickListenerImpl;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.helper.DialogShowingHelper;

/**
 * 分组成员
 */
public class MembersByGroupActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
        OnNotifyCallListener {

    private static final String TAG = "MembersByGroupActivity";
    private MaterialRefreshLayout refreshLayout;
    private TextView tvDoctor;
    private TextView tvNurse;
    private TextView tvOff;
    private MemberGroupAdapter expandAdapter;
    private ExpandableListView listView;

    /**
     * Built with the value 2 and started in onCreate; eventEnd(1) follows the network step or an
     * HTTP error, and eventEnd(2) follows the database load.
     */
    private DialogShowingHelper showingHelper;
    private NetMembersManager membersManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);

        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh reruns the same fetch; the spinner is stopped in onPostExecute
                // or handleHttpError.
                membersManager.callNetAction(false);
            }
        });
        listView = (ExpandableListView) findViewById(R.id.lv_list);
        View header = getLayoutInflater().inflate(R.layout.header2_dept_manager, null);

        tvDoctor = (TextView) header.findViewById(R.id.tv_doctor);
        tvDoctor.setOnClickListener(this);
        tvNurse = (TextView) header.findViewById(R.id.tv_nurse);
        tvNurse.setOnClickListener(this);
        tvOff = (TextView) header.findViewById(R.id.tv_off);
        tvOff.setOnClickListener(this);
        // Added as a non-selectable header; its three count views handle their own clicks through
        // onClick.
        listView.addHeaderView(header, null, false);

        expandAdapter = new MemberGroupAdapter(this);
        expandAdapter.setOnIconClickListener(new OnIconClickListenerImpl(this));
        listView.setAdapter(expandAdapter);

        // The manager and its notify listener are set up before the first callNetAction, so the
        // fetch's completion reaches onNotifyCall.
        membersManager = new NetMembersManager(this, this, getWebService());
        membersManager.setOnNotifyCallListener(this);
        showingHelper = new DialogShowingHelper(this, 2);
        membersManager.callNetAction(false);
        showingHelper.eventStart();

        GuidanceShowManager showManager = GuidanceShowManager.getInstance(this);
        boolean value = showManager.getBoolean("group", true);
        // The flag defaults to true and is cleared before GuidanceActivity starts with type 13, so
        // it launches only while the stored value is still true.
        if (value) {
            showManager.saveBoolen("group", false);
            Intent intent = new Intent(this, GuidanceActivity.class);
            intent.putExtra("type", 13);
            startActivity(intent);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is released first, then the fields are nulled. Callbacks that arrive later
        // must check that the fields are still set, as onPostExecute does.
        membersManager.release();
        showingHelper = null;
        membersManager = null;
        expandAdapter = null;
        tvDoctor = null;
        tvNurse = null;
        tvOff = null;
        refreshLayout = null;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_add:
                intent.setClass(this, AddmemberActivity.class);
                startActivity(intent);
                break;
            // Each count in the header opens GroupDoctorActivity with a different type extra: 33,
            // 34 or -1.
            case R.id.tv_doctor:
                intent.setClass(this, GroupDoctorActivity.class);
                intent.putExtra("type", 33);
                startActivity(intent);
                break;
            case R.id.tv_nurse:
                intent.setClass(this, GroupDoctorActivity.class);
                intent.putExtra("type", 34);
                startActivity(intent);
                break;
            case R.id.tv_off:
                intent.setClass(this, GroupDoctorActivity.class);
                intent.putExtra("type", -1);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void handleHttpError(Throwable e) {
        super.handleHttpError(e);
        // A failed fetch ends the helper's first event and stops the refresh spinner here, since
        // onPostExecute is the only other place that stops it.
        showingHelper.eventEnd(1);
        refreshLayout.finishRefresh();
    }

    @Override
    public void onNotifyCall(String tag) {
        // Each notification starts a fresh DBTask, because an AsyncTask instance can run only
        // once; the helper's first event ends right away and its second when the task finishes.
        DBTask task = new DBTask();
        task.execute("get_");
        showingHelper.eventEnd(1);

    }

    private class DBTask extends AsyncTask<Object, Void, Object[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            // With no stored departId, the empty string is used, and only rows with an empty owner
            // or depart_id match.
            String departId = SharedPrefenceUtil.getString("departId", "");
            List<GroupModel> groupModels = null;
            Map<String, List<DoctorModel>> map = null;
            Map<String, Boolean> adminMap = null;
            List<DoctorModel> noGroupDatas = null;
            int doctorCount = 0;
            int nurseCount = 0;
            int offCount = 0;
            LogUtil.i(TAG, "ActiveAndroid.beginTransaction");
            // All reads share one transaction, which is marked successful only if every query
            // completes; endTransaction runs in finally either way.
            ActiveAndroid.beginTransaction();
            try {
                map = new HashMap<>();
                adminMap = new HashMap<>();
                groupModels = new Select().from(GroupModel.class)
                        .where("owner = ?", departId).orderBy("name asc")
                        .execute();
                // Each group costs two queries: one for its admin and one join for its members.
                for (GroupModel groupModel : groupModels) {
                    String groupId = groupModel.getGroupId();
                    // 查询组管理员的 id
                    GroupMemberModel gm = new Select().from(GroupMemberModel.class)
                            .where("group_id = ? and admin = ?", groupId, 1).executeSingle();
                    // executeSingle returns one admin row or null; a group without an admin gives
                    // DoctorComparator an empty map.
                    Map<String, Boolean> groupAdminMap = new HashMap<>();
                    if (gm != null) {
                        // adminMap is keyed by group id and user id, so the leader icon shows only
                        // in the group the user leads. Sorting uses only this group's admin.
                        adminMap.put(groupId + "#" + gm.getUserId(), true);
                        // The per-group map holds only the bare user id, such as u7, while
                        // adminMap above got "g1#u7" for group g1.
                        groupAdminMap.put(gm.getUserId(), true);
                    }
                    // Members are found by joining group rows on user_id = doctor_id and come back
                    // ordered by _order, then sort_order; the sort below then reorders them with
                    // this group's admin map.
                    List<DoctorModel> list = new Select().from(DoctorModel.class).as("d")
                            .orderBy("_order asc, sort_order asc")
                            .join(GroupMemberModel.class).as("g")
                            .on("g.user_id = d.doctor_id")
                            .where("g.group_id = ?", groupId)
                            .execute();
                    // 排序
                    Collections.sort(list, new DoctorComparator(groupAdminMap));
                    map.put(groupId, list);
                }
                // Ungrouped members are this department's doctors with allotted = 0, ordered by
                // _order, sort_order and name.
                noGroupDatas = new Select().from(DoctorModel.class)
                        .where("depart_id = ? and allotted = ? ", departId, 0)
                        .orderBy("_order asc, sort_order asc, name asc")
                        .execute();

                // Counts cover the whole department by type code: 33, 31 and 30 for doctors, 32
                // and 34 for nurses, and 0 for unknown identity.
                doctorCount = new Select().from(DoctorModel.class)
                        .where("type in(?, ?, ?) and depart_id = ?",
                                33,
                                31,
                                30,
                                departId)
                        .count();

                nurseCount = new Select().from(DoctorModel.class)
                        .where("type in(?, ?) and depart_id = ?",
                                32,
                                34,
                                departId)
                        .count();

                offCount = new Select().from(DoctorModel.class)
                        .where("type = 0 and depart_id = ?", departId)
                        .count();

                ActiveAndroid.setTransactionSuccessful();

            } catch (Exception e) {
                // After an exception, whatever was filled in so far is returned: counts not yet
                // reached stay 0, and groupModels stays null if its own query failed.
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
                LogUtil.i(TAG, "ActiveAndroid.endTransaction");
            }
            LogUtil.i(TAG, "group_members: " + JSONUtil.toJson(map));
            // The array order is fixed: 0 groups, 1 member map, 2 admin map, 3 to 5 the counts, 6
            // ungrouped doctors. onPostExecute reads by these indexes, so both must change
            // together.
            return new Object[]{groupModels, map, adminMap, doctorCount, nurseCount, offCount, noGroupDatas};
        }

        @Override
        protected void onPostExecute(Object[] object) {
            super.onPostExecute(object);
            // UI updates are skipped once the activity is finishing or destroyed, because onDestroy
            // nulls the views and the adapter.
            if (!isFinishing() && expandAdapter != null) {
                List<GroupModel> groupModels = (List<GroupModel>) object[0];
                Map<String, List<DoctorModel>> map = (Map<String, List<DoctorModel>>) object[1];
                Map<String, Boolean> adminMap = (Map<String, Boolean>) object[2];
                List<DoctorModel> noGroupDatas = (List<DoctorModel>) object[6];
                expandAdapter.update(groupModels, map, adminMap);
                expandAdapter.setNoGroupDatas(noGroupDatas);
                showingHelper.eventEnd(2);
                refreshLayout.finishRefresh();

                // The counts were boxed as Integer in the array and are unboxed by these casts.
                int doctorCount = (int) object[3];
                int nurseCount = (int) object[4];
                int offCount = (int) object[5];
                tvDoctor.setText(DisplayUtil.getCountTextOut("医生", doctorCount));
                tvNurse.setText(DisplayUtil.getCountTextOut("护士", nurseCount));
                tvOff.setText(DisplayUtil.getCountTextOut("未知身份", offCount));

            }
        }
    }

}
