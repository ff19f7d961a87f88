/*
 * Lists a department's members, grouped in an expandable list and fetched once using the
 * department id from the "data" extra. The "type" extra selects the mode. With 1 it acts as a
 * doctor picker: tapping a member closes ChooseFriendDeptActivity and returns the member's id and
 * name as this activity's result. Any other value lists all members under the title "科室成员", and
 * tapping a member opens their card. The progress dialog is shown before the request and dismissed
 * in both callbacks.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.FriendMembersGroupAdapter;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.FriendMembers;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.vo.FriendGroupsVo;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class DeptGroupMembersActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

	private ExpandableListView listView; // 医生信息列表
	private FriendMembersGroupAdapter groupAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_doctor);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		listView = (ExpandableListView) findViewById(R.id.lv_list);
		groupAdapter = new FriendMembersGroupAdapter(this);
		listView.setAdapter(groupAdapter);

		progressDialog.show();
		String departId = getIntent().getStringExtra("data");
		GroupModel.GroupType type = GroupModel.GroupType.ALL;
		// A missing "type" extra gives 0, which selects the ALL group type and browsing mode.
		int flag = getIntent().getIntExtra("type", 0);
		if (flag == 1) {
			type = GroupModel.GroupType.DOCTOR;
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					// Asks the application to finish ChooseFriendDeptActivity, so the chosen
					// member is not returned through that intermediate screen.
					XKMApplication.getInstance().finishActivityByName(ChooseFriendDeptActivity.class);
					FriendMembers member = (FriendMembers) (groupAdapter).getChild(
							groupPosition, childPosition);
					Intent data = new Intent();
					// The result is a two-element array holding the id first and the name second.
					data.putExtra("data", new String[] { member.getId(), member.getName() });
					setResult(RESULT_OK, data);
					finish();
					return false;
				}
			});
		} else {
			tvTitle.setText("科室成员");
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
						int childPosition, long id) {
					FriendMembers member = (FriendMembers) (groupAdapter).getChild(
							groupPosition, childPosition);
					Intent data = new Intent(DeptGroupMembersActivity.this,
							VCardPreviewActivity.class);
					String departId = getIntent().getStringExtra("data");
					data.putExtra("depart", departId);
					data.putExtra("data", member.getId());
					startActivity(data);
					return false;
				}
			});
		}
		// Uses enqueue directly instead of requestNetwork, so the HTTP code and message are
		// checked by hand below.
		Call<FriendGroupsVo> call = getWebService().getFriendGroupMembers(departId, type);
		call.enqueue(new retrofit.Callback<FriendGroupsVo>() {

			@Override
			public void onResponse(Response<FriendGroupsVo> response, Retrofit retrofit) {
				progressDialog.dismiss();
				LogUtil.i("DeptGroupMembersActivity", "code--" + response.code());
				FriendGroupsVo body = response.body();
				// Checking the code first keeps a non-200 response from reaching
				// body.getResponseMsg(). Any other outcome leaves the list empty.
				if (response.code() == 200 && "1".equals(body.getResponseMsg())) {
					LogUtil.i("DeptGroupMembersActivity", "body--" + JSONUtil.toJson(body));
					groupAdapter.update(body.getGroups());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				progressDialog.dismiss();
				// Failures are only logged; the list stays empty and no message is shown.
				LogUtil.i("DeptGroupMembersActivity", "onFailure--" + throwable.getLocalizedMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		}
	}
}
