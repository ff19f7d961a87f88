/*
 * Lets the user pick one colleague from their own department and hands the choice back to the
 * calling screen. A CursorLoader reads the local doctor table, and onLoadFinished copies each row
 * into a DoctorModel for the single-choice list. Meanwhile a network fetch runs through the
 * members manager; its notify callback stops the refresh animation, and pull-to-refresh runs the
 * same fetch again. On commit, the "call" extra decides whether the choice is first sent to the
 * server as the user's superior or returned directly. Both paths return the name and id plus the
 * caller's "pos" extra.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activeandroid.content.ContentProvider;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ChooseDoctorAdapter;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.entity.SuperiorEntity;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.helper.DialogShowingHelper;

public class ChooseListActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
                                                                            LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private ChooseDoctorAdapter chooseAdapter;
    private NetMembersManager membersManager;
    private MaterialRefreshLayout refreshLayout;
    private DialogShowingHelper showingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh only re-runs the network fetch; the list itself is filled only
                // in onLoadFinished.
                membersManager.callNetAction(false);
            }
        });

        listView.setDivider(new ColorDrawable());
        // Single choice mode lets onClick read the selection with getCheckedItemPosition, where -1
        // means nothing is picked.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        chooseAdapter = new ChooseDoctorAdapter(this);
        listView.setAdapter(chooseAdapter);
        // The empty listener leaves checking a row to the ListView's own choice mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Loader id 19 is served by onCreateLoader below, and its finish ends event 1 of the
        // dialog helper.
        getSupportLoaderManager().initLoader(19, null, this);

        membersManager = new NetMembersManager(this, this, getWebService());
        membersManager.setOnNotifyCallListener(new OnNotifyCallListener() {
            @Override
            public void onNotifyCall(String tag) {
                // Network completion ends event 2 and also stops a pull-to-refresh animation if
                // one is running.
                showingHelper.eventEnd(2);
                refreshLayout.finishRefresh();
            }

        });
        membersManager.callNetAction(false);

        // the dialog waits for two events: the local loader and the network refresh
        showingHelper = new DialogShowingHelper(this, 2);
        showingHelper.eventStart();
    }

    /**
     * Sends the picked colleague's id as the current user's superior ("upper"), together with the
     * stored user and department ids. Only a response message of "1" counts as success; it returns
     * {name, superior id} and the caller's "pos", then closes the screen. Any other message shows
     * a failure toast and leaves the screen open.
     */
    private void callNetSuperior(final String superior, final String name) {
        SuperiorEntity superiorEntity = new SuperiorEntity();
        String userId = SharedPrefenceUtil.getString("userId", null);
        String departId = SharedPrefenceUtil.getString("departId", null);
        // Without a stored department id no request is made and only a hint toast is shown; userId
        // is not checked here.
        if (!TextUtils.isEmpty(departId)) {
            superiorEntity.setId(userId);
            superiorEntity.setDepartId(departId);
            superiorEntity.setUpper(superior);

            Call<BaseVo> call = getWebService().updateSuperior(superiorEntity);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    if ("1".equals(body.getResponseMsg())) {
                        ToastUtils.toast(ChooseListActivity.this, "更新成功...");
                        Intent data = new Intent();
                        // This uses the same order as the direct branch in onClick, name first and
                        // then doctor id, so callers read both paths alike.
                        String[] datas = { name, superior };
                        data.putExtra("data", datas);
                        int pos = getIntent().getIntExtra("pos", -1);
                        data.putExtra("pos", pos);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        ToastUtils.toast(ChooseListActivity.this, "更新失败...");
                    }
                }
            });
        } else {
            ToastUtils.toast(this, R.string.hint_user_no_department);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // The checked position is read at commit time, so clicks need no tracking. For
                // example, a checked third row gives 2, which indexes the adapter item.
                int position = listView.getCheckedItemPosition();
                if (position >= 0) {
                    DoctorModel item = (DoctorModel) chooseAdapter.getItem(position);
                    // "call" defaults to false, so callers that don't set it get the selection
                    // back without any server request.
                    boolean call = getIntent().getBooleanExtra("call", false);
                    if (call) {
                        callNetSuperior(item.getDoctorId(), item.getName());
                    } else {
                        Intent data = new Intent();
                        String[] datas = { item.getName(), item.getDoctorId() };
                        data.putExtra("data", datas);
                        // "pos" is echoed back unchanged (-1 if absent), letting the caller match
                        // the result to the row that opened this screen.
                        int pos = getIntent().getIntExtra("pos", -1);
                        data.putExtra("pos", pos);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else {
                    ToastUtils.toast(this, "请选择一个同事...");
                }
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // departId defaults to "", so an unset department matches only rows whose depart_id is
        // empty.
        String departId = SharedPrefenceUtil.getString("departId", "");
        String userId = SharedPrefenceUtil.getString("userId", null);
        Uri uri;
        try {
            // If building the provider URI throws NullPointerException, the stack trace is printed
            // and Uri.EMPTY is used instead.
            uri = ContentProvider.createUri(DoctorModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }

        String[] selectionArgs = { departId, userId };
        String[] ss = new String[] {
            "name", "doctor_id", "icon",
            "type", "phone", "logon",
            "im_id", "_id",
        };
        // The query keeps colleagues in the user's department but leaves out the user (doctor_id
        // <> userId). Rows are ordered by _order, then sort_order, then name, and a null
        // projection returns all columns.
        return new CursorLoader(this, uri, null, "depart_id = ? and "
                + "doctor_id <> ?", selectionArgs, "_order asc, "
                + "sort_order asc, " + "name asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            List<DoctorModel> list = new ArrayList<>(data.getCount());
            // Rewinding first matters because the same cursor can be delivered again after it was
            // read once; otherwise moveToNext would return false at once and the list would come
            // out empty.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                DoctorModel doctorModel = new DoctorModel();
                doctorModel.setName(data.getString(data.getColumnIndex("name")));
                doctorModel.setDoctorId(data.getString(data.getColumnIndex("doctor_id")));
                doctorModel.setIcon(data.getString(data.getColumnIndex("icon")));
                doctorModel.setType(data.getInt(data.getColumnIndex("type")));
                doctorModel.setPhone(data.getString(data.getColumnIndex("phone")));
                // logon is stored as an integer, and only 1 maps to true.
                doctorModel.setLogon(data.getInt(data.getColumnIndex("logon")) == 1);
                doctorModel.setImid(data.getString(data.getColumnIndex("im_id")));

                list.add(doctorModel);
            }
            // A null cursor leaves the adapter's current items in place, yet event 1 is still
            // ended below so the dialog is not kept waiting.
            chooseAdapter.replace(list);
        }
        showingHelper.eventEnd(1);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
