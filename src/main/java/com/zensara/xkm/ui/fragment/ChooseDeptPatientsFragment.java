/*
 * Lists the patients of the signed-in doctor's department and lets the user check them. Rows come
 * from the local patient table through a CursorLoader. NetPatientsManager fetches from the server,
 * and its callback here only ends the pull-to-refresh animation. A list handed in through
 * setPatientInfoList before onActivityCreated replaces both sources. The host activity must
 * implement DialogController, and a linked ChooseMyPatientsFragment has all its checks cleared
 * when mSelectionType is 1; typed text filters the adapter, and the side bar jumps to a letter's
 * section.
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
import com.zensara.xkm.adapter.ChooseDptPatientAdapter;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetPatientsManager;
import com.zensara.xkm.manager.WebService;
import cynodex.com.tools.widget.SideBar;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.TranslateDBObjToVo;

import java.util.ArrayList;
import java.util.List;

import cynodex.com.tools.listener.DialogController;

/**
 * 选择科室的患者
 */

public class ChooseDeptPatientsFragment extends Fragment implements TextWatcher, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private final static String TAG = ChooseDeptPatientsFragment.class.getSimpleName();
    /**
     * 选项显示的list视图
     */
    private ListView listView;
    private SideBar sideBar;
    private TextView dialog;
    private DialogController dialogController;
    private NetPatientsManager patientsManager;
    private WebService webService;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Sibling list whose checks are cleared on each tap when mSelectionType is 1; it may stay
     * null, and then only this list is affected.
     */
    private ChooseMyPatientsFragment chooseMyPatientsFragment;
    private ChooseDptPatientAdapter patientAdapter;
    /**
     * Last loader from initLoader; when it is non-null, the next initLoader call restarts the
     * loader instead of creating it.
     */
    private Loader<Cursor> inLoader;
    /**
     * userId and departId are read from shared preferences on the first onCreateLoader and then
     * reused for the life of the fragment.
     */
    private String userId;
    private String departId;
    /**
     * Preset list from setPatientInfoList; when it is non-null, onActivityCreated shows it and
     * starts neither the loader nor the network fetch.
     */
    private List<PatientInfo> patientInfoList;
    /**
     * In mode 1, the most recently tapped patient; taps in other modes leave it unchanged.
     */
    private PatientInfo currentCheckedPatientModel;
    /**
     * A value of 1 makes checks exclusive across this list and the sibling list; any other value
     * toggles each row on its own.
     */
    private int mSelectionType;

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
                // Pull-to-refresh fetches again with show set to false, unlike the first load in
                // onActivityCreated.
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
                // Only the first character of the touched letter is looked up; -1 means no row is
                // in that section, so the list does not move.
                int position = patientAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        // 默认不显示
        sideBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are released here, so callbacks that run later, such as the network notify
        // listener, must check refreshLayout for null.
        sideBar = null;
        listView = null;
        refreshLayout = null;
        dialog = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        patientAdapter = new ChooseDptPatientAdapter(getActivity());
        listView.setAdapter(patientAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mode 1 unchecks every row in the sibling list and clears its current pick, then
                // unchecks every row here, so at most one patient across both lists stays checked.
                if (mSelectionType == 1) {
                    if (chooseMyPatientsFragment != null) {
                        List<PatientInfo> patientModels = chooseMyPatientsFragment.getChooseMyPatientAdapter().getPatientModels();
                        if (patientModels != null) {
                            for (PatientInfo patientModel : patientModels) {
                                patientModel.setIsChecked(false);
                            }
                            chooseMyPatientsFragment.getChooseMyPatientAdapter().notifyDataSetChanged();
                        }
                        chooseMyPatientsFragment.setCurrentCheckedPatientModel(null);
                    }
                    List<PatientInfo> dptPatientInfos = patientAdapter.getPatientModels();
                    if (dptPatientInfos != null) {
                        for (PatientInfo patientInfo : dptPatientInfos) {
                            patientInfo.setIsChecked(false);
                        }
                    }
                    // All rows were just unchecked, so this toggle always leaves the tapped
                    // patient checked, and that patient becomes the current pick.
                    PatientInfo p = patientAdapter.getItem(position);
                    if (p.isChecked()) {
                        p.setIsChecked(false);
                    } else {
                        p.setIsChecked(true);
                    }
                    currentCheckedPatientModel = p;
                    patientAdapter.notifyDataSetChanged();
                } else {
                    // Other modes toggle only the tapped row; currentCheckedPatientModel is not
                    // touched.
                    PatientInfo p = patientAdapter.getItem(position);
                    if (p.isChecked()) {
                        p.setIsChecked(false);
                    } else {
                        p.setIsChecked(true);
                    }
                    patientAdapter.notifyDataSetChanged();
                }
            }
        });
        // A preset list skips both the database query and the network call.
        if (patientInfoList != null) {
            patientAdapter.update(patientInfoList);
        } else {
            // The local query starts before the network fetch, and this first fetch passes show as
            // true.
            initLoader();
            getNetDatas(true);
        }
    }

    private void getNetDatas(boolean show) {
        // The service and the manager are built once and reused by later refreshes, so the notify
        // listener is registered only once.
        if (webService == null) {
            webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
        }
        if (patientsManager == null) {
            // The manager gets the DialogController captured in onAttach, which becomes null after
            // onDetach.
            patientsManager = new NetPatientsManager(getActivity(), dialogController, webService);
            patientsManager.setOnNotifyCallListener(new OnNotifyCallListener() {
                @Override
                public void onNotifyCall(String tag) {
                    // The view may already be destroyed when the call finishes, which is why
                    // refreshLayout is checked for null first.
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                }
            });
        }
        patientsManager.callNetAction(show);
    }

    private void initLoader() {
        Bundle bundle = new Bundle();
        // The first call creates loader 17; later calls restart it so the query runs again with
        // the new bundle. onDetach destroys the same id.
        if (inLoader == null) {
            inLoader = getLoaderManager().initLoader(17, bundle, this);
        } else {
            inLoader = getLoaderManager().restartLoader(17, bundle, this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that arrives before onActivityCreated has created the adapter is ignored.
        if (patientAdapter != null) {
            patientAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DialogController, or this cast throws
        // ClassCastException.
        dialogController = (DialogController) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Destroys the loader under the id that initLoader used, so no further onLoadFinished
        // calls arrive for it.
        getLoaderManager().destroyLoader(17);
        dialogController = null;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        try {
            // If building the content URI throws NullPointerException, the loader falls back to
            // Uri.EMPTY instead of failing.
            uri = ContentProvider.createUri(PatientModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }

        // Values are filled only when missing, so ids read once are kept; a missing departId
        // becomes an empty string, while a missing userId stays null.
        if (userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }
        if (departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }
        LogUtil.i(TAG, "onCreateLoader: " + userId + ", " + departId);
        // The argument order matches the placeholders, department first and doctor second. Rows
        // are sorted by bed_order, then bed_num, then the latest in_time first.
        String[] arg = {departId, userId};
        return new CursorLoader(getActivity(), uri, null, "depart_id = ? and doctor_id = ?", arg, "bed_order asc, bed_num asc, in_time desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG, "onLoadFinished");
        if (data != null) {
            List<PatientInfo> list = new ArrayList<>();
            // The cursor is rewound before the loop, so every row is read even if an earlier
            // delivery left the cursor moved.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                PatientModel patientModel = new PatientModel();
                patientModel.setBed(data.getString(data.getColumnIndex("bed_num")));
                patientModel.setPatientId(data.getString(data.getColumnIndex("patient_id")));
                patientModel.setName(data.getString(data.getColumnIndex("name")));
                patientModel.setServerTime(data.getLong(data.getColumnIndex("server_time")));
                patientModel.setIntime(data.getLong(data.getColumnIndex("in_time")));
                patientModel.setOuttime(data.getLong(data.getColumnIndex("out_time")));
                patientModel.setPhone(data.getString(data.getColumnIndex("phone")));
                patientModel.setIcon(data.getString(data.getColumnIndex("icon")));
                // The integer flags islend and logon become true only when the column holds
                // exactly 1.
                patientModel.setIslend(data.getInt(data.getColumnIndex("islend"))==1);
                patientModel.setStatus(data.getInt(data.getColumnIndex("status")));
                patientModel.setOut(data.getInt(data.getColumnIndex("out_state")));
                patientModel.setSortLetter(data.getString(data.getColumnIndex("sort_letter")));
                patientModel.setNote(data.getString(data.getColumnIndex("note")));
                patientModel.setMain(data.getString(data.getColumnIndex("main_doctor")));
                patientModel.setLogon(data.getInt(data.getColumnIndex("logon")) == 1);
                patientModel.setImid(data.getString(data.getColumnIndex("im_id")));
                // Each row is copied into a PatientModel and converted, so the adapter receives
                // PatientInfo objects rather than cursor rows.
                list.add(TranslateDBObjToVo.fromPatientModelToPatientInfo(patientModel));
            }
            // A null cursor leaves the adapter's current rows unchanged.
            patientAdapter.update(list);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void setSelectionType(int selectionType) {
        this.mSelectionType = selectionType;
    }

    public ChooseDptPatientAdapter getChooseDptPatientAdapter() {
        return patientAdapter;
    }

    public void setChooseMyPatientsFragment(ChooseMyPatientsFragment chooseMyPatientsFragment) {
        this.chooseMyPatientsFragment = chooseMyPatientsFragment;
    }

    /**
     * Takes effect only if called before onActivityCreated; a list set later is stored but not
     * shown.
     */
    public void setPatientInfoList(List<PatientInfo> patientInfoList) {
        this.patientInfoList = patientInfoList;
    }
}
