/*
 * Stores "last refresh" timestamps per list type, so a caller can ask which data changed since its
 * previous refresh. Every call resolves the preferences file from the current userId and departId
 * read through SharedPrefenceUtil, so changing either switches to a separate set of timestamps.
 * get and put map each LineType to a fixed key, and getAndPut reads the previous value and stores
 * the current time in one step. All values default to 0 when absent.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensara.xkm.util.SharedPrefenceUtil;

/**
 * 刷新时间线管理工具
 */
public class TimelineManager {

	/**
	 * Application context kept by the lazily created singleton; release clears both, and the next
	 * getInstance creates a fresh instance.
	 */
	private Context context;

	private static TimelineManager mInstance = null;

	private TimelineManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static TimelineManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new TimelineManager(context);
		return mInstance;
	}

	public void release() {
		context = null;
		mInstance = null;
	}

	/**
	 * Each constant maps to one preference key in get and put; DEPARTMENT, APPROVE, MEDICALNOTE
	 * and PATIENT use keys ending in "_notices", and NP_MIX_PATIENTS appears in no switch, so get
	 * returns 0 for it and put commits without writing.
	 */
	public enum LineType {
		MEMBERS,//成员管理
		DOCTOR_GROUP,//医生群组
		PATIENT_GROUP,//患者群组
		DEPT_PATIENTS,//科室患者列表
		MY_PATIENTS,//我的患者
		MIX_PATIENTS,//会诊患者
		MEDICAL_NOTE,//病历注册
		MEDICAL_NOTE_CREATE,//创建病历
		MEDICAL_ITEM,//病历
		FRIEND_DOCTOR,//好友医生
		FRIEND_PATIENT,//好友患者
		SUB_MEDICAL_NOTE,//子病历签名
		ADD_FRIEND,
		SUB_MEDICAL_ITEM,
		NOTICE,//周知管理
		NOTICE_BY_TYPE,//按类型获取周知
		DEPARTMENT,
		APPROVE,
		MEDICALNOTE,
		PATIENT,
		NP_MIX_PATIENTS//检验检查的患者
	}

	/**
	 * 废弃
	 */
	@Deprecated
	private long getAndPut(String key) {
		String user = SharedPrefenceUtil.getString("userId", "");
		String departId = SharedPrefenceUtil.getString("departId", "");
		// With userId "42" and departId "7" the file is "time_line_427"; empty ids give
		// "time_line_".
		SharedPreferences sp = context.getSharedPreferences("time_line_" + user + departId, Context.MODE_PRIVATE);
		long pre = sp.getLong(key, 0l);
		SharedPreferences.Editor ed = sp.edit();
		ed.putLong(key, System.currentTimeMillis());
		// Returns the value read before this write, so the first call for a key returns 0.
		ed.commit();
		return pre;
	}

	/**
	 * 根据时间线的类型获取并存储当前时间
	 *
	 * @param type 时间线的类型
	 * @return 上次刷新的时间线对应的时间戳
	 */
	public long getAndPut(LineType type) {
		long ret = 0;
		switch (type) {
			case MEMBERS:
				ret = getAndPut("members");
				break;
			case DEPT_PATIENTS:
				ret = getAndPut("dept_patients");
				break;
			case NOTICE:
				ret = getAndPut("notice");
				break;
			case FRIEND_PATIENT:
				ret = getAndPut("friend_patient");
				break;
			case FRIEND_DOCTOR:
				ret = getAndPut("friend_doctor");
				break;
			case NOTICE_BY_TYPE:
				ret = getAndPut("notice_by_type");
				break;
			case MEDICAL_ITEM:
				ret = getAndPut("medical_item");
				break;
			case MEDICAL_NOTE:
				ret = getAndPut("medical_note");
				break;
			case SUB_MEDICAL_ITEM:
				ret = getAndPut("sub_medical_item");
				break;
			case SUB_MEDICAL_NOTE:
				ret = getAndPut("sub_medical_note");
				break;
		}

		return ret;
	}

	/**
	 * 根据刷新类别获取刷新时间线
	 *
	 * @param type 刷新类别
	 * @return 时间线时间戳
	 */
	public long get(LineType type) {
		// Stays 0 when no value was stored for the type.
		long time = 0;
		String user = SharedPrefenceUtil.getString("userId", "");
		String departId = SharedPrefenceUtil.getString("departId", "");
		SharedPreferences sp = context.getSharedPreferences("time_line_" + user + departId, Context.MODE_PRIVATE);
		switch (type) {
			case MEMBERS:
				time = sp.getLong("members", 0l);
				break;
			case DEPT_PATIENTS:
				time = sp.getLong("dept_patients", 0l);
				break;
			case NOTICE:
				time = sp.getLong("notice", 0l);
				break;
			case FRIEND_PATIENT:
				time = sp.getLong("friend_patient", 0l);
				break;
			case FRIEND_DOCTOR:
				time = sp.getLong("friend_doctor", 0l);
				break;
			case NOTICE_BY_TYPE:
				time = sp.getLong("notice_by_type", 0l);
				break;
			case MEDICAL_ITEM:
				time = sp.getLong("medical_item", 0l);
				break;
			case MEDICAL_NOTE:
				time = sp.getLong("medical_note", 0l);
				break;
			case SUB_MEDICAL_ITEM:
				time = sp.getLong("sub_medical_item", 0l);
				break;
			case SUB_MEDICAL_NOTE:
				time = sp.getLong("sub_medical_note", 0l);
				break;
			case PATIENT_GROUP:
				time = sp.getLong("patient_group", 0l);
				break;
			case DOCTOR_GROUP:
				time = sp.getLong("doctor_group", 0l);
				break;
			case MY_PATIENTS:
				time = sp.getLong("my_patients", 0l);
				break;
			case MIX_PATIENTS:
				time = sp.getLong("mix_patients", 0l);
				break;
			case ADD_FRIEND:
				time = sp.getLong("add_friend", 0l);
				break;
			case MEDICAL_NOTE_CREATE:
				time = sp.getLong("medical_note_create", 0l);
				break;
			case DEPARTMENT:
				// DEPARTMENT reads "department_notices", not "department"; put uses the same key,
				// so both methods must stay in step when keys change.
				time = sp.getLong("department_notices", 0l);
				break;
			case APPROVE:
				time = sp.getLong("approve_notices", 0l);
				break;
			case MEDICALNOTE:
				time = sp.getLong("medical_note_notices", 0l);
				break;
			case PATIENT:
				time = sp.getLong("patient_notices", 0l);
				break;
		}

		return time;
	}

	/**
	 * 保存刷新时间线
	 *
	 * @param value 时间戳
	 * @param type  刷新类别
	 * @return 是否成功
	 */
	public boolean put(long value, LineType type) {
		String user = SharedPrefenceUtil.getString("userId", "");
		String departId = SharedPrefenceUtil.getString("departId", "");
		SharedPreferences sp = context.getSharedPreferences("time_line_" + user + departId, Context.MODE_PRIVATE);
		// A single putLong goes into the editor, and commit writes it synchronously and reports
		// success.
		SharedPreferences.Editor ed = sp.edit();
		switch (type) {
			case MEMBERS:
				ed.putLong("members", value);
				break;
			case DEPT_PATIENTS:
				ed.putLong("dept_patients", value);
				break;
			case ADD_FRIEND:
				ed.putLong("add_friend", value);
				break;
			case NOTICE:
				ed.putLong("notice", value);
				break;
			case FRIEND_PATIENT:
				ed.putLong("friend_patient", value);
				break;
			case FRIEND_DOCTOR:
				ed.putLong("friend_doctor", value);
				break;
			case NOTICE_BY_TYPE:
				ed.putLong("notice_by_type", value);
				break;
			case MEDICAL_ITEM:
				ed.putLong("medical_item", value);
				break;
			case MEDICAL_NOTE:
				ed.putLong("medical_note", value);
				break;
			case SUB_MEDICAL_ITEM:
				ed.putLong("sub_medical_item", value);
				break;
			case SUB_MEDICAL_NOTE:
				ed.putLong("sub_medical_note", value);
				break;
			case PATIENT_GROUP:
				ed.putLong("patient_group", value);
				break;
			case DOCTOR_GROUP:
				ed.putLong("doctor_group", value);
				break;
			case MY_PATIENTS:
				ed.putLong("my_patients", value);
				break;
			case MIX_PATIENTS:
				ed.putLong("mix_patients", value);
				break;
			case MEDICAL_NOTE_CREATE:
				ed.putLong("medical_note_create", value);
				break;
			case DEPARTMENT:
				ed.putLong("department_notices", value);
				break;
			case APPROVE:
				ed.putLong("approve_notices", value);
				break;
			case MEDICALNOTE:
				ed.putLong("medical_note_notices", value);
				break;
			case PATIENT:
				ed.putLong("patient_notices", value);
				break;
		}

		return ed.commit();
	}
}
