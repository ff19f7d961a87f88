/*
 * Shows a pull-to-refresh list of patients returned by the sub-patients web call. The call uses
 * the department and user id read from shared preferences. Each successful response keeps the full
 * patient list (origins) and a sorted list of SubDoctor entries, each entry carrying its own
 * patients. setResultData can narrow the list to one SubDoctor's patients, and allChanged records
 * that. The state is copied into the arguments after each fetch and into the saved state, then
 * read back in onActivityCreated. onFocus adds a patient to the user's own patients on the server
 * and stores a local copy.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.SubPatientAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.entity.SubDoctor;
import com.zensara.xkm.entity.SubDoctorComparator;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.ui.activity.SubDoctorChooseActivity;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;
import com.zensara.xkm.vo.SubPatientsVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.LazyFragment;
import cynodex.com.tools.fragment.UriManager;
import cynodex.com.tools.listener.DialogController;

/**
 * The host activity must implement both OnFragmentInteractionListener and DialogController. Header
 * clicks go to the host as a Uri, and the loading dialog is shown through the host.
 */
public class SubPatientsFragment extends LazyFragment implements View.OnClickListener, TextWatcher, SubPatientAdapter.OnPatientFocusListener {
    private static final String TAG = SubPatientsFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    private DialogController dialogController;

    private TextView tvCount;
    private ListView listView;
    private View headerView;
    private MaterialRefreshLayout refreshLayout;
    private SubPatientAdapter patientAdapter;

    private WebService webService;

    /**
     * Set from the response's dtps and sorted with SubDoctorComparator. It is null until a fetch
     * or restore fills it, and setResultData looks up a doctor id here.
     */
    private List<SubDoctor> subDoctors;
    /**
     * Full patient list from the last successful response. The adapter returns to this list when
     * "all" is chosen after filtering.
     */
    private List<PatientInfo> origins;
    /**
     * True while the adapter shows one SubDoctor's patients instead of origins. It decides whether
     * storeDatas saves the adapter list under "list" and which list restoreDatas reloads.
     */
    private boolean allChanged;

    /**
     * Read lazily from preferences in getNetDatas and kept once non-null. Because the default is
     * null, userId is re-read on each fetch until a value is stored, while departId becomes "" at
     * worst.
     */
    private String userId;
    private String departId;

    @Override
    public View onCreateViewPre(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_patients, container, false);
        listView = (ListView) v.findViewById(R.id.lv_list);
        headerView = inflater.inflate(R.layout.header_patient_common, null);
        tvCount = (TextView) headerView.findViewById(R.id.tv_count);
        TextView tvMenu = (TextView) headerView.findViewById(R.id.tv_menu);
        tvMenu.setOnClickListener(this);

        refreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getNetDatas();
            }
        });

        // For stored user type 32 or 34 the menu label is replaced; every other type keeps the
        // layout's text.
        int type = SharedPrefenceUtil.getInt("type", 0);
        if(type == 32 || type == 34) {
            tvMenu.setText("我的下级护士");
        }

        // An empty ColorDrawable as selector shows no highlight on pressed rows.
        listView.setSelector(new ColorDrawable());
        listView.addHeaderView(headerView, null, false);

        patientAdapter = new SubPatientAdapter(getActivity());
        patientAdapter.setOnPatientFocusListener(this);
        listView.setAdapter(patientAdapter);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Only view references are cleared here; the network callbacks null-check tvCount,
        // refreshLayout and patientAdapter before using them.
        super.onDestroyView();
        listView = null;
        headerView = null;
        tvCount = null;
        refreshLayout = null;
        patientAdapter = null;

        LogUtil.i(TAG, "onDestroyView");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate: getActivity" + getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i(TAG, "setUserVisibleHint:" + isVisibleToUser);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Only OnFragmentInteractionListener is checked. The DialogController cast below throws
        // ClassCastException if the host lacks that interface.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) context;
        dialogController = (DialogController) context;
        LogUtil.i(TAG, "onAttach: " + context.toString());
    }

    @Override
    public void onDetach() {
        // Clearing the listener and dialog controller lets late network callbacks skip them
        // through their null checks.
        super.onDetach();
        mListener = null;
        dialogController = null;
        tvCount = null;
        refreshLayout = null;
        patientAdapter = null;
        subDoctors = null;
        origins = null;
    }

    @Override
    protected void lazyLoad() {
        getNetDatas();

        GuidanceShowManager showManager = GuidanceShowManager.getInstance(getActivity());
        boolean value = showManager.getBoolean("sub_patient", true);
        if(value) {
            showManager.saveBoolen("sub_patient", false);
            Intent intent = new Intent(getActivity(), GuidanceActivity.class);
            intent.putExtra("type", 12);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. For example, position 1 opens adapter item 0.
                if(position != 0) {
                    PatientInfo p = (PatientInfo) patientAdapter.getItem(position - 1);
                    Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
                    intent.putExtra("data", p);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
            }
        });

        LogUtil.i(TAG, "onActivityCreated");
        if(savedInstanceState != null) {
            restoreDatas(savedInstanceState);
        } else {
            restoreDatas(getArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds the service and ids on first use, then shows the loading dialog. It requests the list
     * only when the network is available; both branches end by dismissing the dialog and stopping
     * the refresh animation.
     */
    private void getNetDatas() {
        if (webService == null) {
            webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
        }
        if(userId == null) {
            userId = SharedPrefenceUtil.getString("userId", null);
        }
        if(departId == null) {
            departId = SharedPrefenceUtil.getString("departId", "");
        }

        dialogController.showLoadingDialog();
        if(CommonUtil.checkNetEnable(getActivity())) {
            Call<SubPatientsVo> call = webService.getSubPatients(departId, userId);
            call.enqueue(new Callback<SubPatientsVo>() {
                @Override
                public void onResponse(Response<SubPatientsVo> response, Retrofit retrofit) {
                    // A response arriving while the fragment is being removed or detached is
                    // ignored entirely.
                    if (isRemoving() || isDetached()) return;
                    if(dialogController != null) {
                        dialogController.dimissLoadingDialog();
                    }
                    if(refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                    LogUtil.i(TAG, response.code() + "code , message: " + response.message());
                    // State changes only for HTTP 200 with responseMsg "1" and a non-null patient
                    // list. Any other reply leaves the list, count and saved data as they were.
                    if(response.code() == 200) {
                        SubPatientsVo body = response.body();
                        if("1".equals(body.getResponseMsg())) {
                            List<PatientInfo> patients = body.getPatients();
                            if(patients != null) {
                                LogUtil.i(TAG, "patients:" + JSONUtil.toJson(patients));
                                // The adapter gets the fresh full list here, replacing any
                                // single-doctor view that was showing.
                                origins = patients;
                                if(patientAdapter != null) {
                                    patientAdapter.update(patients);
                                }
                                if(tvCount != null) {
                                    tvCount.setText(DisplayUtil.getCountText("全部", patients.size()));
                                }
                                subDoctors = body.getDtps();
                                if(subDoctors != null) {
                                    Collections.sort(subDoctors, new SubDoctorComparator());
                                }

                                // Persists into the arguments so a recreated view can restore this
                                // data. storeDatas does nothing when the fragment has no
                                // arguments.
                                storeDatas(getArguments());
                            }
                        }
                        LogUtil.i(TAG, "body:" + JSONUtil.toJson(body));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtil.i(TAG, throwable.getLocalizedMessage());
                    if(dialogController != null) {
                        dialogController.dimissLoadingDialog();
                    }
                    if(refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                    // On failure the count text drops to zero, but the adapter keeps its previous
                    // rows.
                    if(tvCount != null) {
                        tvCount.setText(DisplayUtil.getCountText("全部", 0));
                    }
                    if(getActivity() != null) {
                        ToastUtils.toast(getActivity(), "网络异常, 请稍候...");
                    }
                }
            });
        } else {
            // Without a network no request is made and no message is shown; only the dialog and
            // refresh state are reset.
            dialogController.dimissLoadingDialog();
            if(refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i(TAG, "onSaveInstanceState");
        storeDatas(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    /**
     * Saves under keys "allChanged", "sub", "origin", "text" and, only while filtered, "list". The
     * SubDoctor list is copied into an ArrayList because putParcelableArrayList requires that
     * type. The patient lists are cast to Serializable, which throws if the list object does not
     * implement it.
     */
    private void storeDatas(Bundle bundle) {
        if(bundle != null) {
            bundle.putBoolean("allChanged", allChanged);
            if(subDoctors != null) {
                ArrayList<SubDoctor> subDoctorArrayList = new ArrayList<>(subDoctors);
                bundle.putParcelableArrayList("sub", subDoctorArrayList);
            }
            if(origins != null) {
                bundle.putSerializable("origin", (Serializable) origins);
            }
            if(tvCount != null) {
                bundle.putCharSequence("text", tvCount.getText());
            }
            if(patientAdapter != null) {
                List<PatientInfo> adapterList = patientAdapter.getList();
                if(allChanged && adapterList != null) {
                    bundle.putSerializable("list", (Serializable) adapterList);
                }
            }
        }
    }

    /**
     * Needs patientAdapter and tvCount to be non-null because neither is checked. When not
     * filtered the adapter gets origins; otherwise it gets the saved "list".
     */
    private void restoreDatas(Bundle bundle) {
        if(bundle != null) {
            allChanged = bundle.getBoolean("allChanged", false);
            origins = (List<PatientInfo>) bundle.getSerializable("origin");
            subDoctors = bundle.getParcelableArrayList("sub");
            tvCount.setText(bundle.getCharSequence("text"));

            if(!allChanged) {
                patientAdapter.update(origins);
            } else {
                List<PatientInfo> adapterList = (List<PatientInfo>) bundle.getSerializable("list");
                patientAdapter.update(adapterList);
            }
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
        if(patientAdapter != null) {
            patientAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is turned into a Uri from this class and the view id, and the host decides
        // what to do with it.
        Uri uri = UriManager.getFragmentClickUri(getClass(), v.getId());
        if(mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Opens the chooser with a copy of the SubDoctor list under "data" and request code 3. The
     * extra is left out when no list has been loaded yet. onActivityResult in this class only logs
     * the result.
     */
    public void goToChoose() {
        Intent intent = new Intent(getActivity(), SubDoctorChooseActivity.class);
        if(subDoctors != null) {
            ArrayList<SubDoctor> datas = new ArrayList<>(subDoctors);
            intent.putExtra("data", datas);
        }
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult:requestCode " + requestCode + ", resultCode: " + resultCode);
    }

    /**
     * The "sub_data" extra holds either "all" or a doctor id. "all" puts back origins and the full
     * count, but only if a single-doctor view was active. Any other value selects the first
     * SubDoctor whose id matches: its patients replace the adapter contents and the header shows
     * the doctor name and count. For example, a doctor with 5 patients yields getCountText(name,
     * 5).
     */
    public void setResultData(Intent data) {
        // The extra must be present, since a null value throws at equals.
        String type = data.getStringExtra("sub_data");
        if(type.equals("all")) {
            if(allChanged) {
                patientAdapter.update(origins);

                int number = origins == null ? 0 : origins.size();
                CharSequence countText = DisplayUtil.getCountText("全部", number);
                tvCount.setText(countText);
            }
            allChanged = false;
        } else {
            // Without loaded SubDoctor data a doctor id is ignored and allChanged keeps its value.
            if(subDoctors == null || subDoctors.isEmpty()) {
                return;
            }
            allChanged = true;
            for (SubDoctor subDoctor : subDoctors) {
                if(subDoctor.getDoctorId().equals(type)) {
                    List<PatientInfo> patients = subDoctor.getPatients();
                    patientAdapter.replace(patients);

                    int i = patients == null ? 0 : patients.size();
                    CharSequence countText = DisplayUtil.getCountText(subDoctor.getDoctorName(), i);
                    tvCount.setText(countText);

                    break;
                }
            }
        }
    }

    @Override
    public void onFocus(String patientId, final int position) {
        final FriendVo friendRequest = new FriendVo();
        friendRequest.setId(userId);

        String departId = SharedPrefenceUtil.getString("departId", "");
        friendRequest.setDepartId(departId);
        friendRequest.setFriendId(patientId);

        dialogController.showLoadingDialog();
        Call<BaseVo> call = webService.addMyPatient(friendRequest);
        call.enqueue(new Callback<BaseVo>() {
            @Override
            public void onResponse(Response<BaseVo> response, Retrofit retrofit) {
                if(dialogController != null) {
                    dialogController.dimissLoadingDialog();
                }
                BaseVo body = response.body();
                // Success needs both HTTP 200 and responseMsg "1"; every other outcome shows the
                // failure toast.
                if(response.code() == 200 && "1".equals(body.getResponseMsg())) {
                    if(getActivity() != null) {
                        ToastUtils.toast(getActivity(), "患者关注成功, 可以开始对话了...");
                    }
                    // updateFocus marks the row at this adapter position and returns its patient.
                    // If the adapter is gone, nothing is stored locally.
                    final PatientInfo patient = patientAdapter == null ? null : patientAdapter.updateFocus(position);
                    if(patient != null) {
                        try {
                            // The patient is turned into JSON and parsed as MyPatientModel, so
                            // fields carry over by matching JSON names. setTransactionSuccessful
                            // is reached only if save succeeds, and endTransaction in finally
                            // always closes the transaction. Any exception is printed and not
                            // rethrown.
                            ActiveAndroid.beginTransaction();
                            //写在本地一份
                            String json = JSONUtil.toJson(patient);
                            MyPatientModel myPatientModel = JSONUtil.fromJson(json, MyPatientModel.class);
                            myPatientModel.save();
                            ActiveAndroid.setTransactionSuccessful();
                        } catch (Exception e) {
                           e.printStackTrace();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                } else if(getActivity() != null) {
                    ToastUtils.toast(getActivity(), "很抱歉, 操作失败, 请重新尝试...");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if(dialogController != null) {
                    dialogController.dimissLoadingDialog();
                }
                if(getActivity() != null) {
                    ToastUtils.toast(getActivity(), "很抱歉, 操作失败, 请重新尝试...");
                }
            }
        });
    }
}
