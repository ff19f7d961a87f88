/*
 * Lets the user pick patients from a paged list and returns the result to the caller. Data comes
 * from the launching intent's "data" extra, or, if that extra is absent, from a
 * PatitentRefreshManager refresh that answers through onResponse. When "isSingle" is true, the
 * adapter works in single-selection mode and the confirm button is hidden; otherwise confirm
 * returns the adapter's full list under "data" with RESULT_OK. mPageTime is the paging cursor
 * shared by the initial load, load-more and onResponse, and each of them advances it to the last
 * patient's updatetime.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.NotifyPatitent_ChoosePatitentListAdapter;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.manager.PatitentRefreshManager;
import com.zensara.xkm.ui.widget.XkmRefreshListView;

import java.io.Serializable;
import java.util.List;

public class NotifyPatient_ChoosePatitentListActivity extends XkmBasicTemplateActivity2
		implements XkmRefreshListView.OnRefreshListener,
		PatitentRefreshManager.PatitentRefreshManagerCallBack {

	private static final String TAG = NotifyPatient_ChoosePatitentListActivity.class.getSimpleName();

	private XkmRefreshListView listView;
	private NotifyPatitent_ChoosePatitentListAdapter choosePatitentListAdapter;
	private LinearLayout emptyView;
	private long mPageTime = System.currentTimeMillis();
	/**
	 * A single Handler is kept so onDestroy can drop any delayed page loads that are still
	 * pending.
	 */
	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isUseDefaultTitleBar = true;
		setContentView(R.layout.notify_patient_choose_patients);
		initViews();
		initData();
	}
	
	private void initViews(){
		setNavBarTitle("选择患者");
		this.rightNavTv.setText("确定");
		this.rightNavTv.setVisibility(View.VISIBLE);
		listView = (XkmRefreshListView)findViewById(R.id.lv_list);
		this.emptyView = (LinearLayout)findViewById(R.id.list_empty_view);
		choosePatitentListAdapter = new NotifyPatitent_ChoosePatitentListAdapter(this);
		this.listView.setonRefreshListener(this);
		this.listView.setOpertType(2);
		this.listView.setAdapter(choosePatitentListAdapter);
	}
	
	private void initData(){
		// The callback is registered before refreshPatitent can run, so the refresh result reaches
		// onResponse.
		PatitentRefreshManager.getInstances().initContext(this).setRefreshPatientCallBack(this);
		List<PatientInfo> sourcePatientData = (List<PatientInfo>)getIntent().getSerializableExtra("data");
		boolean isSingleSelection = getIntent().getBooleanExtra("isSingle", false);
		if(isSingleSelection){
			choosePatitentListAdapter.isSingleSelection = true;
			this.rightNavTv.setVisibility(View.GONE);
		}else{
			choosePatitentListAdapter.isSingleSelection = false;
		}
		if(sourcePatientData != null){
			choosePatitentListAdapter.addData(sourcePatientData);
			// Starts the cursor after the last passed-in patient, so the first load-more continues
			// from there.
			if(sourcePatientData != null && sourcePatientData.size() > 0){
				mPageTime = sourcePatientData.get(sourcePatientData.size() - 1).getUpdatetime();
			}
		}else{
			PatitentRefreshManager.getInstances().initContext(this).refreshPatitent();
		}
	}
	
	@Override
	protected void handleRightNavClick() {
		List<PatientInfo> patientInfos = choosePatitentListAdapter.getDataSource();
		Intent intents = new Intent();
		// The list is cast to Serializable, so its runtime type must be serializable, such as
		// ArrayList; otherwise a ClassCastException is thrown.
		intents.putExtra("data", (Serializable)patientInfos);
		setResult(RESULT_OK, intents);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pending runnables are removed and the manager callback is cleared before
		// super.onDestroy, so no page load or response touches the destroyed views.
		mHandler.removeCallbacksAndMessages(null);
		PatitentRefreshManager.getInstances().setRefreshPatientCallBack(null);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		PatitentRefreshManager.getInstances().initContext(this).refreshPatitent();
	}

	@Override
	public void onLoadMore() {
		this.listView.getLoadMoreTv().setText("正在加载...");
		this.listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				List<PatientInfo> patientInfos = PatitentRefreshManager.getInstances().queryDataFromDB(mPageTime);
				// The cursor moves only when rows came back, so an empty page leaves it unchanged
				// and the next attempt asks for the same page.
				if(patientInfos != null && patientInfos.size() > 0){
					mPageTime = patientInfos.get(patientInfos.size()-1).getUpdatetime();
				}
				choosePatitentListAdapter.addData(patientInfos);
				changeListViewState();
				listView.getLoadMoreTv().setText("加载更多");
				listView.getLoadMoreProcessBar().setVisibility(View.GONE);
			}
			
		}, 1 * 1000);
	}

	@Override
	public void onAutoLoading() {
		this.listView.getLoadMoreTv().setText("正在加载...");
		this.listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				List<PatientInfo> patientInfos = PatitentRefreshManager.getInstances().queryDataFromDB(mPageTime);
				if(patientInfos != null && patientInfos.size() > 0){
					mPageTime = patientInfos.get(patientInfos.size() - 1).getUpdatetime();
				}
				choosePatitentListAdapter.addData(patientInfos);
				changeListViewState();
				listView.getLoadMoreTv().setText("加载更多");
				listView.getLoadMoreProcessBar().setVisibility(View.GONE);
			}
			
		}, 1 * 1000);
	}

	@Override
	public void onResponse(List<PatientInfo> patients) {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		if(listView != null){
			listView.onRefreshComplete();
		}
		// The database page after the cursor is appended first, and then the patients from the
		// refresh are placed at the front. The existing list is not cleared beforehand.
		List<PatientInfo> patientInfos = PatitentRefreshManager.getInstances().queryDataFromDB(mPageTime);
		if(patientInfos != null && patientInfos.size() > 0){
			mPageTime = patientInfos.get(patientInfos.size()-1).getUpdatetime();
		}
		choosePatitentListAdapter.addData(patientInfos);
		this.choosePatitentListAdapter.addToFirst(patients);
		changeListViewState();
	}
	
	/**
	 * Unlike the notice list, this screen toggles the empty view by hand. The footer shows only
	 * when there are more than 20 patients; for example, 21 shows it and 20 hides it.
	 */
	private void changeListViewState(){
		List<PatientInfo> data = choosePatitentListAdapter.getDataSource();
		if(data != null){
			if(data.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
				listView.getFooterView().setVisibility(View.GONE);
			}else if(data.size() > 20){
				listView.getLoadMoreProcessBar().setVisibility(View.GONE);
				listView.getLoadMoreTv().setVisibility(View.VISIBLE);
				listView.getLoadMoreTv().setText("加载更多");
				listView.getFooterView().setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}else{
				listView.getFooterView().setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
		}
	}

}
