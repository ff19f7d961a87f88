/*
 * Shows a patient's health records, or a doctor's medical notes when the "note" extra is true, in
 * an expandable list with pull-to-refresh. onCreate wires the views and fetches once, and each
 * pull runs the same fetch again. The returned items go to the adapter, or the empty hint view is
 * shown when none come back. The spinner is stopped on success and in both error hooks. A month
 * picker dialog is built on first use and reused after that.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.HealthyDetailAdapter;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.ui.fragment.DateTimeDialog;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.MedicalNoteVo;

import java.util.List;

import retrofit.Call;

public class HealthRecordActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
	HealthyDetailAdapter.OnExpandClickListener{
	
	private static final String TAG = HealthRecordActivity.class.getSimpleName();
	private ExpandableListView listView;
	private HealthyDetailAdapter detailAdapter;
	private TextView tvChoose;
	private DateTimeDialog dateTimeDialog;
	private MaterialRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_record);
		findViewById(R.id.iv_back).setOnClickListener(this);
		initListView();
		getNetDatas();
	}

	/**
	 * Sets the title from the intent. When "note" is true it uses the medical-note string
	 * resource; otherwise it uses the "name" extra followed by a fixed suffix.
	 */
	private void initListView() {
		listView = (ExpandableListView) findViewById(R.id.lv_list);
		
		//controll title
		Intent intent = getIntent();
		boolean note = intent.getBooleanExtra("note",false);
		TextView title = (TextView) findViewById(R.id.tv_title);
		String name = getIntent().getStringExtra("name");
		if (note){
			title.setText(R.string.medical_note);
		}else {
			title.setText(name+"的健康记");
		}
		refreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh_layout);
		// Each pull reissues the full request. The spinner is stopped in the response and error
		// handlers below, not here.
		refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				getNetDatas();
			}
		});
		
		// The footer is added with isSelectable false and with its hint text hidden, so only the
		// rest of its layout shows below the list.
		View footerView = getLayoutInflater().inflate(R.layout.footer_hint_view,null);
		footerView.findViewById(R.id.tv_hint).setVisibility(View.GONE);
		listView.addFooterView(footerView,null,false);
		
		detailAdapter = new HealthyDetailAdapter(this);
		listView.setAdapter(detailAdapter);
		detailAdapter.setOnExpandClickListener(this);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		LogUtil.i(TAG,"onPostResume, start task....");
	}

	/**
	 * Both modes send the "data" extra as the patient id; only the first argument changes. It is
	 * the logged-in user id from preferences when "note" is true, and otherwise the same patient
	 * id again. The last argument is always 0.
	 */
	private void getNetDatas() {
		String pId = getIntent().getStringExtra("data");
		boolean note = getIntent().getBooleanExtra("note",false);
		String dId = SharedPrefenceUtil.getString("userId",null);
		LogUtil.i(TAG,"note: "+note);
		LogUtil.i(TAG,"request:"+pId);
		String doctor = note ? dId : pId;
		Call<MedicalNoteVo> call = getWebService().getHealthRecord(doctor, pId, 0L);
		requestNetwork(call,true,new NetResponseListener<MedicalNoteVo>() {
			@Override
			public void onResponse(MedicalNoteVo body) {
				// Only a response message of "1" updates the screen; any other value leaves the
				// list, the hint and the spinner as they were.
				if ("1".equals(body.getResponseMsg())){
					refreshLayout.finishRefresh();
					List<MedicalNoteItem> datas = body.getItems();
					if (datas == null || datas.isEmpty()){
						findViewById(R.id.vs_hint).setVisibility(View.VISIBLE);
					}else {
						findViewById(R.id.vs_hint).setVisibility(View.GONE);
						detailAdapter.update(datas);
					}
				}
			}
		});
	}

	@Override
	protected void handleResponseError() {
		super.handleResponseError();
		// Stops the spinner on the failure paths too, because the success path stops it only for a
		// "1" response.
		refreshLayout.finishRefresh();
	}

	@Override
	protected void handleHttpError(Throwable error) {
		super.handleHttpError(error);
		refreshLayout.finishRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_choose:
				// The dialog is created on the first tap only and reused after that. Its day
				// column and time section are hidden, so it picks a month.
				if (dateTimeDialog == null){
					dateTimeDialog = new DateTimeDialog(
						this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Copies the dialog's current title text into tvChoose and logs the
							// choice.
							String text = dateTimeDialog.getTitleText().toString();
							tvChoose.setText(text);
							LogUtil.i(TAG,"筛选日期, start task....");
						}
					});
					dateTimeDialog.setDayViewShown(false);
					dateTimeDialog.setTimeVisibility(View.GONE);
					dateTimeDialog.setTitleText("按月查看");
				}
				dateTimeDialog.show();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onContentClick(int groupPosition, int childPosition) {

	}

	@Override
	public void onTitleLongClick(int groupPosition) {

	}
}
