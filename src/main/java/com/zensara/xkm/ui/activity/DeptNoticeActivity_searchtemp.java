/*
 * Variant of the department notice screen that fills its list through a LoaderManager loader
 * instead of direct DB reads. initData and each onResume pass the DEPARTMENT type and the current
 * time to loader DEPT_NOTICES_LOADER, and onLoadFinished appends the result to the adapter.
 * Pull-down starts a network refresh whose onResponse only ends the header animation. Notices
 * passed to handleNotices are put at the top, and load-more does nothing.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DepartMentNoticesAdapter;
import com.zensara.xkm.manager.NoticesRefreshManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.ui.loader.XkmNoticesLoader;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.ui.receiver.DataRefreshReceiver;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;

import java.util.List;

/**
 * 通知主页
 */
public class DeptNoticeActivity_searchtemp extends XkmBasicTemplateActivity implements DataRefreshReceiver.HandleNoticesInterface, XkmRefreshListView.OnRefreshListener, NoticesRefreshManager.NoticesRefreshManagerCallBack,
        LoaderManager.LoaderCallbacks<List<DepartMentNoticesVo>> {

    private DepartMentNoticesAdapter departAdapter;
    private XkmRefreshListView listView;
    /**
     * One id for both initLoader and restartLoader, so they manage the same loader.
     */
    public static final int DEPT_NOTICES_LOADER = 404;
    public static final String NOTICE_TYPE = "NOTICE_TYPE";
    public static final String UPDATE_TIME_LINE = "UPDATE_TIME_LINE";

    /**
     * Read from shared preferences under "userId", with an empty-string default.
     */
    private String currentLoginerId;

    private static final String TAG = DeptNoticeActivity_searchtemp.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deptment_notice);

        initParams();
        initViews();
        initData();
    }

    private void initViews() {
        listView = (XkmRefreshListView) findViewById(R.id.lv_list);
        departAdapter = new DepartMentNoticesAdapter(this);
        listView.setonRefreshListener(this);
        listView.setOpertType(2);
        listView.setAdapter(departAdapter);
    }


    private void initParams() {
        // Registers for notices through the broadcast receiver manager; onDestroy removes the same
        // callback.
        BroadCastReceiverManager.getInstance().addCallBack(this);
        currentLoginerId = SharedPrefenceUtil.getString("userId", "");
        NoticesRefreshManager.getInstances(this).setRefresnNoticeCallBack(this);
    }

    private void initData() {
        Bundle bundle = new Bundle();
        bundle.putString(NOTICE_TYPE, NoticeType.DEPARTMENT.toString());
        bundle.putLong(UPDATE_TIME_LINE, System.currentTimeMillis());
        // initLoader reuses an existing loader with this id, if there is one, instead of creating
        // a new one.
        getSupportLoaderManager().initLoader(DEPT_NOTICES_LOADER, bundle, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    protected void handleRightNavClick() {
        startActivity(new Intent(this, CreateDeptNoticeActivity.class));
    }


    @Override
    public void handleNotices(NoticesPVo item) {
        // Each DEPARTMENT notice is added at the top with no check for a row with the same sid.
        if (item.getNtype().equals(NoticeType.DEPARTMENT.toString())) {
            DepartMentNoticesVo dePartNoticesVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(item);
            departAdapter.addToFirst(dePartNoticesVo);
        }

    }

    @Override
    public void onRefresh() {
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.DEPARTMENT, true, TimelineManager.LineType.DEPARTMENT);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onAutoLoading() {
    }

    @Override
    public void onResponse(Object params) {
        if (listView != null) {
            // Only stops the refresh animation; the list changes only through the loader or
            // handleNotices.
            listView.onRefreshComplete();
        }
    }

    @Override
    public Loader<List<DepartMentNoticesVo>> onCreateLoader(int id, Bundle bundle) {
        return new XkmNoticesLoader(this, bundle);
    }

    @Override
    public void onLoadFinished(Loader<List<DepartMentNoticesVo>> loader, List<DepartMentNoticesVo> data) {
        if (departAdapter != null) {
            // addData appends the loaded notices to what the adapter already holds.
            departAdapter.addData(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<DepartMentNoticesVo>> loader) {
        // Gives the adapter null once the loader's data is no longer available.
        departAdapter.updateListViewData(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pushed notices from reaching this screen once it is gone.
        BroadCastReceiverManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(NOTICE_TYPE, NoticeType.DEPARTMENT.toString());
        bundle.putLong(UPDATE_TIME_LINE, System.currentTimeMillis());
        // restartLoader discards the current loader and starts one with a fresh time. It therefore
        // runs on every resume, including the first one right after onCreate's initLoader.
        getSupportLoaderManager().restartLoader(DEPT_NOTICES_LOADER, bundle, this);

    }


}
