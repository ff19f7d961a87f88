/*
 * Lists hospitalized patients in one of two modes, chosen by the "get" extra. With "get" true, the
 * title shows the passed "count" and NetPatientsManager runs a network action. Its notify callback
 * then starts DBTask, which reads the logged-in doctor's patients with a bed in the stored
 * department from the local table and installs a DeptPatientAdapter. Otherwise the screen shows
 * the Patient4Count list passed as "data", with its size in the title. In both modes, tapping a
 * row opens PatientInfoActivity with that patient's id.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DeptPatientAdapter;
import com.zensara.xkm.adapter.PatientsInCountAdapter;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.Patient4Count;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetPatientsManager;
import com.zensara.xkm.util.SharedPrefenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院人数
 */
public class HospitalInCountActivity extends XkmBasicTemplateActivity implements View.OnClickListener {
	protected static final String TAG = HospitalInCountActivity.class.getSimpleName();
	private ListView listView;
	private PatientsInCountAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_in_count);
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_list);
		TextView title = (TextView) findViewById(R.id.tv_title);
		boolean get = getIntent().getBooleanExtra("get",false);
		if (get){
			CharSequence count = getIntent().getCharSequenceExtra("count");
			title.setText("住院人数("+count+")");
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Adapter adp = parent.getAdapter();
					// The list adapter is set only once DBTask finishes, so taps before then find
					// no DeptPatientAdapter and are ignored.
					if (adp instanceof DeptPatientAdapter) {
						DeptPatientAdapter adapter = (DeptPatientAdapter) adp;
						PatientModel patient = (PatientModel) adapter.getItem(position);
						Intent select = new Intent(HospitalInCountActivity.this, PatientInfoActivity.class);
						select.putExtra("patient", patient.getPatientId());
						startActivity(select);
					}
				}
			});
			NetPatientsManager	manager = new NetPatientsManager(this,this,getWebService());
			manager.setOnNotifyCallListener(new OnNotifyCallListener() {
				@Override
				public void onNotifyCall(String tag) {
					DBTask task = new DBTask();
					task.execute();
				}
			});
			manager.callNetAction(true);
		}else {
			ArrayList<Patient4Count> patients = getIntent().getParcelableArrayListExtra("data");
			// The title shows the count only when a list was passed, but the adapter is built
			// either way.
			if (patients != null){
				title.setText("今日入院("+patients.size()+")");
			}
			adapter = new PatientsInCountAdapter(this, patients);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Patient4Count patient = (Patient4Count) adapter.getItem(position);
					Intent select = new Intent(HospitalInCountActivity.this,PatientInfoActivity.class);
					select.putExtra("patient",patient.getId());
					startActivity(select);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
	}
	
	private class DBTask extends AsyncTask<Void,Void,List<PatientModel>> {
		@Override
		protected List<PatientModel> doInBackground(Void... params) {
			// When not stored, departId defaults to an empty string and userId to null. If the
			// query fails, the error is printed and null is passed to onPostExecute.
			List<PatientModel> result = null;
			String departId = SharedPrefenceUtil.getString("departId","");
			String userId = SharedPrefenceUtil.getString("userId",null);
			try {
				// Rows are sorted by bed_order and then bed_num, both ascending, with the latest
				// admission first within the same bed.
				ActiveAndroid.beginTransaction();
				result = new Select().from(PatientModel.class).
					where("depart_id = ? and doctor_id = ? and bed_num is not null ",departId,userId).
					orderBy("bed_order asc, bed_num asc, in_time desc").execute();
				ActiveAndroid.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				ActiveAndroid.endTransaction();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(List<PatientModel> result) {
			super.onPostExecute(result);
			// listView is nulled in onDestroy, so results arriving after destroy or while the activity
			// is finishing are dropped.
			if (listView != null && !HospitalInCountActivity.this.isFinishing()){
				// Each result gets a new adapter with its menu turned off, which replaces whatever
				// the list showed before.
				DeptPatientAdapter adapter = new DeptPatientAdapter(HospitalInCountActivity.this);
				adapter.setNoMenu(true);
				adapter.replace(result);
				listView.setAdapter(adapter);
			}
		}
	}
}
