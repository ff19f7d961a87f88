/*
 * Lets the user choose which of their own groups a patient belongs to and saves that choice both
 * remotely and locally. DBTask loads the groups owned by the current user and the patient's
 * existing memberships, checks the matching rows and records the starting group ids in
 * originGroups. On commit, the checked group ids become adds, and each one is removed from
 * originGroups, so what remains are the groups that were unchecked. Both lists go to the server;
 * on a "1" reply, SaveTask rewrites the local membership rows and then goes back.
 */
package com.zensara.xkm.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.Group4Moving;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class AllotGroupActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
	private static final String TAG = AllotGroupActivity.class.getSimpleName();
	private ListView listView;
	private View hintView;
	private String patientId;
	private MyAdapter adapter;
	private String userId;
	/**
	 * Filled by DBTask and consumed by commit, which removes still-checked ids from it in place.
	 * For example, an origin of [A, B] with A and C checked gives adds [A, C] and leaves [B] as
	 * the deletions.
	 */
	private List<String> originGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allot_group);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_commit).setOnClickListener(this);

		hintView = findViewById(R.id.tv_hint);
		// Visible until DBTask finds at least one group.
		hintView.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_list);
		// Multiple-choice mode makes getCheckedItemPositions report every checked row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new MyAdapter(null);
		listView.setAdapter(adapter);

		originGroups = new ArrayList<String>();
		patientId = getIntent().getStringExtra("data");
		DBTask task = new DBTask();
		task.execute(patientId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_commit:
				SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();

				if (checkedPositions.size() <= 0) {
					ToastUtils.toast(this, "请选择分组...");
				} else {
					List<String> adds = new ArrayList<String>();//添加的群组ids
					List<String> dels = new ArrayList<String>();//删除的群组ids
					for (int i = 0; i < checkedPositions.size(); i++) {
						// An entry can be false for a row that was checked and then unchecked, so
						// only true values count as additions.
						if (checkedPositions.valueAt(i)) {
							int pos = checkedPositions.keyAt(i);
							GroupModel groupModel = (GroupModel) adapter.getItem(pos);
							adds.add(groupModel.getGroupId());
							if (originGroups != null || !originGroups.isEmpty()) {
								for (int j = 0; j < originGroups.size(); j++) {
									String originGroup = originGroups.get(j);
									if (originGroup.equals(groupModel.getGroupId())) {
										// Removing by index is done right before break, so the
										// loop never reads a shifted index.
										originGroups.remove(j);
										break;
									}
								}
							}
						}
					}
					// groups left in originGroups are no longer checked
					dels.addAll(originGroups);
					//移动到群
					Group4Moving movingGroups = new Group4Moving();
					movingGroups.setId(patientId);
					movingGroups.setAdds(adds);
					movingGroups.setDels(originGroups);
					LogUtil.i(TAG, JSONUtil.toJson(movingGroups));
					Call<BaseVo> call = getWebService().moveToGroups(movingGroups);
					requestNetwork(call, true, new NetResponseListener<BaseVo>() {
						@Override
						public void onResponse(final BaseVo body) {
							if ("1".equals(body.getResponseMsg())) {
								ToastUtils.toast(AllotGroupActivity.this, "移动分组成功...");
								SaveTask task = new SaveTask();
								// The parameters are passed as patientId, adds, dels, the order
								// SaveTask casts them in.
								task.execute(patientId, adds, dels);
							} else {
								ToastUtils.toast(AllotGroupActivity.this, "移动分组失败...");
							}
						}
					});
				}
				break;
		}
	}

	private class DBTask extends AsyncTask<String, Void, Object[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (userId == null) {
				userId = SharedPrefenceUtil.getString("userId", null);
			}
		}

		@Override
		protected Object[] doInBackground(String... params) {
			String patientId = params[0];
			List<GroupModel> list = null;
			List<GroupMemberModel> memberModels = null;
			try {
				ActiveAndroid.beginTransaction();

				// Every group owned by the current user, with no type filter.
				list = new Select().from(GroupModel.class).where("owner = ?", userId).execute();
				memberModels = new Select().from(GroupMemberModel.class).where("user_id = ?", patientId).execute();

				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
			return new Object[]{list, memberModels};
		}

		@Override
		protected void onPostExecute(Object[] results) {
			List<GroupModel> groupModels = (List<GroupModel>) results[0];
			if (groupModels == null || groupModels.isEmpty()) {
				hintView.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.GONE);
			}
			List<GroupMemberModel> memberModels = (List<GroupMemberModel>) results[1];
			adapter.update(groupModels);
			if(memberModels == null && memberModels.isEmpty()){
				return;
			}
			for (GroupMemberModel m : memberModels) {
				// Every existing membership is recorded, even for groups not in the list; such
				// rows can't be checked, so their ids remain in originGroups and are sent as
				// deletions.
				originGroups.add(m.getGroupId());
				int pos = adapter.getPositionByGroupId(m.getGroupId());
				if (pos == -1) continue;
				// Pre-checks the groups the patient already belongs to, so an unchanged commit
				// sends them back as adds.
				listView.setItemChecked(pos, true);
			}
		}
	}

	/**
	 * In one transaction, deletes the patient's rows for each removed group, then saves a new row
	 * for each checked group; if anything throws, endTransaction rolls the changes back.
	 */
	private class SaveTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			String patientId = (String) params[0];
			List<String> adds = (List<String>) params[1];
			List<String> dels = (List<String>) params[2];

			try {
				ActiveAndroid.beginTransaction();
				for (String del : dels) {
					GroupMemberModel item = new Select().from(GroupMemberModel.class).where("user_id=? and group_id=?", patientId, del).executeSingle();
					item.delete();
				}

				for (String add : adds) {
					GroupMemberModel member = new GroupMemberModel();
					member.setGroupId(add);
					member.setUserId(patientId);
					member.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Leaves only once the local rows are written.
			onBackPressed();
		}
	}

	private class MyAdapter extends BaseAdapter {
		private List<GroupModel> list;

		public MyAdapter(List<GroupModel> list) {
			this.list = list;
		}

		public void update(List<GroupModel> list) {
			// A null or empty result keeps the previous list instead of clearing it.
			if (list == null || list.isEmpty()) return;

			this.list = list;
			notifyDataSetChanged();
		}

		public int getPositionByGroupId(String groupId) {
			// Returns -1 when there is no list or no group with that id.
			if(list == null || list.isEmpty()) return  -1;
			for (int i = 0; i < list.size(); i++) {
				GroupModel g = list.get(i);
				if (g.getGroupId().equals(groupId)) return i;
			}
			return -1;
		}

		@Override
		public int getCount() {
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
			CheckedTextView view;
			if (convertView == null) {
				// Row views are reused; the ListView sets the checked state of the CheckedTextView
				// from its choice mode.
				view = (CheckedTextView) getLayoutInflater().inflate(R.layout.single_check_text, parent, false);
			} else {
				view = (CheckedTextView) convertView;
			}
			view.setText(list.get(position).getName());
			return view;
		}
	}

}
