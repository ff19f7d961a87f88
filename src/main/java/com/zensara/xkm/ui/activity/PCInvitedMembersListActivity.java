/*
 * Lists the members that were invited. initData reads a serialized list of MsgUserVo from the
 * intent extra "data" and copies each entry's id, name, icon, phone and type into a SureVo display
 * item. initViews then titles the page by whether a "from" extra was given and hands those items
 * to DepartNoticeJoinersAdapter. initData must run first, because initViews reads both from and
 * showData.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DepartNoticeJoinersAdapter;
import com.zensara.xkm.adapter.ItemClickListenerImpl;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.SureVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 被邀请成员信息列表页面
 */
public class PCInvitedMembersListActivity extends XkmBasicTemplateActivity2 {

    private static final String TAG = PCInvitedMembersListActivity.class.getSimpleName();

    private XkmRefreshListView listView;
    private LinearLayout emptyView;
    private DepartNoticeJoinersAdapter mAdapter;

    private List<SureVo> showData;
    private List<MsgUserVo> sourceData;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.notify_patient_choose_patients);
        initData();
        initViews();
    }

    private void initViews() {
        // A non-blank "from" extra titles the page for colleagues, and a missing or blank one
        // titles it for patients.
        if (from != null && !from.trim().equals("")) {
            setNavBarTitle("接收同事");
        } else {
            setNavBarTitle("接收患者");
        }
        mAdapter = new DepartNoticeJoinersAdapter(this);
        mAdapter.setOnItemClickListener(new ItemClickListenerImpl(this));
        listView = (XkmRefreshListView) findViewById(R.id.lv_list);
        listView.setOpertType(3);
        listView.setAdapter(mAdapter);

        emptyView = (LinearLayout) findViewById(R.id.list_empty_view);
        // The empty view appears whenever the adapter holds no rows, for example when the "data"
        // list is empty.
        listView.setEmptyView(emptyView);
        //设置数据
        mAdapter.update(showData);
    }

    private void initData() {
        //被受邀人的集合
        sourceData = (List<MsgUserVo>) getIntent().getSerializableExtra("data");
        from = getIntent().getStringExtra("from");
        //把数据转换成展示数据
        showData = new ArrayList<>();
        // The "data" extra must be present, since a null list makes this loop throw; the list
        // order is kept in showData.
        for (MsgUserVo fromVo : sourceData) {
            SureVo sureVo = new SureVo();
            sureVo.setId(fromVo.id);
            sureVo.setName(fromVo.name);
            sureVo.setIcon(fromVo.icon);
            sureVo.setPhone(fromVo.phone);
            sureVo.setType(fromVo.type);
            showData.add(sureVo);
        }


    }
}
