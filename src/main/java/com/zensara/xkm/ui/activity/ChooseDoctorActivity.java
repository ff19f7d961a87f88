/*
 * Shows the department's doctor groups in an expandable list with an extra "其他(借床)" footer row,
 * and returns the chosen doctor to the caller as a two-element String array (id, name) under
 * "data". onCreate wires the list, starts a network refresh through NetMembersManager and calls
 * eventStart on a DialogShowingHelper built with 2. When the manager calls onNotifyCall,
 * eventEnd(1) is called and FindTask reads groups, members, admins and unallotted doctors from the
 * local database. Its onPostExecute calls eventEnd(2) and passes everything to
 * MembersSelectGroupAdapter. Picking a child or the footer sets RESULT_OK and finishes.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MembersSelectGroupAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.DoctorComparator;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.helper.DialogShowingHelper;

/**
 * 选择主治医生
 */
public class ChooseDoctorActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
        TextWatcher, OnNotifyCallListener {
    private static final String TAG = ChooseDoctorActivity.class.getSimpleName();

    private ExpandableListView listView;
    private MembersSelectGroupAdapter groupAdapter;
    /**
     * Read from shared preferences in onCreate, and read again in FindTask.onPreExecute if it is
     * still null.
     */
    private String userId;
    private String departId;
    private NetMembersManager netMembersManager;
    private DialogShowingHelper showingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_doctor);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.choose_main_doctor);
        userId = SharedPrefenceUtil.getString("userId", null);
        departId = SharedPrefenceUtil.getString("departId", "");

        listView = (ExpandableListView) findViewById(R.id.lv_list);
        groupAdapter = new MembersSelectGroupAdapter(this);
        groupAdapter.setIgnoreSelectIcon(true);
        groupAdapter.setMode(1);
        // If getChild returns null, the result is still RESULT_OK but has no "data" extra, so the
        // caller has to check for it. Returning true marks the click as handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                DoctorModel dm = (DoctorModel)groupAdapter.getChild(groupPosition, childPosition);
                Intent data = new Intent();
                if(dm != null){
                    String [] res = new String[2];
                    res[0] = dm.getDoctorId();
                    res[1] = dm.getName();
                    data.putExtra("data", res);
                }
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        });
        // The footer TextView has no id, so its click falls into the default branch of onClick.
        TextView tvOthers = new TextView(this);
        tvOthers.setTextSize(14);
        tvOthers.setText("其他(借床)");
        // The 42dp row height and 16dp left padding are converted to pixels for the current screen
        // density.
        int dp42 = DisplayUtil.dip2px(this, 42);
        int dp16 = DisplayUtil.dip2px(this, 16);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp42);
        tvOthers.setLayoutParams(params);
        tvOthers.setPadding(dp16, 0, 0, 0);
        tvOthers.setGravity(Gravity.CENTER_VERTICAL);
        tvOthers.setOnClickListener(this);
        tvOthers.setBackgroundColor(0xFFFFFFFF);
        tvOthers.setTextColor(getResources().getColor(R.color.text_color_normal));
        // addFooterView is called before setAdapter, which older Android versions require for list
        // footers.
        listView.addFooterView(tvOthers);
        listView.setAdapter(groupAdapter);
        // 请求网络
        netMembersManager = new NetMembersManager(this, this, getWebService());
        showingHelper = new DialogShowingHelper(this, 2);
        netMembersManager.setOnNotifyCallListener(this);
        // The local query only runs after the manager calls onNotifyCall, so the list is filled
        // once the refresh reports back.
        netMembersManager.callNetAction(false);
        showingHelper.eventStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // showingHelper is cleared so that a FindTask finishing after destroy sees null and stops
        // in onPostExecute.
        netMembersManager.release();
        showingHelper = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            // Besides the back button, only the footer row uses this listener, so this branch
            // returns the fixed id "Doctor_1" with the label 其他(借床).
            default: // 选择其他(借床)
                Intent data = new Intent();
                String [] res = new String[2];
                res[0] = "Doctor_1";
                res[1] = "其他(借床)";
                data.putExtra("data", res);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void onGroupdExpandable(int groupPosition) {
        LogUtil.i(TAG, "onGroupdExpandable: " + groupPosition);
        // Passing true to expandGroup animates the expansion.
        listView.expandGroup(groupPosition, true);
    }

    @Override
    public void onNotifyCall(String tag) {
        // Each notification starts a new FindTask, so every refresh reloads the local data.
        FindTask findTask = new FindTask();
        findTask.execute();
        showingHelper.eventEnd(1);
    }

    private class FindTask extends AsyncTask<Void, Void, Object[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The ids are re-read from preferences only when they are still null. The base
            // activity's progressDialog is shown only if it is not already showing.
            if(userId == null){
                userId = SharedPrefenceUtil.getString("userId", null);
            }
            if(departId == null){
                departId = SharedPrefenceUtil.getString("departId", "");
            }
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }

        /**
         * Returns a four-slot array in a fixed order: groups, group id to sorted member list,
         * admin map, unallotted doctors. onPostExecute unpacks it by index. Both maps are created
         * before the transaction, so after an exception they are non-null but may be partly
         * filled, while the two lists may be null.
         */
        @Override
        protected Object[] doInBackground(Void ... params) {
            List<GroupModel> gm = null;
            Map<String, List<DoctorModel>> gcm = null;
            Map<String, Boolean> adminMap = null;
            List<DoctorModel> dm = null;
            try {
                gcm = new HashMap<>();
                adminMap = new HashMap<>();
                ActiveAndroid.beginTransaction();
                // Only groups owned by the current department with type "DOCTOR" are loaded,
                // sorted by name.
                gm = new Select().from(GroupModel.class).where("owner = ? and type = ?",
                        departId, "DOCTOR").orderBy("name asc").execute();
                if(gm != null){
                    for(GroupModel g : gm){
                        String groupId = g.getGroupId();
                        // executeSingle keeps only one admin per group. adminMap is shared across
                        // groups, so a user flagged in any group stays flagged when later groups
                        // are sorted.
                        GroupMemberModel adminGm = new Select().from(GroupMemberModel.class)
                                .where("group_id = ? and admin = ?", groupId, 1)
                                .executeSingle();
                        if(adminGm != null){
                            adminMap.put(adminGm.getUserId(), true);
                        }
                        // Members come from a join with GroupMemberModel on user id, and rows of
                        // type 34 or 32 are excluded, the same exclusion used for the unallotted
                        // list below.
                        List<DoctorModel> list = new Select().from(DoctorModel.class).as("d").orderBy("_order asc").
                                join(GroupMemberModel.class).as("g").on("g.user_id = d.doctor_id")
                                .where("g.group_id = ? and " +
                                        "type not in(?, ?)", groupId, 34, 32)
                                .execute();
                        // Each group's list is sorted with DoctorComparator over adminMap as it
                        // stands after this group's admin was added, then stored under the group
                        // id.
                        Collections.sort(list, new DoctorComparator(adminMap));
                        gcm.put(groupId, list);
                    }
                }
                // The department's doctors with allotted = 0 form the separate list that becomes
                // the adapter's fourth argument.
                dm = new Select().from(DoctorModel.class)
                        .where("depart_id = ? and allotted = ? and type not in(?, ?)",
                                departId, 0, 34, 32)
                        .orderBy("_order asc, sort_order asc, name asc")
                        .execute();
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
                LogUtil.i(TAG, "ActiveAndroid.endTransaction");
            }
            return new Object[]{gm, gcm, adminMap, dm};
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            super.onPostExecute(objects);
            if(isFinishing() || showingHelper == null){
                return;
            }
            // The second event ends only when the activity is not finishing or destroyed.
            showingHelper.eventEnd(2);
            // These casts rely on the slot order set in doInBackground.
            List<GroupModel> gm = (List<GroupModel>) objects[0];
            Map<String, List<DoctorModel>> gcm = (Map) objects[1];
            Map<String, Boolean> adminMap = (Map) objects[2];
            List<DoctorModel> dm = (List<DoctorModel>) objects[3];
            groupAdapter.update(gm, gcm, adminMap, dm);
        }
    }
}
