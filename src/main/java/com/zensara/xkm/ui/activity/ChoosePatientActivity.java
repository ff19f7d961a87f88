/*
 * Shows the signed-in doctor's department patients and own patients in one searchable list with a
 * letter index, and opens a new medical note for the tapped patient. onCreate builds the views,
 * then getPatients either fetches the mixed patient lists from the server or, when offline, goes
 * straight to the database. Both paths end in DBTask. It saves any fetched rows, reads both tables
 * back, merges and sorts them off the main thread, and gives the result to PatientSortAdapter in
 * onPostExecute. departId, userId and serverTime are set on the main thread before the task starts
 * and are read by the task in the background.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientSortAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.manager.TimelineManager;
import cynodex.com.tools.widget.SideBar;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.AllPatientsVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Call;

public class ChoosePatientActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher {

    private static final String TAG = "ChoosePatientActivity";
    /**
     * Created the first time DBTask runs and kept for later runs. It converts each PatientInfo to
     * a database model by writing it to JSON and reading it back.
     */
    private ObjectMapper objectMapper;
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private PatientSortAdapter adapter;
    private EditText etSearch;
    /**
     * Read from shared preferences on the first load, with an empty string as the default.
     * Together with userId it scopes both the server request and the database queries.
     */
    private String departId;
    /**
     * Time returned with the last server response. It is stamped on every saved row and then
     * stored as the timeline mark once the rows are written.
     */
    private long serverTime;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_patients);
        initViews();
        getPatients();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }
    /**
     * Loads from the server when the network is up, otherwise from the local database only. The
     * progress dialog stays up until DBTask's onPostExecute runs.
     */
    private void getPatients() {

        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", "");
        }
        // initViews has already shown the dialog on the first load, so it is shown again only if
        // it was dismissed.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (CommonUtil.checkNetEnable(this)) {
            //有网络
            TimelineManager tm = TimelineManager.getInstance(this);
            // The MIX_PATIENTS mark that DBTask stored after the previous save is passed as the
            // request's time argument.
            long time = tm.get(TimelineManager.LineType.MIX_PATIENTS);
            Call<AllPatientsVo> call = getWebService().getMixPatients(userId, departId, time);
            requestNetwork(call, false, new NetResponseListener<AllPatientsVo>() {
                @Override
                public void onResponse(final AllPatientsVo body) {
                    // Only a response message of "1" starts the save. For any other message no
                    // DBTask runs and the list is not filled.
                    if ("1".equals(body.getResponseMsg())) {
                        final List<PatientInfo> deptPatients = body.getPatients();
                        final List<PatientInfo> myPatients = body.getMypatients();
                        // Must be set before the task starts, because doInBackground reads it to
                        // stamp the rows and the timeline.
                        serverTime = body.getTime();
                        DBTask task = new DBTask();
                        // The arguments are positional: the mode string, then the department
                        // patients, then the doctor's own patients.
                        task.execute("save_", deptPatients, myPatients);
                    }
                }
            });
        } else {
            //没网络, 只从数据库读取数据
            DBTask task = new DBTask();
            // The "get_" mode skips saving and runs only the database queries.
            task.execute("get_");
        }
    }


    private void initViews() {
        progressDialog.show();
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.lv_list);
        sortListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        adapter = new PatientSortAdapter(this);
        sortListView.setAdapter(adapter);

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Looks up the first row in the touched letter's section. A result of -1 means no
                // patient falls under that letter, so the list is not moved.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are PatientModel instances, and only the patient id goes to the note
                // screen. finish removes this chooser, so going back from the note does not return
                // here.
                PatientModel p = (PatientModel) adapter.getItem(position);
                Intent intent = new Intent(ChoosePatientActivity.this, NewMedicalNoteActivity.class);
                intent.putExtra("patient", p.getPatientId());
                startActivity(intent);
                finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (adapter != null) {
            // Each edit reruns the adapter's filter with the whole current text, so clearing the
            // field passes an empty query.
            adapter.getFilter().filter(s);
        }
    }

    /**
     * Background worker used by both load paths. It returns a list of PatientModel, or null when
     * any step throws.
     */
    private class DBTask extends AsyncTask<Object, Void, List> {

        @Override
        protected List doInBackground(Object... params) {
            //做保存
            String type = (String) params[0];
            List<PatientInfo> deptPatients = null;
            List<PatientInfo> myPatients = null;
            if (objectMapper == null) {
                synchronized (ChoosePatientActivity.class){
                    objectMapper = new ObjectMapper();
                }

            }
            // Writes and reads share one transaction. endTransaction in the finally block commits
            // only if setTransactionSuccessful was reached, so an exception while saving rolls the
            // inserts back.
            ActiveAndroid.beginTransaction();
            try {
                //首先保存数据库
                if ("save_".equals(type)) {
                    deptPatients = (List<PatientInfo>) params[1];
                    myPatients = (List<PatientInfo>) params[2];
                    if (deptPatients != null) {
                        for (PatientInfo patientInfo : deptPatients) {
                            // PatientInfo fields are matched to PatientModel through a JSON round
                            // trip. Each row is then stamped with the current doctor, department
                            // and server time before saving.
                            String json = objectMapper.writeValueAsString(patientInfo);
                            PatientModel patientModel = objectMapper.readValue(json, PatientModel.class);
                            patientModel.setDoctorId(userId);
                            patientModel.setDepartId(departId);
                            patientModel.setServerTime(serverTime);
                            patientModel.save();
                        }
                    }
                    if (myPatients != null) {
                        for (PatientInfo patientInfo : myPatients) {
                            String json = objectMapper.writeValueAsString(patientInfo);
                            // Own patients are stamped with the doctor and server time but no
                            // department id, which matches the later query that filters them by
                            // doctor only.
                            MyPatientModel patientModel = objectMapper.readValue(json, MyPatientModel.class);
                            patientModel.setDoctorId(userId);
                            patientModel.setServerTime(serverTime);
                            patientModel.save();
                        }
                    }
                }
                //再查询数据库
                String departSort = "sort_order asc";
                // Department rows are read back for this department and doctor together, and own
                // rows for the doctor alone. The sort_order ordering is later replaced by the
                // comparator below.
                List<PatientModel> depts = new Select().from(PatientModel.class).where("depart_id = ? and doctor_id = ?", departId, userId).orderBy(departSort).execute();
                String mySort = "sort_order asc";
                List<MyPatientModel> list = new Select().from(MyPatientModel.class).where("doctor_id = ?", userId).orderBy(mySort).execute();
                LogUtil.i(TAG, "select: " + list.toString());
                ActiveAndroid.setTransactionSuccessful();
                if ("save_".equals(type)) {
                    // The new mark is stored only after fresh rows were written, so the offline
                    // "get_" path leaves it unchanged.
                    TimelineManager.getInstance(ChoosePatientActivity.this).put(serverTime, TimelineManager.LineType.MIX_PATIENTS);
                }
                if (list != null) {
                    if (depts == null) {
                        depts = new ArrayList<PatientModel>(list.size());
                    }
                    // Each own patient is converted to a PatientModel and added only if the
                    // department list holds no equal one. This way a patient who is in both lists
                    // appears once.
                    for (MyPatientModel patientModel : list) {
                        String json = JSONUtil.toJson(patientModel);
                        PatientModel p = JSONUtil.fromJson(json, PatientModel.class);
                        LogUtil.i(TAG, "contains: " + depts.contains(p));
                        if (!depts.contains(p)) {
                            depts.add(p);
                        }
                    }
                }
                if (depts != null) {
                    // Orders rows by sort letter, with "@" before every other letter and "#" after
                    // every other letter; equal letters fall back to comparing names. For example,
                    // lhs "#" against rhs "B" returns 1, and lhs "A" against rhs "#" returns -1,
                    // so "#" rows end up last.
                    Collections.sort(depts, new Comparator<PatientModel>() {
                        @Override
                        public int compare(PatientModel lhs, PatientModel rhs) {
                            if(lhs.getSortLetter().equals(rhs.getSortLetter())){
                                return lhs.getName().compareTo(rhs.getName());
                            }
                            if(!lhs.getSortLetter().equals("@") && !rhs.getSortLetter().equals("#")){
                                if(!lhs.getSortLetter().equals("#") && !rhs.getSortLetter().equals("@")){
                                    if(lhs.getSortLetter().equals(rhs.getSortLetter())){
                                        return lhs.getName().compareTo(rhs.getName());
                                    }
                                    return lhs.getSortLetter().compareTo(rhs.getSortLetter());
                                } else {
                                    return 1;
                                }
                            }
                            return -1;
                        }
                    });
                }

                return depts;
            } catch (Exception e) {
                // A failure anywhere returns null, which onPostExecute treats the same as an empty
                // result.
                return null;
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // The dialog is dismissed whether or not data arrived. A null or empty result leaves
            // the adapter's current rows in place.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (list != null && !list.isEmpty()) {
                LogUtil.i(TAG, "set Adapter");
                final ArrayList<PatientModel> patients = (ArrayList<PatientModel>) list;
                adapter.updateListView(patients);
            }
        }
    }

}
