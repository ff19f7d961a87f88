/*
 * Lets the user pick one doctor from the department's doctor groups and assign the patient passed
 * in the "data" extra to that doctor through the web service. On every start, netMembersManager
 * refreshes group data; its callback, onNotifyCall, runs FindTask. FindTask reads the groups, each
 * group's doctors and the unallotted doctors from the local ActiveAndroid database in one
 * transaction and hands them to the adapter. On commit, a response message of "1" updates the
 * local patient rows with the new main doctor, broadcasts content-change events and finishes the
 * activity. When the activity was opened from the notice center, that notice is marked read
 * whichever way the response goes.
 */
package com.zensara.xkm.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MembersSelectGroupAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.AllotDoctor;
import com.zensara.xkm.entity.DoctorComparator;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMembersManager;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;

import cynodex.com.tools.helper.DialogShowingHelper;

public class AllotDoctorActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher, OnNotifyCallListener {
	private static final String TAG = AllotDoctorActivity.class.getSimpleName();
	private View commitView;
	private ExpandableListView listView;
	private MembersSelectGroupAdapter groupAdapter;
	private NetMembersManager netMembersManager;
	private DialogShowingHelper showingHelper;
	private String userId;
	private String departId;
	/**
	 * Read once in onCreate; when non-null, the commit response marks that notice read with
	 * operation type 3, both on success and on a non-"1" reply.
	 */
	private String noticeCenterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allot_doctor);
		findViewById(R.id.iv_back).setOnClickListener(this);

		commitView = findViewById(R.id.tv_commit);
		commitView.setOnClickListener(this);

		// userId falls back to null and departId to an empty string; FindTask's onPreExecute
		// reloads either field only when it is still null.
		userId = SharedPrefenceUtil.getString("userId", null);
		departId = SharedPrefenceUtil.getString("departId", "");

		listView = (ExpandableListView) findViewById(R.id.lv_list);
		groupAdapter = new MembersSelectGroupAdapter(this);
		groupAdapter.setMode(1);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The adapter records the tapped doctor, which getCheckedItem returns on commit;
				// returning false lets the list handle the click as well.
				groupAdapter.setItemChecked(groupPosition, childPosition);
				return false;
			}
		});
		listView.setAdapter(groupAdapter);

		//读取群数据
		netMembersManager = new NetMembersManager(this, this, getWebService());
		// The manager calls back onNotifyCall when its network work completes, which starts the
		// local database read.
		netMembersManager.setOnNotifyCallListener(this);

		showingHelper = new DialogShowingHelper(this, 2);

		//noticeCenterId用来判断是否来自通知中心的，不是则为null
		noticeCenterId = getIntent().getStringExtra("noticeCenterId");
	}

	@Override
	protected void onStart() {
		super.onStart();
		//读取群数据
		netMembersManager.callNetAction(false);
		//读取数据
		showingHelper.eventStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		netMembersManager.release();
		// Nulling the helper makes a FindTask that finishes after destruction return early in
		// onPostExecute.
		showingHelper = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_commit://提交
				DoctorModel doctorModel = groupAdapter.getCheckedItem();
				if (doctorModel == null) {
					ToastUtils.toast(this, "请选择医生...");
				} else {
					// Disabled so a second tap can't send a duplicate request; it is enabled again
					// on a non-"1" reply or in handleHttpError, and on success the activity
					// finishes.
					commitView.setEnabled(false);

					AllotDoctor doctor = new AllotDoctor();
					final String doctorId = doctorModel.getDoctorId();
					doctor.setDoctorId(doctorId);
					final String patientId = getIntent().getStringExtra("data");
					doctor.setPatientId(patientId);
					doctor.setDepartId(departId);
					doctor.setSubmitId(userId);
					LogUtil.i(TAG, JSONUtil.toJson(doctor));
					Call<BaseVo> call = getWebService().allotDoctor(doctor);
					requestNetwork(call, true, new NetResponseListener<BaseVo>() {
						@Override
						public void onResponse(final BaseVo body) {
							// Only the exact message "1" counts as success; any other message is
							// shown to the user as is.
							if (body.getResponseMsg().equals("1")) {
								ToastUtils.toast(AllotDoctorActivity.this, "分配医生成功...");
								String data = getIntent().getStringExtra("data");

								try {
									// Both local rows are updated in one transaction; if a query
									// or save throws, the exception is printed and endTransaction
									// runs without setTransactionSuccessful, so the SQLite changes
									// are rolled back.
									ActiveAndroid.beginTransaction();
									PatientModel patientModel = new Select().from(PatientModel.class)
											.where("patient_id = ? and doctor_id = ? and depart_id = ?", data, userId, departId)
											.executeSingle();
									ContentChangeManager contentManager = ContentChangeManager.getInstance();
									if (null != patientModel) {
										// The department row is the one filed under the current
										// user as doctor_id; setMain stores the newly chosen
										// doctor on it.
										patientModel.setMain(doctorId);
										patientModel.save();
										contentManager.notifyContentChange(AllotDoctorActivity.this, "xkm_department_patients_local_change");
									}
									MyPatientModel myPatientModel = new Select().from(MyPatientModel.class)
											.where("patient_id = ? and doctor_id = ?", data, userId)
											.executeSingle();
									if (null != myPatientModel) {
										myPatientModel.setMain(doctorId);
										myPatientModel.save();
									}
									// Sent even when no MyPatientModel row matched, unlike the
									// department notification, which follows only an actual save.
									contentManager.notifyContentChange(AllotDoctorActivity.this, "xkm_my_patients_change");
									ActiveAndroid.setTransactionSuccessful();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									ActiveAndroid.endTransaction();
								}

								if (noticeCenterId != null) {
									NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(AllotDoctorActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
									NoticesPo noticesPo = noticesDao.queryItemById(noticeCenterId);
									if (noticesPo != null) {
										noticesPo.setIsRead(true);
										noticesPo.setOpertType(3);
										noticesDao.update(noticesPo);
									}
								}
								// Finishes only after the local update and the notice update, so
								// the previous screen sees the new state.
								AllotDoctorActivity.this.finish();
							} else {
								commitView.setEnabled(true);
								ToastUtils.toast(AllotDoctorActivity.this, body.getResponseMsg());
								//通知中心点击
								if (noticeCenterId != null) {
									NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(AllotDoctorActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
									NoticesPo noticesPo = noticesDao.queryItemById(noticeCenterId);
									if (noticesPo != null) {
										noticesPo.setIsRead(true);
										noticesPo.setOpertType(3);
										noticesDao.update(noticesPo);
									}
								}
							}
						}
					});
				}
				break;
		}
	}

	@Override
	protected void handleHttpError(Throwable e) {
		super.handleHttpError(e);
		// After a network failure the user can submit again.
		commitView.setEnabled(true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onNotifyCall(String tag) {//netMembersManager完成
		// The database read starts on a background thread, and the helper is told that event 1,
		// the network load, has ended; event 2 ends in onPostExecute.
		FindTask task = new FindTask();
		task.execute();
		showingHelper.eventEnd(1);
	}

	/**
	 * Loads the adapter's data off the main thread and returns four values in a fixed order.
	 */
	private class FindTask extends AsyncTask<Void, Void, Object[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (userId == null) {
				userId = SharedPrefenceUtil.getString("userId", null);
			}
			if (departId == null) {
				departId = SharedPrefenceUtil.getString("departId", "");
			}
		}

		@Override
		protected Object[] doInBackground(Void... params) {
			List<GroupModel> groupModels = null;
			Map<String, List<DoctorModel>> groupDoctor = null;
			Map<String, Boolean> adminDoctor = null;
			List<DoctorModel> noGroups = null;
			try {
				groupDoctor = new HashMap<String, List<DoctorModel>>();
				adminDoctor = new HashMap<String, Boolean>();
				ActiveAndroid.beginTransaction();
				//读取群
				groupModels = new Select().from(GroupModel.class).where("owner = ? and type = ?", departId, "DOCTOR").orderBy("name asc").execute();
				//读取群人员
				if (null != groupModels) {
					for (GroupModel groupModel : groupModels) {
						String groupId = groupModel.getGroupId();
						// Only one admin row per group is read. Admins of all groups collect in
						// adminDoctor (for the adapter); sorting uses only this group's admin.
						GroupMemberModel adminMember = new Select().from(GroupMemberModel.class).where("group_id = ? and admin = ?", groupId, 1).executeSingle();
						Map<String, Boolean> groupAdmin = new HashMap<String, Boolean>();
						if (adminMember != null) {
							adminDoctor.put(adminMember.getUserId(), true);
							groupAdmin.put(adminMember.getUserId(), true);
						}

						// user types 34 and 32 are left out
						List<DoctorModel> list = new Select().from(DoctorModel.class).as("d").orderBy("_order asc").join(GroupMemberModel.class).as("g").on("g.user_id = d.doctor_id")
								.where("d.doctor_id <> ? and g.group_id = ? and type not in(?, ?)", userId, groupId, 34, 32).execute();

						//对list进行排序，根据groupAdmin的id
						Collections.sort(list, new DoctorComparator(groupAdmin));
						groupDoctor.put(groupId, list);
					}
				}
				// Doctors in the department whose allotted flag is 0, sorted by _order, then
				// sort_order, then name.
				noGroups = new Select().from(DoctorModel.class).where("doctor_id <> ? and depart_id = ? and allotted = ? and type not in(?, ?)", userId, departId, 0, 34, 32)
						.orderBy("_order asc, sort_order asc, name asc").execute();
				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				// On failure the values assigned so far are still returned: groupModels may be
				// null while the maps hold only the groups processed before the exception.
				e.printStackTrace();
			} finally {
				ActiveAndroid.endTransaction();
				LogUtil.i(TAG, "ActiveAndroid.endTransaction");
			}
			// Index order (groups, doctors per group id, admin ids, ungrouped doctors) must match
			// the casts in onPostExecute.
			return new Object[]{groupModels, groupDoctor, adminDoctor, noGroups};
		}

		@Override
		protected void onPostExecute(Object[] objects) {
			super.onPostExecute(objects);
			// Skips the UI update when the activity is closing or already destroyed.
			if (isFinishing() || showingHelper == null) return;

			showingHelper.eventEnd(2);
			List<GroupModel> groupModels = (List<GroupModel>) objects[0];
			Map<String, List<DoctorModel>> groupDoctor = (Map<String, List<DoctorModel>>) objects[1];
			Map<String, Boolean> adminDoctor = (Map<String, Boolean>) objects[2];
			List<DoctorModel> noGroups = (List<DoctorModel>) objects[3];
			groupAdapter.update(groupModels, groupDoctor, adminDoctor, noGroups);
			// Opens the first group so its doctors are visible at once.
			listView.expandGroup(0);
		}
	}
}
