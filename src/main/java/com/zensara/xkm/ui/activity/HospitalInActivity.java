/*
 * Collects one inpatient's name, bed number, phone and attending doctor, checks them against
 * locally stored patients, and submits them with the stored department id through addPatients. The
 * doctor is picked in ChooseDoctorActivity. The batch button instead adds the current valid entry
 * to the patients list and passes that list to PatientTypedInActivity, whose result replaces the
 * list. Both submit paths build entries through getInputEntity, which does the field checks and
 * the local duplicate checks. Leaving the screen waits on a confirmation dialog until the exit
 * flag is set.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetPatientsManager;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.PatientForAdded;
import com.zensara.xkm.vo.PatientListVo;
import com.zensara.xkm.vo.PatientsRespVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.focus.BothTextFoucsHelper;
import cynodex.com.tools.focus.ButtonEnableWatcher;

public class HospitalInActivity extends XkmBasicTemplateActivity implements View.OnClickListener, OnNotifyCallListener {
	protected static final String TAG = HospitalInActivity.class.getSimpleName();
	
	/**
	 * Request code for the doctor chooser. The batch screen uses the literal 22, which
	 * onActivityResult checks.
	 */
	private static final int REQ_CHOOSE_DOCTOR = 0x123;
	
	private TextView tvDoctor;
	private EditText etName;
	private EditText etBed;
	private EditText etPhone;
	
	/**
	 * Entries passed to and from the batch screen and sent to addPatients; the confirm button
	 * reduces the list to the single current entry.
	 */
	private ArrayList<PatientForAdded> patients;
	private CancelDialog cancelDialog;
	/**
	 * Set only when the user confirms the cancel dialog. Until then, onBackPressed shows the
	 * dialog instead of leaving.
	 */
	private boolean exit;
	
	/**
	 * Id of the chosen attending doctor, set from the chooser result. It stays null until a doctor
	 * is picked, and it is copied into each built entry.
	 */
	private String doctorId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_in);
		patients = new ArrayList<PatientForAdded>();
		initViews();
		//call net
		NetPatientsManager manager = new NetPatientsManager(HospitalInActivity.this, this, getWebService());
		manager.setOnNotifyCallListener(this);
		manager.callNetAction(true);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_menu).setOnClickListener(this);
		
		LinearLayout root_name = (LinearLayout) findViewById(R.id.ll_name);
		LinearLayout root_phone = (LinearLayout) findViewById(R.id.ll_phone);
		LinearLayout root_bed = (LinearLayout) findViewById(R.id.ll_bed);
		tvDoctor = (TextView) findViewById(R.id.tv_doctor);
		tvDoctor.setOnClickListener(this);
		Button btSure = (Button) findViewById(R.id.bt_sure);
		btSure.setOnClickListener(this);
		
		etName = (EditText) findViewById(R.id.et_name);
		etBed = (EditText) findViewById(R.id.et_bed);
		etPhone = (EditText) findViewById(R.id.et_phone);
		
		new BothTextFoucsHelper(root_name, etName, null);
		new BothTextFoucsHelper(root_phone, etPhone, null);
		new BothTextFoucsHelper(root_bed, etBed, null);
		
		new ButtonEnableWatcher(btSure,tvDoctor,etName,etBed,etPhone);
	}
	
	private void showCancelDialog() {
		// The dialog is built once. Confirming it sets exit and calls onBackPressed again, which
		// this time takes the super path and closes the screen.
		if (cancelDialog == null){
			cancelDialog = new CancelDialog(HospitalInActivity.this);
			cancelDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
				@Override
				public void onCommited(Object data) {
					exit = true;
					HospitalInActivity.this.onBackPressed();
				}
			});
		}
		cancelDialog.show("cancel", "放弃录入住院患者?");
	}
	
	@Override
	public void onBackPressed() {
		if (exit){
			super.onBackPressed();
		}else {
			showCancelDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent select = null;
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.bt_sure:
				// Strict mode: a missing or invalid field shows a toast and returns null, so
				// nothing is sent. A valid entry replaces anything collected for the batch screen,
				// so this button submits exactly one patient.
				PatientForAdded onePatient = getInputEntity(false);
				if (onePatient != null){
					if (!patients.isEmpty()){
						patients.clear();
					}
					patients.add(onePatient);
					callNetWork();
				}
				break;
			case R.id.ll_menu:
				select = new Intent(this,PatientTypedInActivity.class);
				// Lenient mode returns null silently for an incomplete form, so the batch screen
				// can still open with the earlier entries. The contains check relies on
				// PatientForAdded's equals to avoid adding the same entry twice.
				onePatient = getInputEntity(true);
				if (onePatient != null && !patients.contains(onePatient)){
					patients.add(onePatient);
				}
				select.putParcelableArrayListExtra("data",patients);
				startActivityForResult(select,22);
				break;
			case R.id.tv_doctor:
				select = new Intent();
				// Passes the current choice to the chooser as a one-element list; when nothing is
				// chosen yet, the extra is left out.
				if (doctorId != null){
					ArrayList<String> choosed = new ArrayList<String>();
					choosed.add(doctorId);
					select.putStringArrayListExtra("data",choosed);
				}
				select.setClass(this,ChooseDoctorActivity.class);
				startActivityForResult(select, REQ_CHOOSE_DOCTOR);
				break;
		}
	}
	
	private void callNetWork() {
		PatientListVo vo = new PatientListVo();
		String departId = SharedPrefenceUtil.getString("departId", null);
		// Without a stored department id, only a toast is shown and no request is sent.
		if (TextUtils.isEmpty(departId)) {
			ToastUtils.toast(HospitalInActivity.this, R.string.hint_user_no_department);
		} else {
			vo.setDepartmentId(departId);
			vo.setList(patients);
			String json = JSONUtil.toJson(vo);
			LogUtil.i(TAG, json);
			Call<PatientsRespVo> call = getWebService().addPatients(vo);
			requestNetwork(call, true, new NetResponseListener<PatientsRespVo>() {
				@Override
				public void onResponse(PatientsRespVo body) {
					if ("1".equals(body.getResponseMsg())) {
						// On success the department-patients change is broadcast. The screen then
						// returns RESULT_OK to its caller when started with "back" true, or
						// otherwise opens XkmMainActivity with CLEAR_TOP and fixed tab extras. It
						// finishes in both cases.
						boolean back = getIntent().getBooleanExtra("back",false);
						ToastUtils.toast(HospitalInActivity.this, "录入患者成功...");
						Intent intent = new Intent("xkm.content.change.receiver");
						intent.putExtra("tag", "xkm_department_patients_change");
						sendBroadcast(intent);
						if (back){
							setResult(RESULT_OK);
						}else {
							intent = new Intent(HospitalInActivity.this, XkmMainActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("pos", 1);
							intent.putExtra("show",true);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						finish();
					} else {
						ToastUtils.toast(HospitalInActivity.this, body.getResponseMsg());
					}
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CHOOSE_DOCTOR && resultCode == RESULT_OK){
			// The chooser returns a string array with the doctor id at index 0 and the display
			// name at index 1. The name shown in tvDoctor is later read back as doctorName.
			String[] choosed = data.getStringArrayExtra("data");
			doctorId = choosed[0];
			tvDoctor.setText(choosed[1]);
		} else if (requestCode == 22 && resultCode == RESULT_OK && data != null && data.hasExtra("data")) {
			// the batch screen hands back the entries left after its removals
			patients = data.getParcelableArrayListExtra("data");
		}
	}
	
	/**
	 * Builds an entry from the form, or returns null. With typeInMode false it checks name, bed,
	 * phone, phone format and doctor in that order and toasts the first failure; with true it
	 * fails without a toast. Only the phone is trimmed, so name and bed are matched and stored
	 * exactly as typed.
	 */
	private PatientForAdded getInputEntity(boolean typeInMode) {
		PatientForAdded result = null;
		String name = etName.getText().toString();
		String bed = etBed.getText().toString();
		String phone = etPhone.getText().toString().trim();
		String doctor = tvDoctor.getText().toString();
		boolean nameEmpty = TextUtils.isEmpty(name);
		boolean bedEmpty = TextUtils.isEmpty(bed);
		boolean doctorEmpty = TextUtils.isEmpty(doctor);
		boolean phoneEmpty = TextUtils.isEmpty(phone);
		if (!typeInMode) {
			if (nameEmpty) {
				ToastUtils.toast(HospitalInActivity.this, "请输入患者姓名...");
				return result;
			}
			if (bedEmpty) {
				ToastUtils.toast(HospitalInActivity.this, "请输入分配的床位号...");
				return result;
			}
			if (phoneEmpty) {
				ToastUtils.toast(HospitalInActivity.this, "请输入患者手机号码...");
				return result;
			}
			if (!CommonUtil.isMobilePone(phone)) {
				ToastUtils.toast(HospitalInActivity.this, R.string.ver_phone_disable);
				return result;
			}
			if (doctorEmpty) {
				ToastUtils.toast(HospitalInActivity.this, "请选择主管医生...");
				return result;
			}
		} else {
			if (nameEmpty ||bedEmpty||phoneEmpty||doctorEmpty)
				return result;
			if (phoneEmpty || !CommonUtil.isMobilePone(phone))
				return result;
		}
		//check phone number
		List<Model> phones = null;
		// A phone already on a record that has a bed number counts as a current inpatient and is
		// rejected. If the query throws, phones stays null and this check passes.
		try {
			ActiveAndroid.beginTransaction();
			phones = new Select().from(PatientModel.class).
				where("phone = ? and bed_num is not null", phone).execute();
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ActiveAndroid.endTransaction();
		}
		if (phones != null && !phones.isEmpty()){
			ToastUtils.toast(this,String.format("号码%s已经是住院患者了, 不必再次录入",phone));
			return null;
		}
		
		LogUtil.i(TAG, "phone: "+JSONUtil.toJson(phones));
		
		List<Model> beds = null;
		// A bed counts as taken when a record with that bed number has out_time 0. As above, a
		// failed query leaves beds null and lets the entry through.
		try {
			ActiveAndroid.beginTransaction();
			beds = new Select().from(PatientModel.class).
				where("bed_num = ? and out_time = 0", bed).execute();
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			ActiveAndroid.endTransaction();
		}
		LogUtil.i(TAG, "bed:"+JSONUtil.toJson(beds));
		if (beds != null && !beds.isEmpty()){
			ToastUtils.toast(this,"床位号< "+bed+" >已经分配了...");
			return null;
		}
		// lend is always false here. submitId is the logged-in user id from preferences, and is
		// null when none is stored.
		result = new PatientForAdded();
		result.setName(name);
		result.setPhone(phone);
		result.setBedNumber(bed);
		result.setDoctorId(doctorId);
		result.setLend(false);
		result.setDoctorName(doctor);
		String userId = SharedPrefenceUtil.getString("userId", null);
		result.setSubmitId(userId);
		return result;
	}

	@Override
	public void onNotifyCall(String tag) {
	}
}
