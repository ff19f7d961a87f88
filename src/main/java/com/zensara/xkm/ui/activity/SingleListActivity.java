/*
 * Lists departments on a single screen in one of two modes, chosen by the "type" extra. In mode 0
 * it shows the departments passed in the "data" extra. Picking one sends an IM login broadcast and
 * restarts the main screen in a fresh task. In mode 1 it shows the user's cached departments. A
 * tap opens ChooseListActivity for a result, and that result updates the adapter row at the
 * returned position.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DeptsLoginAdapter;
import com.zensara.xkm.adapter.SuperiorChooseAdapter;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.DepartVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆后选取科室 - 编辑直属上级
 */
public class SingleListActivity extends XkmBasicTemplateActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_content);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);

        // A missing "type" gives mode 0; any value other than 0 or 1 leaves the list without an
        // adapter.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {// 选择要登录的科室
            tvTitle.setText("选择要登录的科室");
            // An empty ColorDrawable is transparent, so it hides both the dividers and the
            // selection highlight.
            listView.setDivider(new ColorDrawable());
            listView.setSelector(new ColorDrawable());
            ArrayList<DepartVo> departs = getIntent().getParcelableArrayListExtra("data");

            DeptsLoginAdapter loginAdapter = new DeptsLoginAdapter(this, departs);
            listView.setAdapter(loginAdapter);
        } else if (type == 1) {// 编辑直属上级
            tvTitle.setText("编辑直属上级");
            listView.setDivider(new ColorDrawable());
            listView.setSelector(new ColorDrawable());
            SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(this);
            // The cache lookup is keyed by the stored user id, which is null if none was saved.
            String userId = SharedPrefenceUtil.getString("userId", null);
            List<DepartVo> departs = cacheManager.getUserDepartments(userId);

            SuperiorChooseAdapter chooseAdapter = new SuperiorChooseAdapter(this, departs);
            listView.setAdapter(chooseAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the mode from the intent again, so clicks follow the same branch that built the
        // adapter.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {// 选择登录科室
            DeptsLoginAdapter loginAdapter = (DeptsLoginAdapter) listView.getAdapter();
            DepartVo item = loginAdapter.getListItem(position);
            // putValues runs before the broadcast and the main-screen start.
            item.putValues();
            // 发送广播, 通知登录IM
            Intent imIntent = new Intent("xkm.openIM.login");
            sendBroadcast(imIntent);

            Intent intent = new Intent(this, XkmMainActivity.class);
            // NEW_TASK with CLEAR_TASK drops the current back stack, so Back from the main screen
            // can't return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            finish();
        } else if (type == 1) {// 选择直属上级
            Intent intent = new Intent(this, ChooseListActivity.class);
            // The tapped position travels to ChooseListActivity and comes back as "pos" to say
            // which row to update.
            intent.putExtra("pos", position);
            intent.putExtra("call", true);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            // Only the request code 1 started in mode 1 is handled, and only with RESULT_OK.
            if (requestCode == 1) {
                String[] result = data.getStringArrayExtra("data");
                int pos = data.getIntExtra("pos", -1);
                ListAdapter adapter = listView.getAdapter();
                // The instanceof check keeps mode 0's adapter from being handled as a superior
                // list.
                if (adapter instanceof SuperiorChooseAdapter) {// 更新adapter
                    SuperiorChooseAdapter chooseAdapter = (SuperiorChooseAdapter) adapter;
                    chooseAdapter.updateList(pos, result[0]);
                }
            }
        }
    }
}
