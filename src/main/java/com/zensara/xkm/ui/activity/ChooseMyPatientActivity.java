/*
 * Lets the user pick several of their own patients and returns them as a list; patients passed in
 * through the "origin" extra start out checked. A network manager refreshes the patient data, and
 * its notify callback starts DBTask. DBTask reads the user's MyPatientModel rows inside a
 * transaction, converts them to PatientModel and sorts them by sort letter and name. The task's
 * result fills the adapter, which also serves the search filter and the side bar's letter jump.
 * The dialog helper waits for event 1 from the notify callback and event 2 from the task's result.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientSortAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMyPatientsManager;
import cynodex.com.tools.widget.SideBar;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cynodex.com.tools.helper.DialogShowingHelper;

public class ChooseMyPatientActivity extends XkmBasicTemplateActivity implements View.OnClickListener, TextWatcher, OnNotifyCallListener {

    private final static String TAG = "ChoosePatientActivity";
    private PatientSortAdapter adapter;
    private ListView listView;
    private SideBar sideBar;
    private TextView dialog;
    private EditText etSearch;

    private NetMyPatientsManager myPatientsManager;
    private DialogShowingHelper showingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_patients);

        initViews();

        myPatientsManager = new NetMyPatientsManager(this, this, getWebService());
        showingHelper = new DialogShowingHelper(this, 2);

        myPatientsManager.setOnNotifyCallListener(this);
        myPatientsManager.callNetAction(false);
        showingHelper.eventStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // showingHelper is nulled here, and DBTask.onPostExecute tests it to tell that the screen
        // is gone.
        myPatientsManager.release();
        myPatientsManager = null;
        showingHelper = null;
    }

    private void initViews() {
        sideBar = (SideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        listView = (ListView) findViewById(R.id.lv_list);
        // Multiple choice mode makes getCheckedItemPositions keep a flag for each touched row,
        // which onClick reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        adapter = new PatientSortAdapter(this);
        listView.setAdapter(adapter);

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The list jumps by the first character of the touched letter; -1 means no patient
                // is filed under it, so the list stays put.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // The array can hold false entries for rows that were checked and then unchecked,
                // so only true values are collected. An array holding only false entries passes
                // the size test and returns an empty list.
                SparseBooleanArray sp = listView.getCheckedItemPositions();
                if (sp != null && sp.size() > 0) {
                    List<PatientModel> list = adapter.getList();
                    ArrayList<PatientModel> results = new ArrayList<PatientModel>();
                    for (int i = 0; i < sp.size(); i++) {
                        if (sp.valueAt(i)) {
                            int pos = sp.keyAt(i);
                            // Each checked position is used as an index into adapter.getList().
                            // SparseBooleanArray keys are ascending, so results keep list order.
                            results.add(list.get(pos));
                        }
                    }
                    Intent data = new Intent();
                    data.putExtra("data", results);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.toast(this, "请选择您的患者...");
                }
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
        // Each edit hands the whole text to the adapter's filter. The null check covers edits
        // before initViews creates the adapter, since the watcher is added first.
        if (adapter != null)
            adapter.getFilter().filter(s);
    }

    @Override
    public void onNotifyCall(String tag) {
        // The network result is not used directly: the local table is re-read on a background
        // thread. Event 1 ends now, while event 2 waits for that read.
        DBTask dbTask = new DBTask();
        dbTask.execute();
        showingHelper.eventEnd(1);
    }

    private class DBTask extends AsyncTask<Object, Void, List> {

        @Override
        protected List doInBackground(Object... params) {
            // finally ends the transaction even when conversion or sorting throws, and in that
            // case null is returned.
            ActiveAndroid.beginTransaction();
            List<PatientModel> list;
            try {
                String userId = SharedPrefenceUtil.getString("userId", "");
                List<MyPatientModel> myPatientModelList = new Select()
                        .from(MyPatientModel.class)
                        .where("doctor_id = ?", userId)
                        .orderBy("sort_order asc")
                        .execute();

                LogUtil.i(TAG, "select: " + myPatientModelList.toString());
                ActiveAndroid.setTransactionSuccessful();
                list = new ArrayList<>(myPatientModelList.size());

                if (myPatientModelList != null) {
                    for (MyPatientModel m : myPatientModelList) {
                        // The JSON round trip copies the fields the two models share into a new
                        // PatientModel.
                        String json = JSONUtil.toJson(m);
                        PatientModel p = JSONUtil.fromJson(json, PatientModel.class);
                        list.add(p);
                    }
                }

                /** 对从数据库中得到的list按名字排序*/
                if (list != null)
                    Collections.sort(list, new Comparator<PatientModel>() {
                        @Override
                        public int compare(PatientModel lhs, PatientModel rhs) {
                            if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
                                return lhs.getName().compareTo(rhs.getName());
                            } else if (lhs.getSortLetter().equals("@") || rhs.getSortLetter().equals("#")) {
                                return -1;
                            } else if (lhs.getSortLetter().equals("#") || rhs.getSortLetter().equals("@")) {
                                return 1;
                            } else {
                                if (lhs.getSortLetter().equals(rhs.getSortLetter())) {
                                    return lhs.getName().compareTo(rhs.getName());
                                } else {
                                    return lhs.getSortLetter().compareTo(rhs.getSortLetter());
                                }
                            }
                        }
                    });

            } catch (Exception e) {
                return null;
            } finally {
                ActiveAndroid.endTransaction();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            // The cast to ArrayList below holds because doInBackground always builds an ArrayList.
            super.onPostExecute(list);
            // Nothing is touched once the activity is finishing or destroyed (onDestroy nulls
            // showingHelper), including ending event 2.
            if (!isFinishing() && showingHelper != null) {
                if (list != null && !list.isEmpty()) {
                    LogUtil.i(TAG, "set Adapter");
                    ArrayList<PatientModel> patients = (ArrayList<PatientModel>) list;
                    adapter.updateListView(patients);
                    // Each row whose patientId matches an "origin" patient is checked, so a commit
                    // returns the earlier selection unless the user unchecks it. For n rows and m
                    // origins this takes up to n×m comparisons.
                    ArrayList<PatientModel> origins = getIntent().getParcelableArrayListExtra("origin");
                    if (origins != null){
                        for (int i = 0; i < patients.size(); i++) {
                            PatientModel item = patients.get(i);
                            for (PatientModel p : origins){
                                if (item.getPatientId().equals(p.getPatientId())){
                                    listView.setItemChecked(i, true);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Event 2 ends for a null or empty list too, so a failed read does not leave the
                // dialog waiting.
                showingHelper.eventEnd(2);
            }
        }
    }
}
