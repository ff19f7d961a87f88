/*
 * Shows a list of patient groups passed in through the intent's "list" extra and lets the user
 * create, rename and delete them. Creating and deleting first call the web service and only change
 * the in-memory list and the local ActiveAndroid tables once the response message is "1". Renames
 * come back as an activity result from AllotGroupPatientActivity (request code 22) and are applied
 * to the list, then written to the database by DeleteTask off the main thread. The activity and
 * GroupAdapter start out holding the same List instance, so rows added or removed through the
 * adapter are reflected in the activity's field too.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.PublicResponseVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

/*
 * 添加分组、编辑分组
 */
public class PatientGroupEditActivity extends XkmBasicTemplateActivity implements View.OnClickListener, NormalEditDialog.OnEditCommitListener {
    private final static String TAG = PatientGroupEditActivity.class.getSimpleName();
    private List<GroupModel> list;
    private ListView listView;
    private GroupAdapter adapter;
    private NormalEditDialog editDialog;
    /**
     * Filled lazily from shared preferences on the first dialog commit, with an empty string when
     * no "userId" is stored.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        // A missing extra gives null, which is swapped for an empty list so the adapter starts
        // with zero rows and append works on the shared instance.
        list = getIntent().getParcelableArrayListExtra("list");
        if (list == null)
            list = new ArrayList<>();
        adapter = new GroupAdapter(list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title://返回
                onBackPressed();
                break;
            case R.id.tv_commit://提交
                Intent intent = new Intent(this, GroupPatientsActivity.class);
                // CLEAR_TOP closes every activity stacked above an existing GroupPatientsActivity,
                // this one included, instead of pushing a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_add://添加分组
                // The dialog is built and wired to this listener only once, then reused for every
                // later add.
                if (editDialog == null) {
                    editDialog = new NormalEditDialog(this);
                    editDialog.setOnEditCommitListener(this);
                }
                // onEditCommited only acts when the EditText's tag equals "new", the same string
                // passed here.
                editDialog.show("new");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 matches the request code used when a row's add button opens
        // AllotGroupPatientActivity; a missing "pos" extra yields -1, which update rejects through
        // its range check.
        if (resultCode == RESULT_OK && requestCode == 22) {
            int pos = data.getIntExtra("pos", -1);
            CharSequence name = data.getCharSequenceExtra("name");
            adapter.update(pos, name.toString());
        }
    }

    @Override
    public void onEditCommited(EditText v, CharSequence content) {
        // Any tag other than "new" falls through and nothing happens.
        String type = (String) v.getTag();
        if (userId == null)
            userId = SharedPrefenceUtil.getString("userId","");
        if (type.equals("new")) {
            GroupModel group = new GroupModel();
            group.setOwner(userId);
            group.setName(content.toString());
            group.setType(GroupModel.GroupType.PATIENT);
            // The group has no id until the server answers; only on a "1" response is the returned
            // id set, the row saved locally and appended, so a failed create leaves both the list
            // and the database untouched.
            Call<PublicResponseVo> call = getWebService().createGroup(group);
            requestNetwork(call, true, new NetResponseListener<PublicResponseVo>() {
                @Override
                public void onResponse(PublicResponseVo body) {
                    if ("1".equals(body.getResponseMsg())) {
                        group.setGroupId(body.getId());
                        group.save();
                        adapter.append(group);
                    }
                }
            });
        }
    }

    //在数据库中删除分组及其成员，或保存分组的新名称
    private class DeleteTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // params holds the action, the group id and, for a rename, the new name as params[2].
            try {
                String action = params[0];
                String groupId = params[1];
                // Any exception skips setTransactionSuccessful, so endTransaction in the finally
                // block rolls back every change made so far.
                ActiveAndroid.beginTransaction();
                // executeSingle takes one matching row; if none exists, model is null and the next
                // call throws, which is caught and rolled back.
                GroupModel model = new Select().from(GroupModel.class).where("group_id = ?", groupId).executeSingle();
                // "delete" removes the group and every member row sharing its group_id; any other
                // action is treated as a rename.
                if (action.equals("delete")) {
                    model.delete();
                    List<GroupMemberModel> groupMemberModels = new Select().from(GroupMemberModel.class).where("group_id = ?", groupId).execute();
                    if (groupMemberModels != null) {
                        for (GroupMemberModel g : groupMemberModels)
                            g.delete();
                    }
                } else {
                    model.setName(params[2]);
                    model.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return null;
        }
    }

    private class GroupAdapter extends BaseAdapter {
        private List<GroupModel> list;

        public GroupAdapter(List<GroupModel> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift when a row above is removed.
            return position;
        }

        /**
         * Adds in memory and refreshes the view; persistence is handled by the caller.
         */
        public void append(GroupModel item) {
            if (list == null)
                list = new ArrayList<>();
            list.add(item);
            notifyDataSetChanged();
        }

        /**
         * Example: position 2 with a new name "A" on a three-row list renames row 2 in memory,
         * refreshes, then persists asynchronously; -1, 3, an empty name or the current name are
         * all ignored.
         */
        public void update(int position, String name) {
            if (position >= 0 && position < list.size()) {
                GroupModel item = list.get(position);
                if (!TextUtils.isEmpty(name) && !name.equals(item.getName())) {
                    item.setName(name);
                    notifyDataSetChanged();
                    DeleteTask task = new DeleteTask();
                    task.execute("save", item.getGroupId(), item.getName());
                }
            }
        }

        public void remove(int position) {
            if (list == null || list.isEmpty())
                return;
            // Out-of-range positions are not checked here; callers pass an index found with
            // indexOf.
            GroupModel item = list.remove(position);
            notifyDataSetChanged();
            DeleteTask task = new DeleteTask();
            task.execute("delete", item.getGroupId());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag instead of searching the view
            // tree again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_group_edit, parent, false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GroupModel item = (GroupModel) getItem(position);
            holder.tvName.setText(item.getName());
            //删除分组事件 webservice调用deleteGroup接口
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i(TAG,item.getGroupId());
                    // Tapping the name starts deletion of this group on the server; nothing local
                    // changes until the response arrives.
                    Call<BaseVo> call = getWebService().deleteGroup(item.getGroupId());
                    requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                        @Override
                        public void onResponse(BaseVo body) {
                            if ("1".equals(body.getResponseMsg())) {
                                // The row is located by identity at response time, not by the
                                // captured position, because the list may have shifted while the
                                // request was pending; -1 means it is already gone.
                                int index = GroupAdapter.this.list.indexOf(item);
                                if (index >= 0)
                                    GroupAdapter.this.remove(index);
                                ToastUtils.toast(PatientGroupEditActivity.this,"删除组成功...");
                            } else {
                                ToastUtils.toast(PatientGroupEditActivity.this,"操作失败...");
                            }
                        }
                    });
                }
            });

            holder.tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads whatever item sits at the captured position when the button is
                    // pressed, which can differ from the item bound when the row was drawn.
                    GroupModel item = (GroupModel) adapter.getItem(position);
                    Intent intent = new Intent(PatientGroupEditActivity.this, AllotGroupPatientActivity.class);
                    intent.putExtra("data", item);
                    // The row position goes along so the returned result can name which row to
                    // rename.
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 22);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            TextView tvAdd;
        }
    }

}
