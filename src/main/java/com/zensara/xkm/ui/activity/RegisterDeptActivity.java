/*
 * Collects the hospital, department, position and creator name for a department registration, then
 * sends a HospitalDepartmentVo to DeptCertificationActivity. initViews wires the views, requests
 * the department list at once and runs a hospital search as the user types. It also fills the
 * shared department object from intent extras. check() validates the fields and completes the same
 * object, resolving names to ids from the fetched lists when it can. When the "fail" extra is set,
 * the existing department id is carried instead of the phone and password.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zensara.xkm.R;
import com.zensara.xkm.match.DataAutoTextView;
import com.zensara.xkm.ui.fragment.PatientManageDialog;
import com.zensara.xkm.ui.fragment.PositionDialog;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.HsptAndDeptDataVo;

import java.util.Iterator;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.focus.ButtonEnableWatcher;

public class RegisterDeptActivity extends XkmBasicTemplateActivity implements
		View.OnClickListener, PatientManageDialog.OnMenuItemClickListener {

	private static final String TAG = "CreateDepartmentActivity";

	private DataAutoTextView etHospital;
	private DataAutoTextView etDepartment;
	private EditText etName;
	private TextView tvChoose;

	/**
	 * Written only by network callbacks and read by check(). The hospital list is set back to null
	 * whenever text is deleted from the hospital field, so check() may see null and fall back to
	 * the typed text.
	 */
	private List<HsptAndDeptDataVo.Data> hospitals;
	private List<HsptAndDeptDataVo.Data> departments;

	/**
	 * Created once in initViews and filled in stages: intent data first, then names or ids, type
	 * and creator on each valid Next press. The same instance is sent every time.
	 */
	private HospitalDepartmentVo department;

	/**
	 * Read from the "fail" extra. It chooses whether the intent supplies a department id or a
	 * phone and password, and it is passed on unchanged to the next screen.
	 */
	private boolean failCert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_dept);

		initViews();
	}

	private void initViews() {
		etHospital = (DataAutoTextView) findViewById(R.id.et_hospital);
		etDepartment = (DataAutoTextView) findViewById(R.id.et_room);
		etName = (EditText) findViewById(R.id.et_name);
		tvChoose = (TextView) findViewById(R.id.tv_choose);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvHint = (TextView) findViewById(R.id.tv_hint);

		tvChoose.setOnClickListener(this);

		Button btnNext = (Button) findViewById(R.id.bt_next);
		btnNext.setOnClickListener(this);

		View ivBack = findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);

		new ButtonEnableWatcher(btnNext, etHospital, etDepartment, tvChoose,
				etName);

		int dropDownHeight = DisplayUtil.dip2px(this, 200);
		etHospital.setDropDownHeight(dropDownHeight);
		// A threshold of 1 lets the dropdown filter from the first typed character.
		etHospital.setThreshold(1);
		etDepartment.setDropDownHeight(dropDownHeight);
		etDepartment.setThreshold(1);

		etHospital.addTextChangedListener(new TextWatcher() {

			// Gates the remote search to one request until text is deleted, because a deletion
			// (count 0) re-arms it. Example: typing "A" then "AB" sends one query for "A".
			// Deleting "B" re-arms the flag, and afterTextChanged then queries "A" again.
			private boolean first = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtil.i(TAG, s + ", on " + start + ", " + before + ", "
						+ count);
				if (count == 0) {
					first = true;
					hospitals = null;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtil.i(TAG, s + ", before " + start + ", " + after + ", "
						+ count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.i(TAG, "after, " + s.toString());
				if (s.length() >= 1 && first) {

					// Captures the queried text, so the filter applied when the response arrives
					// matches the request rather than the field's later contents.
					final String key = s.toString();

					Call<HsptAndDeptDataVo> call = getWebService()
							.getHospitalDatas(s.toString());
					requestNetwork(call, false,
							new NetResponseListener<HsptAndDeptDataVo>() {

								@Override
								public void onResponse(HsptAndDeptDataVo body) {
									// Only a response message of "1" counts as success; any other
									// value leaves the list and dropdown unchanged.
									if ("1".equals(body.getResponseMsg())) {
										hospitals = body.getDatas();
										etHospital.setMatchData(body
												.getDatas());
										if (!body.getDatas().isEmpty()) {
											etHospital.setFilterString(key);
											etHospital.showDropDown();
										}
									}
								}
							});
					// Cleared when the request is issued, not when it answers, so keystrokes typed
					// while it is in flight send nothing.
					first = false;
				}
			}
		});

		// Fetches the department list once, with no search key. It is never re-fetched while the
		// screen is open.
		Call<HsptAndDeptDataVo> call = getWebService().getDeparmentDatas();
		requestNetwork(call, false,
				new NetResponseListener<HsptAndDeptDataVo>() {

					@Override
					public void onResponse(HsptAndDeptDataVo body) {
						if ("1".equals(body.getResponseMsg())) {
							departments = body.getDatas();
							etDepartment.setMatchData(body.getDatas());
						}
					}
				});

		department = new HospitalDepartmentVo();
		failCert = getIntent().getBooleanExtra("fail", false);
		if (failCert) {
			String departId = getIntent().getStringExtra("departId");
			department.setdepartid(departId);
			tvTitle.setText(R.string.re_certificate);
		} else {
			department.setPhone(getIntent().getStringExtra("phone"));
			department.setPassword(getIntent().getStringExtra("password"));
		}
	}

	/**
	 * Returns the id of the first entry whose name equals the given name exactly. A null list or
	 * no match returns a fixed marker string, one for type 0 and another for any other type, which
	 * check() compares against to fall back to raw text. Example: with an entry named "X" whose id
	 * is "7", "X" gives "7" and "Y" gives the marker.
	 */
	private String getId(List<HsptAndDeptDataVo.Data> datas, String name,
			int type) {
		if (datas != null) {
			for (HsptAndDeptDataVo.Data d : datas) {
				if (name.equals(d.getName())) {
					return d.getId();
				}
			}
			if (type == 0) {
				return "Hospital_4135";
			}
			return "Department_2188";
		} else {
			if (type == 0) {
				return "Hospital_4135";
			}
			return "Department_2188";
		}
	}

	private void check() {
		String hospital = etHospital.getText().toString();
		String dept = etDepartment.getText().toString();
		String position = tvChoose.getText().toString();
		String name = etName.getText().toString();

		// Fields are checked in on-screen order. Only the first empty one is reported, and nothing
		// is sent.
		if (TextUtils.isEmpty(hospital)) {
			ToastUtils.toast(this, R.string.hint_input_hospital);
		} else if (TextUtils.isEmpty(dept)) {
			ToastUtils.toast(this, R.string.hint_input_department);
		} else if (TextUtils.isEmpty(position)) {
			ToastUtils.toast(this, R.string.hint_choose_position);
		} else if (TextUtils.isEmpty(name)) {
			ToastUtils.toast(this, R.string.hint_input_name);
		} else {
			// Resolution order: first the id the field itself holds for the text, then a name
			// match in the fetched list. If both fail, the typed text is stored in place of an id.
			if (TextUtils.isEmpty(etHospital.getDataId(hospital))) {
				String id = getId(hospitals, hospital, 0);
				if (id.equals("Hospital_4135")) {
					department.setHospital(hospital);
				} else {
					department.setHospital(id);
				}
			} else {
				department.setHospital(etHospital.getDataId(hospital));
			}
			if (TextUtils.isEmpty(etDepartment.getDataId(dept))) {
				String id = getId(departments, dept, 1);
				if (id.equals("Department_2188")) {
					department.setDepartment(dept);
				} else {
					department.setDepartment(id);
				}
			} else {
				department.setDepartment(etDepartment.getDataId(dept));
			}
			int type;
			// Only the exact position text in this literal gives type 31; every other choice gives
			// 32. The value is also stored under "type".
			if ("\u79d1\u4e3b\u4efb".equals(position)) {
				type = 31;
			} else {
				type = 32;
			}
			department.setType(type);
			department.setCreator(name);

			// RoomMembersActivity reads this key to pick its action-menu labels, where 32 selects
			// the nurse-master list.
			SharedPrefenceUtil.putInt("type", type);

			Intent intent = new Intent(this, DeptCertificationActivity.class);
			intent.putExtra("data", department);
			intent.putExtra("fail", failCert);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.bt_next:
			check();
			break;
		case R.id.tv_choose:
			// Reuses a PositionDialog already registered under "position_dept" instead of adding a
			// second one. A new dialog gets type 0 in its arguments and this activity as its item
			// listener.
			Fragment dialog = getSupportFragmentManager().findFragmentByTag(
					"position_dept");
			PositionDialog positionMenu;
			if (dialog == null) {
				positionMenu = new PositionDialog();
				positionMenu.setCancelable(true);
				positionMenu.setOnMenuItemClickListener(this);
				Bundle args = new Bundle();
				args.putInt("type", 0);
				positionMenu.setArguments(args);
			} else {
				positionMenu = (PositionDialog) dialog;
			}
			positionMenu.show(getSupportFragmentManager(), "position_dept");
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuItemClick(int menuId, String menuText, String type,
			String from) {
		// Menu id 0 sets the chairman label and any other id sets the head-nurse label. check()
		// later compares this text with a fixed literal to choose type 31 or 32.
		if (menuId == 0) {
			tvChoose.setText(R.string.chairman);
		} else {
			tvChoose.setText(R.string.head_nurse);
		}
	}
}
