/*
 * Shows a department's members of one category in a ListView. The "type" intent extra sets the
 * title and is handed to DBTask. DBTask queries DoctorModel rows through ActiveAndroid off the
 * main thread, filtered by type values and the department id from shared preferences. On
 * completion it installs a MembersAdapter with an icon click listener. onDestroy nulls listView,
 * and onPostExecute checks for that so a late result does nothing.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ItemClickListenerImpl;
import com.zensara.xkm.adapter.MembersAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.List;

public class GroupDoctorActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_doctor);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        // A missing extra defaults to 33, which keeps the title from the layout; 34 and -1 swap in
        // other titles, and the value is passed on to the query.
        int type = getIntent().getIntExtra("type", 33);
        if (type == 34) {
            textView.setText(R.string.group_nurse);
        } else if (type == -1) {
            textView.setText(R.string.not_login);
        }
        DBTask task = new DBTask();
        task.execute(type);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                // 返回
                onBackPressed();
                break;
            case R.id.iv_add:
                // 添加
                intent.setClass(GroupDoctorActivity.this, AddmemberActivity.class);
                intent.putExtra("from", GroupDoctorActivity.class.getName());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is dropped and the field nulled, so a query that finishes after destruction
        // finds listView null and stops.
        listView.setAdapter(null);
        listView = null;
    }


    private class DBTask extends AsyncTask<Integer, Void, List<DoctorModel>> {

        @Override
        protected List<DoctorModel> doInBackground(Integer... params) {
            List<DoctorModel> doctors = null;
            int type = params[0];
            // The department id comes from shared preferences, with an empty string if absent, and
            // limits every query branch to that department.
            String departId = SharedPrefenceUtil.getString("departId","");
            ActiveAndroid.beginTransaction();
            try {
                // The type picks a set of stored type values: 33 reads types 33, 31 and 30; 34
                // reads 34 and 32; any other value, including -1, reads type 0. All branches sort
                // by _order, then sort_order.
                if (type == 33) {
                    doctors = new Select().from(DoctorModel.class)
                            .where("type in(?, ?, ?) and depart_id = ?", type, 31, 30 , departId)
                            .orderBy("_order asc, sort_order asc").execute();
                } else if (type == 34) {
                    doctors = new Select().from(DoctorModel.class)
                            .where("type in(?, ?) and depart_id = ?", type, 32 , departId)
                            .orderBy("_order asc, sort_order asc").execute();
                } else {
                    doctors = new Select().from(DoctorModel.class)
                            .where("type = 0 and depart_id = ?", departId)
                            .orderBy("_order asc, sort_order asc").execute();
                }
                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
            return doctors;
        }

        @Override
        protected void onPostExecute(List<DoctorModel> doctorModels) {
            super.onPostExecute(doctorModels);
            // Skips the update once the activity is finishing or destroyed.
            if(isFinishing() || listView == null) return;
            // A null or empty result leaves the list without an adapter.
            if (doctorModels != null && !doctorModels.isEmpty()) {
                MembersAdapter adapter = new MembersAdapter(GroupDoctorActivity.this, doctorModels);
                adapter.setOnIconClickListener(new ItemClickListenerImpl(GroupDoctorActivity.this));
                listView.setAdapter(adapter);
            }
        }
    }
}
