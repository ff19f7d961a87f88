/*
 * Lets the user tick several doctors from the local database and hands the picks back to the
 * caller. onCreate reads the intent extras and starts DBTask, whose background query is chosen by
 * the "flag" extra. Its onPostExecute installs an AllotDoctorAdapter, re-checks rows whose doctor
 * id appears in the incoming "items" extra and shows the count on the commit button. Pressing
 * commit turns each checked row into a SelectItem and returns them with RESULT_OK, together with
 * an "all" flag, the "data" extra as "tag" and the caller's "pos".
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.AllotDoctorAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.entity.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群组成员界面
 */
public class ChatMemberSelectActivity extends XkmBasicTemplateActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private static final String TAG = ChatMemberSelectActivity.class.getSimpleName();
    private ListView listView;
    /**
     * Stays null until DBTask finishes, which is why onClick tests it before comparing counts.
     */
    private AllotDoctorAdapter adapter;
    private TextView tvCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allot_group);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle.setText("选择群成员");
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        tvCommit.setText("确定");
        listView = (ListView) findViewById(R.id.lv_list);
        // Multiple choice mode makes the ListView itself hold the checked state, which onClick,
        // onItemClick and onPostExecute read or set; this class keeps no separate selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        // An empty ColorDrawable is passed so rows are drawn without a visible divider line.
        listView.setDivider(new ColorDrawable());

        String groupId = getIntent().getStringExtra("data");
        int flag = getIntent().getIntExtra("flag", 0);
        String departId = getIntent().getStringExtra("departId");
        DBTask dbTask = new DBTask();
        // With flag -1 the "data" extra still goes in as the third parameter, but doInBackground
        // reads it as a category string ("xkm_doctors" or anything else) rather than a group id.
        // Every other flag value, including the default 0, queries by group.
        if(flag == -1){
            dbTask.execute("flag", departId, groupId);
        } else{
            dbTask.execute("group", departId, groupId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // Positions that were checked and later unchecked can remain with a false value,
                // so only entries whose valueAt is true become results.
                SparseBooleanArray sp = listView.getCheckedItemPositions();
                ArrayList<SelectItem> items = new ArrayList<>();
                if(sp != null){
                    String groupId = getIntent().getStringExtra("data");
                    for (int i = 0; i < sp.size(); i++) {
                        if(sp.valueAt(i)){
                            int pos = sp.keyAt(i);
                            DoctorModel dm = (DoctorModel) adapter.getItem(pos);
                            SelectItem item = new SelectItem();
                            item.setIcon(dm.getIcon());
                            item.setName(dm.getName());
                            // The item id is the doctor id, which onPostExecute matches when these
                            // items come back in the "items" extra, so an earlier selection is
                            // restored on the next visit.
                            item.setItemId(dm.getDoctorId());
                            item.setType(dm.getType());
                            item.setTag(dm.getImid());
                            item.setFlag(3);
                            item.setOwner(groupId);
                            items.add(item);
                        }
                    }
                }

                Intent data = new Intent();
                data.putExtra("items", items);
                // True only when every row is checked, e.g. 5 of 5 checked gives true and 4 of 5
                // gives false. It is false while the adapter does not exist yet.
                data.putExtra("all", adapter != null && listView.getCheckedItemCount() == adapter.getCount());
                String groupId = getIntent().getStringExtra("data");
                int pos = getIntent().getIntExtra("pos", -1);
                data.putExtra("tag", groupId);
                data.putExtra("pos", pos);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has already toggled the row when this runs, so the count includes this
        // click; checking a third row shows 确定(3).
        tvCommit.setText("确定(" + listView.getCheckedItemCount() + ")");
    }

    private class DBTask extends AsyncTask<String, Void, List<DoctorModel>>{

        /**
         * The query runs inside an ActiveAndroid transaction. setTransactionSuccessful is reached
         * only if nothing throws, and endTransaction runs in finally either way. After an
         * exception the stack trace is printed and null is returned.
         */
        @Override
        protected List<DoctorModel> doInBackground(String... params) {
            List<DoctorModel> list = null;
            String action = params[0];
            String departId = params[1];
            try {
                ActiveAndroid.beginTransaction();
                if(action.equals("group")){
                    String groupID = params[2];
                    // The "xkm_no_group" id selects the department's doctors with allotted = 0
                    // instead of joining the member table.
                    if("xkm_no_group".equals(groupID)){
                        list = new Select().from(DoctorModel.class).where("depart_id = ? and allotted = 0", departId)
                                .orderBy("_order asc, sort_order asc, name asc").execute();
                    } else{
                        // Any other group id joins doctors with GroupMemberModel on user id, so
                        // only members of that group are kept.
                        list = new Select().from(DoctorModel.class).as("d")
                                .orderBy("_order asc, sort_order asc, name asc")
                                .join(GroupMemberModel.class).as("g").on("g.user_id = d.doctor_id")
                                .where("g.group_id = ?", groupID)
                                .execute();
                    }
                } else{
                    String flag = params[2];
                    // Both branches filter by department. "xkm_doctors" selects the three type
                    // values 31, 33 and 30, and any other string selects 32 and 34.
                    if("xkm_doctors".equals(flag)){
                        list = new Select().from(DoctorModel.class)
                                .where("type in(?, ?, ?) and depart_id = ?",
                                Integer.valueOf(31),
                                Integer.valueOf(33), Integer.valueOf(30), departId)
                                .orderBy("_order asc, sort_order asc, name asc")
                                .execute();
                    } else{
                        list = new Select().from(DoctorModel.class)
                                .where("type in(?, ?) and depart_id = ?",
                                Integer.valueOf(32), Integer.valueOf(34), departId)
                                .orderBy("_order asc, sort_order asc, name asc")
                                .execute();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<DoctorModel> doctorModels) {
            super.onPostExecute(doctorModels);
            // The task can complete after the user has left, so binding is skipped once the
            // activity is finishing.
            if(isFinishing()) {
                return;
            }
            // The adapter is built even when the query returned null; only the re-check step below
            // is skipped in that case.
            adapter = new AllotDoctorAdapter(ChatMemberSelectActivity.this, doctorModels);
            ArrayList<String> origintags = getIntent().getStringArrayListExtra("tags");
            adapter.setOriginTags(origintags);
            listView.setAdapter(adapter);
            // 之前选中过的条目重新选中
            ArrayList<SelectItem> selectedItems = getIntent().getParcelableArrayListExtra("items");
            if(doctorModels == null || selectedItems == null){
                return;
            }
            // Every loaded doctor is compared against the incoming items, and the break stops at
            // the first match for that row.
            for (int i = 0; i < doctorModels.size(); i++) {
                DoctorModel doctorModel = doctorModels.get(i);
                String flag = doctorModel.getDoctorId();
                for (SelectItem item : selectedItems) {
                    if(flag.equals(item.getItemId())){
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
            // setItemChecked does not trigger onItemClick, so the count on the button is refreshed
            // here.
            tvCommit.setText("确定(" + listView.getCheckedItemCount() + ")");
        }
    }
}
