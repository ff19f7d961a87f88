/*
 * Shows the current user's patient groups as an expandable list, each group opening onto its
 * patients. With the network up, getNetDatas asks the server for group changes since a stored
 * timeline and passes the reply to FindTask. FindTask saves the groups and members in one
 * transaction, advances the timeline, then reads all of the user's groups back from the local
 * database with their patients. Offline, or on restart, FindTask only reads. The progress dialog
 * shown by getNetDatas is dismissed when FindTask posts its result or the request fails.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientGroupAdapter;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.GroupResponseVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description: 患者分组页面
 */
public class GroupPatientsActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = GroupPatientsActivity.class.getSimpleName();

    /**
     * Filled only by FindTask.onPostExecute; its current group list is what the group editor
     * receives.
     */
    private PatientGroupAdapter patientGroupAdapter;
    /**
     * Owner id for the local group query, read lazily from shared preferences the first time it is
     * needed.
     */
    private String userId;
    /**
     * Shown only when the local read yields no groups, hidden otherwise.
     */
    private View viewHint;

    private ExpandableListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_patients);

        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_group).setOnClickListener(this);
        viewHint = findViewById(R.id.tv_hint);

        EditText etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);

        listView = (ExpandableListView) findViewById(R.id.lv_list);
        patientGroupAdapter = new PatientGroupAdapter(this);
        listView.setAdapter(patientGroupAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                MyPatientModel p = (MyPatientModel) patientGroupAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(GroupPatientsActivity.this, PatientInfoActivity.class);

                // The database patient becomes the PatientInfo the detail page expects through a
                // round trip through JSON, not a cast.
                String json = JSONUtil.toJson(p);
                PatientInfo patientInfo = JSONUtil.fromJson(json, PatientInfo.class);
                intent.putExtra("data", patientInfo);
                intent.putExtra("type", 0);
                GroupPatientsActivity.this.startActivity(intent);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        getNetDatas();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the group editor, reloads groups from the
        // database only, with no network request and no progress dialog.
        FindTask task = new FindTask();
        task.execute("get_");
    }

    /**
     * 从网络中获取数据
     */
    private void getNetDatas() {
        // A null default here leaves userId null when nothing is stored; FindTask.onPreExecute
        // then substitutes an empty string before any query runs.
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (CommonUtil.checkNetEnable(this)) {
            final TimelineManager timelineManager = TimelineManager.getInstance(this);
            // The stored PATIENT_GROUP timeline is sent with the request and is advanced only
            // after a successful reply has been saved (FindTask).
            long timeline = timelineManager.get(TimelineManager.LineType.PATIENT_GROUP);
            Call<GroupResponseVo> call = getWebService().getGroupByTime(userId, GroupModel.GroupType.PATIENT, timeline);
            call.enqueue(new Callback<GroupResponseVo>() {
                @Override
                public void onResponse(Response<GroupResponseVo> response, Retrofit retrofitInstance) {
                    LogUtil.i(TAG, response.code() + "code , message: " + response.message());
                    GroupResponseVo group = response.body();
                    LogUtil.i(TAG, JSONUtil.toJson(group));
                    List<GroupModel> groups = null;
                    Long time = null;
                    // A reply counts only with HTTP 200 and a response message of "1"; otherwise
                    // groups and time stay null, and FindTask just reloads the local data and
                    // keeps the stored timeline.
                    if (response.code() == 200 && "1".equals(group.getResponseMsg())) {
                        groups = group.getGroups();
                        // 更新时间戳 (FindTask does it once the groups are saved)
                        time = group.getTime();
                    }

                    // Saving and reading happen in FindTask's background step, not in this
                    // callback.
                    FindTask task = new FindTask();
                    task.execute("save_", groups, time);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtil.i(TAG, throwable.getLocalizedMessage());
                    // After a failure nothing is read from the database, so the list keeps
                    // whatever it showed before.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast(GroupPatientsActivity.this, "网络异常, 请稍候...");
                }
            });
        } else {
            FindTask task = new FindTask();
            task.execute("get_");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                onBackPressed();
                break;

            case R.id.tv_group:
                // 进入患者分组编辑页面
                Intent intent = new Intent(this, PatientGroupEditActivity.class);
                // The editor gets the adapter's current groups as a parcelable list; onRestart
                // reloads them from the database when this screen returns.
                intent.putParcelableArrayListExtra("list", patientGroupAdapter.getGroupModels());
                startActivity(intent);
                break;

            default:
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

    /**
     * 更新UI数据
     */
    private class FindTask extends AsyncTask<Object, Void, Object[]> {

        /**
         * Runs before doInBackground, so userId is set before the background query uses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (userId == null) {
                userId = SharedPrefenceUtil.getString("userId", "");
            }
        }

        @Override
        protected Object[] doInBackground(Object... params) {
            // params[0] is the mode: "save_" carries the fetched list, possibly null, in
            // params[1] and the reply time, or null, in params[2]; any other value only reads.
            if (params[0].equals("save_")) {
                @SuppressWarnings("unchecked")
                List<GroupModel> groups = (List<GroupModel>) params[1];
                // A null or empty list saves nothing, but a non-null time in params[2] is still
                // stored below.
                if (groups != null && !groups.isEmpty()) {
                    // 保存数据
                    try {
                        // Each member is stamped with its group's id before saving, and that id is
                        // the key the read below joins on. If any save throws, endTransaction runs
                        // without setTransactionSuccessful, so the whole batch rolls back. The
                        // exception then leaves doInBackground before the timeline is stored.
                        ActiveAndroid.beginTransaction();
                        // 保存组和成员之间的关系
                        for (GroupModel g : groups) {
                            // 保存成员
                            List<GroupMemberModel> list = g.getMembers();
                            for (GroupMemberModel m : list) {
                                m.setGroupId(g.getGroupId());
                                m.save();
                            }
                            // 保存组
                            g.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                }
                // A null time, from a rejected reply, keeps the stored timeline.
                if (params[2] != null) {
                    TimelineManager.getInstance(GroupPatientsActivity.this)
                            .put((Long) params[2], TimelineManager.LineType.PATIENT_GROUP);
                }
            }

            List<GroupModel> groupModels = null;
            Map<String, List<MyPatientModel>> map = null;

            LogUtil.i(TAG, "ActiveAndroid.beginTransaction");
            // Both reads share one transaction. An exception is only printed, so groupModels may
            // be null or the map may lack later groups, and both are still returned.
            ActiveAndroid.beginTransaction();
            try {
                // 读取数据
                groupModels = new Select().from(GroupModel.class).where("owner = ?", userId).orderBy("name asc")
                        .execute();
                map = new HashMap<>();
                for (GroupModel groupModel : groupModels) {
                    String groupId = groupModel.getGroupId();
                    // Patients are joined to member rows where member user id equals patient id,
                    // filtered to this group and ordered by sort_order. A patient who belongs to
                    // two groups is listed under both.
                    List<MyPatientModel> list = new Select().from(MyPatientModel.class).as("d")
                            .orderBy("sort_order asc")
                            .join(GroupMemberModel.class).as("g").on("g.user_id = d.patient_id")
                            .where("g.group_id = ?", groupId)
                            .execute();
                    map.put(groupId, list);
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
                LogUtil.i(TAG, "ActiveAndroid.endTransaction");
            }

            // Index 0 holds the group list and index 1 the map; onPostExecute casts them back in
            // that order.
            return new Object[]{groupModels, map};
        }

        @Override
        protected void onPostExecute(Object[] object) {
            super.onPostExecute(object);
            List<GroupModel> groupModels = (List<GroupModel>) object[0];
            Map<String, List<MyPatientModel>> map = (Map<String, List<MyPatientModel>>) object[1];
            if (groupModels == null || groupModels.isEmpty()) {
                viewHint.setVisibility(View.VISIBLE);
            } else {
                viewHint.setVisibility(View.GONE);
            }
            patientGroupAdapter.update(groupModels, map);
            // A reload from onRestart shows no dialog, so isShowing guards the dismiss.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

}
