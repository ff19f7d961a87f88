/*
 * Loads the doctors of one group from the local database on a background thread and passes the
 * list to MembersCallBack with the tag "gm". Four fixed ids pick doctors by department, by a pair
 * of type values, or by allotted = 0. Any other id is treated as a real group: its rows are joined
 * through group membership and then sorted with DoctorComparator. The constructor starts loading
 * at once when groupId is non-empty. At that point no DialogController has been set, so no loading
 * dialog is shown. A callback set right after construction on the main thread is still used,
 * because it is only read in onPostExecute.
 */
package com.zensara.xkm.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupMemberModel;
import com.zensara.xkm.entity.DoctorComparator;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cynodex.com.tools.listener.DialogController;

/**
 * 分组成员Presenter
 */
public class GroupMembersPresenter {

	/**
	 * These ids are not stored groups; GroupsPresenter uses them as keys for its fixed list
	 * entries.
	 */
	public static final String GROUPALL = "all";
	public static final String GROUPDOCTOR = "doctor";
	public static final String GROUPNURSE = "nurse";
	public static final String GROUPNONE = "none";
	private DialogController dialogController;
	private boolean showDialog;
	private MembersCallBack membersCallBack;

	public void setMembersCallBack(MembersCallBack membersCallBack) {
		this.membersCallBack = membersCallBack;
	}

	public GroupMembersPresenter(boolean showDialog, String groupId) {
		this.showDialog = showDialog;
		if (!TextUtils.isEmpty(groupId)) callTask(groupId);
	}

	public void setDialogController(DialogController dialogController) {
		this.dialogController = dialogController;
	}

	public void callTask(String groupId) {
		if (showDialog && dialogController != null) dialogController.showLoadingDialog();
		DBTask dbTask = new DBTask();
		dbTask.execute(groupId);
	}

	/**
	 * 从数据库获取依据分组划分的好友数据
	 */
	private class DBTask extends AsyncTask<String, Void, List<DoctorModel>> {

		@Override
		protected List<DoctorModel> doInBackground(String... params) {
			String groupId = params[0];
			// The department id falls back to "" when none is stored.
			String departId = SharedPrefenceUtil.getString("departId", "");
			List<DoctorModel> doctorModelList;
			if (GROUPALL.equals(groupId)) {
				try {
					ActiveAndroid.beginTransaction();
					doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ?", departId)
							.orderBy("_order asc, sort_order asc, name asc").execute();
					ActiveAndroid.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the task returns null, and that null reaches the callback
					// unchanged.
					return null;
				} finally {
					ActiveAndroid.endTransaction();
				}
				return doctorModelList;
			} else if (GROUPDOCTOR.equals(groupId)) {
				try {
					ActiveAndroid.beginTransaction();
					// Rows must have one of these two type values. GroupsPresenter uses the same
					// pair for GROUPDOCTOR, so its counts match this list.
					doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ? and type in(?, ?)", departId, 33, 31)
							.orderBy("_order asc, sort_order asc, name asc").execute();
					ActiveAndroid.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					ActiveAndroid.endTransaction();
				}
				return doctorModelList;
			} else if (GROUPNURSE.equals(groupId)) {
				try {
					ActiveAndroid.beginTransaction();
					doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ? and type in(?, ?)", departId, 32, 34)
							.orderBy("_order asc, sort_order asc, name asc").execute();
					ActiveAndroid.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					ActiveAndroid.endTransaction();
				}
				return doctorModelList;
			} else if (GROUPNONE.equals(groupId)) {
				try {
					ActiveAndroid.beginTransaction();
					// Selects department doctors whose allotted column is 0.
					doctorModelList = new Select().from(DoctorModel.class).where("depart_id = ? and allotted = ?", departId, 0)
							.orderBy("_order asc, sort_order asc, name asc").execute();
					ActiveAndroid.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					ActiveAndroid.endTransaction();
				}
				return doctorModelList;
			} else {
				try {
					// The map holds at most one entry, because executeSingle returns only the
					// first admin row of the group.
					Map<String, Boolean> adminMap = new HashMap<>();
					ActiveAndroid.beginTransaction();
					GroupMemberModel groupMember = new Select().from(GroupMemberModel.class).where("group_id = ? and admin = ?", groupId, 1).executeSingle();
					if (groupMember != null) adminMap.put(groupMember.getUserId(), true);
					// The SQL order by _order is only a starting point. Collections.sort is
					// stable, so rows that DoctorComparator treats as equal keep their _order
					// sequence.
					doctorModelList = new Select().from(DoctorModel.class).as("d").orderBy("_order asc").join(GroupMemberModel.class).as("g")
							.on("g.user_id = d.doctor_id").where("g.group_id = ?", groupId).execute();
					Collections.sort(doctorModelList, new DoctorComparator(adminMap));
					ActiveAndroid.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					ActiveAndroid.endTransaction();
				}
				return doctorModelList;
			}
		}

		@Override
		protected void onPostExecute(List<DoctorModel> doctorModelList) {
			super.onPostExecute(doctorModelList);
			// The dismiss uses the same condition as the show in callTask, so only a dialog that
			// was opened gets closed.
			if (dialogController != null && showDialog) dialogController.dimissLoadingDialog();
			if (membersCallBack != null) membersCallBack.onMembersCallBack("gm", doctorModelList);
		}
	}
}
