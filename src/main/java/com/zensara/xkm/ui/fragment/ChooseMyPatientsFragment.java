/*
 * Shows the signed-in doctor's own patients for selection. The rows are read from the local
 * database with a CursorLoader that filters on doctor_id equal to the stored userId and puts the
 * newest in_time first, while NetMyPatientsManager fetches from the network. A list given through
 * setPatientInfoList is shown as it is, and then neither the network nor the loader is used. With
 * selection type 1 a click also clears every check in the sibling ChooseDeptPatientsFragment and
 * records the clicked patient, so one patient is chosen across both lists. Other types just toggle
 * rows. The host activity must implement DialogController, and text typed in a watched field
 * filters the adapter.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ChooseMyPatientAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMyPatientsManager;
import com.zensara.xkm.manager.WebService;
import cynodex.com.tools.widget.SideBar;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.listener.DialogController;

public class ChooseMyPatientsFragment extends Fragment implements
        TextWatcher, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = ChooseMyPatientsFragment.class.getSimpleName();
    private ChooseMyPatientAdapter chooseMyPatientAdapter;

    private MaterialRefreshLayout refreshLayout;
    private NetMyPatientsManager patientsManager;

    private String userId;

    private WebService webService;

    private DialogController dialogController;

    private ListView listView;

    private Loader<Cursor> loader;

    private TextView dialog;
    private SideBar sideBar;

    /**
     * If this is set before onActivityCreated, this list is shown and the network call and loader
     * are skipped.
     */
    private List<PatientInfo> patientInfoList;

    /**
     * Any value other than 1 gives independent multi-toggle on click; this is read at click time,
     * so it can change while the list is shown.
     */
    private int mSelectionType;

    private ChooseDeptPatientsFragment chooseDeptPatientsFragment;
    /**
     * This is written only by the type 1 click path or by the sibling fragment through the setter,
     * which clears it when the sibling takes the selection.
     */
    private PatientInfo currentCheckedPatientModel;


    public PatientInfo getCurrentCheckedPatientModel() {
        return currentCheckedPatientModel;
    }

    public void setCurrentCheckedPatientModel(PatientInfo currentCheckedPatientModel) {
        this.currentCheckedPatientModel = currentCheckedPatientModel;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_patients, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);
        View emptyView = view.findViewById(R.id.list_empty_view);
        listView.setEmptyView(emptyView);

        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A refresh calls the network without the progress dialog; the manager's notify
                // callback, set in getNetDatas, ends the refresh.
                getNetDatas(false);
            }
        });

        sideBar = (SideBar) view.findViewById(R.id.sidebar);

        view.findViewById(R.id.dialog);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 from the adapter means that letter has no rows, so the list stays where it
                // is.
                int position = chooseMyPatientAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        chooseMyPatientAdapter = new ChooseMyPatientAdapter(getActivity());
        listView.setAdapter(chooseMyPatientAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selection type 1: single choice across both patient lists
                if (mSelectionType == 1) {
                    //清除科室病人的选择状态
                    if (chooseDeptPatientsFragment != null) {
                        // The sibling's adapter must exist by the time of the click, because
                        // getChooseDptPatientAdapter() is dereferenced directly.
                        List<PatientInfo> patientModels =
                                chooseDeptPatientsFragment.getChooseDptPatientAdapter().getPatientModels();
                        if (patientModels != null) {
                            for (PatientInfo patientModel : patientModels) {
                                patientModel.setIsChecked(false);
                            }

                            chooseDeptPatientsFragment.getChooseDptPatientAdapter().notifyDataSetChanged();

                            chooseDeptPatientsFragment.setCurrentCheckedPatientModel(null);
                        }
                    }

                    //清除我的病人的选择状态
                    List<PatientInfo> myPatientInfos = chooseMyPatientAdapter.getPatientModels();
                    if (myPatientInfos != null) {
                        for (PatientInfo patientInfo : myPatientInfos) {
                            patientInfo.setIsChecked(false);
                        }
                    }

                    PatientInfo p = chooseMyPatientAdapter.getItem(position);
                    if (p.isChecked()) {
                        p.setIsChecked(false);
                    } else {
                        p.setIsChecked(true);
                    }
                    //当前选择的对象
                    currentCheckedPatientModel = p;
                    chooseMyPatientAdapter.notifyDataSetChanged();


                } else {
                    // Multi-toggle flips only the clicked row and leaves
                    // currentCheckedPatientModel as it was.
                    PatientInfo p = chooseMyPatientAdapter.getItem(position);
                    if (p.isChecked()) {
                        p.setIsChecked(false);
                    } else {
                        p.setIsChecked(true);
                    }
                    chooseMyPatientAdapter.notifyDataSetChanged();
                }


            }

        });


        // patientInfoList comes from setPatientInfoList and must be set before this point to take
        // effect.
        if (patientInfoList != null) {
            chooseMyPatientAdapter.update(patientInfoList);

        } else {
            // The network load shows the dialog here. The loader is first created with initLoader,
            // and if the fragment already holds one, for example after its view was rebuilt, it is
            // restarted so the query runs again. The same loader id is destroyed in onDetach.
            getNetDatas(true);
            if (loader == null) {
                loader = getLoaderManager().initLoader(18, null, this);
            } else {
                loader = getLoaderManager().restartLoader(18, null, this);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DialogController, or this cast throws; the controller is passed
        // to NetMyPatientsManager.
        this.dialogController = (DialogController) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroying the loader on detach stops cursor results from arriving after the fragment
        // has left its activity.
        getLoaderManager().destroyLoader(18);
        dialogController = null;
    }

    /**
     * The web service, userId and manager are each built once and reused. Every call then runs
     * callNetAction, and show decides whether the manager gets the dialog flag.
     */
    private void getNetDatas(boolean show) {
        if (webService == null) {
            webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
        }

        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }

        if (patientsManager == null) {
            //my patients
            patientsManager = new NetMyPatientsManager(getActivity(), dialogController, webService);
            patientsManager.setOnNotifyCallListener(new OnNotifyCallListener() {
                @Override
                public void onNotifyCall(String tag) {
                    // This callback can fire after the view has gone, hence the null check.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                }
            });

        }


        patientsManager.callNetAction(show);


    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (chooseMyPatientAdapter != null) {
            // Filter.filter runs the filtering off the calling thread and publishes the result to
            // the adapter afterwards.
            chooseMyPatientAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        // If creating the provider URI throws NullPointerException, Uri.EMPTY is used instead so
        // that a loader can still be returned.
        try {
            uri = ContentProvider.createUri(MyPatientModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }

        // userId is read from the stored prefs if getNetDatas has not run yet; it stays null if no
        // "userId" is stored.
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }

        // userId fills the single doctor_id placeholder, and "in_time desc" puts the most recently
        // admitted patients first.
        String[] arg = new String[]{userId};
        LogUtil.i(TAG, "onCreateLoader: " + userId);
        return new CursorLoader(getActivity(), uri, null, "doctor_id = ?",
                arg, "in_time desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG, "onLoadFinished");
        if (data != null) {
            List<PatientInfo> myPatientModels = new ArrayList<>(data.getCount());
            // The cursor is rewound to before the first row so that a cursor handed over again is
            // read from the start.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                // Each row is copied column by column into a MyPatientModel and then converted to
                // the PatientInfo form the adapter shows.
                MyPatientModel patientModel = new MyPatientModel();
                patientModel.setPatientId(data.getString(data.getColumnIndex("patient_id")));
                patientModel.setDoctorId(data.getString(data.getColumnIndex("doctor_id")));
                patientModel.setName(data.getString(data.getColumnIndex("name")));
                patientModel.setPhone(data.getString(data.getColumnIndex("phone")));
                patientModel.setIcon(data.getString(data.getColumnIndex("icon")));
                patientModel.setMain(data.getString(data.getColumnIndex("main_doctor")));
                patientModel.setBed(data.getString(data.getColumnIndex("bed_num")));
                patientModel.setIntime(data.getLong(data.getColumnIndex("in_time")));
                patientModel.setOuttime(data.getLong(data.getColumnIndex("out_time")));
                patientModel.setStatus(data.getInt(data.getColumnIndex("status")));
                patientModel.setOut(data.getInt(data.getColumnIndex("out_state")));
                patientModel.setSortLetter(data.getString(data.getColumnIndex("sort_letter")));
                patientModel.setNote(data.getString(data.getColumnIndex("note")));
                patientModel.setServerTime(data.getLong(data.getColumnIndex("server_time")));
                // logon is stored as an integer; only 1 maps to true.
                patientModel.setLogon(data.getInt(data.getColumnIndex("logon")) == 1);
                patientModel.setImid(data.getString(data.getColumnIndex("im_id")));

                myPatientModels.add(TranslateDBObjToVo.fromMyPatientModelToPatientInfo(patientModel));
            }

            // The adapter's contents are replaced by the query result, and the loader keeps
            // ownership of the cursor. A null cursor leaves the list as it was.
            chooseMyPatientAdapter.update(myPatientModels);
        }


        // This runs after every load, including loads the database triggers without a pull.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * 1 selects single choice across both patient lists; it should be set before the user starts
     * clicking.
     */
    public void setSelectionType(int selectionType) {
        this.mSelectionType = selectionType;
    }


    public ChooseMyPatientAdapter getChooseMyPatientAdapter() {
        return chooseMyPatientAdapter;
    }

    /**
     * This sibling is needed only by type 1 clicks, to clear its checks; when it is null, only
     * this list is cleared.
     */
    public void setChooseDeptPatientsFragment(ChooseDeptPatientsFragment chooseDeptPatientsFragment) {
        this.chooseDeptPatientsFragment = chooseDeptPatientsFragment;
    }


    /**
     * This must be called before onActivityCreated to take the place of the database and network
     * load.
     */
    public void setPatientInfoList(List<PatientInfo> patientInfoList) {
        this.patientInfoList = patientInfoList;
    }
}
