/*
 * Lists the departments linked to the user's department, fetched from the web service, and lets
 * the user open one or start an invitation. When a department id is stored, onCreate enqueues
 * getHospitalFriendDeparts; a successful reply fills MyAdapter and hides the hint view. Tapping a
 * row opens DeptGroupMembersActivity with FLAG_ACTIVITY_FORWARD_RESULT. The commit button opens a
 * NoteDialog whose onCommit starts InviteDepartmentActivity and closes this screen.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensara.xkm.R;
import com.zensara.xkm.ui.dialogs.NoteDialog;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.DepartVo;
import com.zensara.xkm.vo.FriendDepartVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 选择机构对应的科室
 */
public class ChooseFriendDeptActivity extends XkmBasicTemplateActivity implements View.OnClickListener, NoteDialog.OnCommitListener {

    private ListView listView;
    private MyAdapter adapter;
    private NoteDialog noteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_friend_dept);
        // The title view acts as the back button on this screen.
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        final View hint = findViewById(R.id.tv_hint);
        listView = (ListView) findViewById(R.id.lv_list);
        String departId = SharedPrefenceUtil.getString("departId", "");
        // Without a stored department id, only a toast is shown, and neither the request nor the
        // item click listener is set up.
        if(TextUtils.isEmpty(departId)){
            ToastUtils.toast(this, R.string.hint_user_no_department);
        } else{
            Call<FriendDepartVo> call = getWebService().getHospitalFriendDeparts(departId);
            call.enqueue(new Callback<FriendDepartVo>() {
                @Override
                public void onResponse(Response<FriendDepartVo> response, Retrofit retrofit) {
                    FriendDepartVo data = response.body();
                    // A reply counts as successful only when the HTTP code is 200 and responseMsg
                    // is "1". A missing or empty department list leaves the hint visible and sets
                    // no adapter.
                    if(response.code() == 200 && "1".equals(data.getResponseMsg())){
                        List<DepartVo> list = data.getDeparts();
                        if(list == null || list.isEmpty()){
                            return;
                        }
                        hint.setVisibility(View.GONE);
                        adapter = new MyAdapter(list);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(ChooseFriendDeptActivity.this, "加载科室列表失败，请检查网络", Toast.LENGTH_SHORT).show();
                }
            });
            // The list has no rows until a successful reply sets adapter, so taps only reach this
            // listener once adapter exists.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DepartVo dv = (DepartVo) adapter.getItem(position);
                    Intent i = new Intent(ChooseFriendDeptActivity.this, DeptGroupMembersActivity.class);
                    i.putExtra("type", 1);
                    i.putExtra("data", dv.getId());
                    // FORWARD_RESULT passes whatever DeptGroupMembersActivity sets as its result
                    // to the activity that started this one. This screen itself stays open
                    // underneath.
                    i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(i);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // The dialog is created on the first press and reused on later presses.
                if(noteDialog == null){
                    noteDialog = new NoteDialog();
                    noteDialog.setCancelable(true);
                    noteDialog.setOnCommitListener(this);
                }
                noteDialog.show(getSupportFragmentManager(), "note");
                break;
        }
    }

    @Override
    public void onCommit(String tag, String content) {
        // The tag and content from the dialog are not used; InviteDepartmentActivity is started
        // without extras.
        Intent i = new Intent(ChooseFriendDeptActivity.this, InviteDepartmentActivity.class);
        startActivity(i);
        finish();
    }

    private class MyAdapter extends BaseAdapter {

        private List<DepartVo> list;

        public MyAdapter(List<DepartVo> list){
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. The root of the item_plan_item layout must be
            // a TextView for both casts to work.
            TextView tv;
            if(convertView == null){
                tv = (TextView) getLayoutInflater().inflate(R.layout.item_plan_item, parent, false);
                convertView = tv;
            } else{
                tv = (TextView) convertView;
            }
            tv.setText(list.get(position).getName());
            return convertView;
        }
    }
}
