/*
 * Shows a department's patients in a list, read from the local database through a cursor loader
 * and refreshed from the server through NetPatientsManager. A header checkbox switches the query
 * between in-hospital patients (bed number set) and discharged ones (no bed). Tapping a row opens
 * the patient's details, and the row icon opens a menu for notes, case sharing, discharge and
 * removal. Discharge and removal choices are confirmed in a dialog and then handed to the host
 * activity as a Uri. The user and department ids are cached in the arguments Bundle, and onAttach
 * must run before getNetDatas because the manager takes the host's DialogController.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.DeptPatientAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.db.model.PatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.AccessManager;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NetPatientsManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.activity.AllotDoctorActivity;
import com.zensara.xkm.ui.activity.AllotGroupActivity;
import com.zensara.xkm.ui.activity.CreatePatientInfosCommunicationsActivity;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.NewMedicalNoteActivity;
import com.zensara.xkm.ui.activity.NoteSetActivity;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.FriendVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.LazyFragment;
import cynodex.com.tools.fragment.UriManager;
import cynodex.com.tools.helper.DialogShowingHelper;
import cynodex.com.tools.listener.DialogController;
import cynodex.com.tools.listener.StringContentChangeResolver;

/**
 * Most implemented callbacks do real work: afterTextChanged filters the adapter, the loader
 * callbacks rebuild the list, the menu callback dispatches choices, and the content-change and
 * notify callbacks trigger reloads.
 */
public class DeptPatientsFragment extends LazyFragment implements TextWatcher,
        View.OnClickListener,
        DeptPatientAdapter.OnPatientFocusListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        PatientManageDialog.OnMenuItemClickListener,
        StringContentChangeResolver ,
        OnNotifyCallListener {

    private static final String TAG = DeptPatientsFragment.class.getSimpleName();

    /**
     * Set from the host in onAttach and cleared in onDetach; it receives the confirmed discharge
     * and removal actions as Uris.
     */
    private OnFragmentInteractionListener mListener;

    private ListView listView;
    private View headerView;
    private TextView tvCount;
    private CheckBox checkBox;

    /**
     * Created lazily by getNoteDialog and reused; its tag carries "patientId#type" back to the
     * commit listener.
     */
    private NormalNoteDialog noteDialog;
    /**
     * Kept so that onDetach can cancel a focus request that is still pending.
     */
    private Call<BaseVo> focusCall;

    private WebService webService;

    /**
     * Taken from the host in onAttach; the net manager and showingHelper both depend on it.
     */
    private DialogController dialogController;
    /**
     * Built in onAttach around dialogController and dropped in onDetach; eventStart and eventEnd
     * calls bracket network and load work.
     */
    private DialogShowingHelper showingHelper;
    private MaterialRefreshLayout refreshLayout;

    private DeptPatientAdapter patientAdapter;

    /**
     * Stays null until the first initLoader call, which decides between initLoader and
     * restartLoader.
     */
    private Loader<Cursor> inLoader;

    /**
     * Created lazily in getNetDatas; its results come back through onNotifyCall.
     */
    private NetPatientsManager netPatientsManager;

    @Nullable
    @Override
    public View onCreateViewPre(LayoutInflater inflater,
                                @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_patients, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);

        // The header is inflated without a parent and added at the top of the list, so list
        // positions run one ahead of adapter positions.
        headerView = inflater.inflate(R.layout.header_dept_patients, null);

        tvCount = (TextView) headerView.findViewById(R.id.tv_count);

        checkBox = (CheckBox) headerView.findViewById(R.id.cb_selecte);

        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh asks the manager for fresh data; onNotifyCall stops the spinner when the
        // "get_net_patients" tag arrives.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                netPatientsManager.callNetAction(false);
            }
        });

        // Toggling the checkbox restarts the loader with a new type, which switches between the
        // in-hospital and discharged queries.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                initLoader();
            }
        });

        // Passing false makes the header unselectable, so row clicks on it still arrive with
        // position 0 and are ignored there.
        listView.addHeaderView(headerView, null, false);

        patientAdapter = new DeptPatientAdapter(getActivity());
        patientAdapter.setOnPatientFocusListener(this);
        patientAdapter.setOnAdapterIconClickListener(new OnAdapterIconClickListener() {


            @Override
            public void onAdapterIconClick(int position, View view) {
                ArrayList<String> menus = new ArrayList<>();
                menus.add("记录备忘");
                menus.add("病情互通");

                // Here position is already an adapter position, so no header offset is subtracted.
                PatientModel data = (PatientModel) patientAdapter.getItem(position);
                // The access bitmask comes from preferences and defaults to 0, which grants no
                // admin rights.
                int access = SharedPrefenceUtil.getInt("access", 0);
                LogUtil.i(TAG, "移除患者: or not :access: " + access);
                boolean canshow=false;

                // Removal is offered only for a patient with a bed and a user holding admin
                // access; canshow then triggers the one-time guidance below.
                if (!TextUtils.isEmpty(data.getBed()) && AccessManager.hasAccess(AccessManager.ACCESS_ADMIN, access)) {
                    menus.add("移除患者( 科室管理员特有 )");
                    canshow=true;
                }

                int outState = data.getOut();
                // Discharge options need a bed and an out state of 0, and cancelling needs an out
                // state above 0. For example, bed "12" with out 0 gives memo, case sharing and
                // both discharge items, plus removal for an admin.
                if (TextUtils.isEmpty(data.getBed()) == false && outState == 0) {
                    menus.add("办理今日出院");
                    menus.add("办理明日出院");
                }

                if (outState > 0) {
                    menus.add("取消出院");
                }

                // The position is sent as a string extra, and onMenuItemClick parses it back to
                // find the row.
                showManageDialog(menus, "" + position);

                /* 第一次启动的新手引导*/
                if (canshow) {
                    GuidanceShowManager showManager = GuidanceShowManager.getInstance(getActivity());
                    // The flag defaults to true and is saved as false before the guidance screen
                    // starts, so the guidance appears once per install.
                    boolean value = showManager.getBoolean("dept_function", true);
                    if (value) {
                        showManager.saveBoolen("dept_function", false);
                        Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                        intent.putExtra("type", 8);
                        startActivity(intent);
                    }


                }
            }

        });
        listView.setAdapter(patientAdapter);

        LogUtil.i(TAG, "onCreateView");
        return view;
    }

    @NonNull
    private String getCountText() {
        // The header label follows the checkbox: checked means discharged and unchecked means
        // in-hospital.
        return checkBox.isChecked()?  "出院患者": "住院患者";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i(TAG, "setUserVisibleHint:" + isVisibleToUser);

    }

    @Override
    protected void lazyLoad() {
        LogUtil.i(TAG, "lazyLoad:" + isVisible() + ", " + getUserVisibleHint());

        getNetDatas();

        /* 第一次启动的新手引导*/
        GuidanceShowManager showManager = GuidanceShowManager.getInstance(getActivity());
        boolean value = showManager.getBoolean("patient", true);
        if (value) {
            showManager.saveBoolen("patient", false);
            Intent intent = new Intent(getActivity(), GuidanceActivity.class);
            intent.putExtra("type", 2);
            startActivity(intent);
        }

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        if (context instanceof DialogController) {
            dialogController = (DialogController) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        showingHelper = new DialogShowingHelper(dialogController, 2);
        showingHelper.setTag("dept_patients");

        LogUtil.i(TAG, "onAttach: " + context.toString());

        ContentChangeManager.getInstance().addContentChangeResolver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        dialogController = null;
        showingHelper = null;

        if (focusCall != null) {
            focusCall.cancel();
            focusCall = null;
        }

        ContentChangeManager.getInstance().removeContentChangeResolver(this);
        getLoaderManager().destroyLoader(33);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");

        // Position 0 is the header, so real rows are read at position minus one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position != 0) {
                    /* index 0 is the head position... so note the subtraction of 1 **/

                    PatientModel p = (PatientModel) patientAdapter.getItem(position - 1);
                    Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
                    // A JSON round trip turns the list model into the PatientInfo type that the
                    // details screen expects. A non-empty main doctor value is copied into mainId
                    // as well.
                    String json = JSONUtil.toJson(p);
                    PatientInfo patientInfo = JSONUtil.fromJson(json, PatientInfo.class);

                    String main = patientInfo.getMain();
                    if (!TextUtils.isEmpty(main)) {
                        patientInfo.setMainId(main);
                    }

                    intent.putExtra("data", patientInfo);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

            }
        });
        initLoader();
    }


    /**
     * An existing dialog found by the tag "patient" is reused so repeated taps don't stack
     * dialogs. Its arguments Bundle is updated in place rather than set again. The menu listener
     * is attached only when a new dialog is created.
     */
    private void showManageDialog(ArrayList<String> menus, String extra){
        Fragment fragment = getChildFragmentManager().findFragmentByTag("patient");
        PatientManageDialog manageDialog;
        if (fragment == null) {
            manageDialog = new PatientManageDialog();
            manageDialog.setCancelable(true);
            manageDialog.setOnMenItemClickListener(this);
        } else {
            manageDialog = (PatientManageDialog) fragment;
        }

        Bundle args = manageDialog.getArguments();
        if (args == null) {
            Bundle newArgs = new Bundle();
            newArgs.putStringArrayList("menus", menus);
            newArgs.putString("extra", extra);
            manageDialog.setArguments(newArgs);
        } else {
            args.putStringArrayList("menus", menus);
            args.putString("extra", extra);
        }

        // The dialog reads "menus" and "extra" from the arguments written just above, then reports
        // the chosen item to onMenuItemClick.
        manageDialog.show(getChildFragmentManager(), "patient");
    }

    /**
     * The web service must exist before the manager because the manager is built with it. The
     * eventStart here is ended when onNotifyCall receives "get_net_patients".
     */
    private void getNetDatas() {

        if (webService == null) {
            webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
        }
        if (netPatientsManager == null) {
            FragmentActivity activity = getActivity();
            netPatientsManager = new NetPatientsManager(activity, dialogController, webService);
            netPatientsManager.setOnNotifyCallListener(this);
        }
        if (netPatientsManager != null) {
            netPatientsManager.callNetAction(false);
        }

        if (showingHelper != null) {
            showingHelper.eventStart();
        }
    }

    /**
     * Type 1 selects discharged patients and type 0 in-hospital ones. After the first call,
     * restartLoader is used because initLoader would keep the existing loader and ignore the new
     * Bundle.
     */
    private void initLoader(){
        Bundle bundle = new Bundle();
        if (checkBox.isChecked()) {
            bundle.putInt("type", 1);
        } else {
            bundle.putInt("type", 0);
        }
        if (inLoader == null) {
            inLoader = getLoaderManager().initLoader(33, bundle, this);
        } else {
            inLoader = getLoaderManager().restartLoader(33, bundle, this);
        }
    }

    /**
     * Reads the user id from the arguments, falling back to preferences and caching the result
     * back into the arguments. It needs non-null arguments; a null preference value is cached as
     * null, so preferences are read again next time.
     */
    private String getUserId() {
        Bundle arg = getArguments();
        String result = arg.getString("user", null);
        if (result == null) {
            result = SharedPrefenceUtil.getString("userId", null);
            arg.putString("user", result);
        }

        return result;
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (patientAdapter != null) {
            patientAdapter.getFilter().filter(s);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFocus(String patientId, final int position) {
        FriendVo friendRequest = new FriendVo();
        friendRequest.setId(getUserId());
        friendRequest.setDepartId(getDepartId());
        friendRequest.setFriendId(patientId);

        showingHelper.eventStart();
        LogUtil.i(TAG, "request: " + JSONUtil.toJson(friendRequest));
        focusCall = webService.addMyPatient(friendRequest);
        focusCall.enqueue(new Callback<BaseVo>() {
            @Override
            public void onResponse(Response<BaseVo> response, Retrofit retrofit) {

                if (showingHelper != null) {
                    showingHelper.eventEnd();
                }

                BaseVo baseVo = response.body();
                // Success needs both HTTP 200 and a response message of "1"; anything else shows
                // the failure toast.
                if (response.code() == 200 && "1".equals(baseVo.getResponseMsg())) {
                    ToastUtils.toast(getActivity(), "患者关注成功, 可以开始对话了...");
                    if (patientAdapter != null) {
                        PatientModel p = (PatientModel) patientAdapter.getItem(position);

                        YWIMKit imKit = XKMApplication.getInstance().getIMKit();

                        IYWContactService contactService = imKit.getContactService();

                        // 将好友从黑名单中移除
                        IYWContactService.enableBlackList();
                        contactService.removeBlackContact(p.getImid(), "YOUR_IM_APP_KEY", null);

                        try {
                            // endTransaction in the finally block commits only if
                            // setTransactionSuccessful was reached. An exception, such as no
                            // matching row making patientModel null, rolls back both saves.
                            ActiveAndroid.beginTransaction();

                            PatientModel patientModel= new Select().from(PatientModel.class).
                                    where("doctor_id = ? and patient_id = ?", getUserId(), p.getPatientId()).
                                    executeSingle();
                            // Status 2 is written to the patient row and copied into
                            // MyPatientModel, so both tables agree.
                            patientModel.setStatus(2);
                            patientModel.save();

                            String json = JSONUtil.toJson(patientModel);
                            // The JSON round trip builds a MyPatientModel with the same field
                            // values as the updated PatientModel.
                            MyPatientModel myPatientModel = JSONUtil.fromJson(json, MyPatientModel.class);
                            myPatientModel.save();

                            ActiveAndroid.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                    }
                } else {
                    ToastUtils.toast(getActivity(), "很抱歉, 操作失败, 请重新尝试...");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (showingHelper != null) {
                    showingHelper.eventEnd();
                }
                ToastUtils.toast(getActivity(), "很抱歉, 操作失败, 请重新尝试...");
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri;
        // If building the provider Uri throws a NullPointerException, Uri.EMPTY is used so that a
        // loader is still returned.
        try {
            uri = ContentProvider.createUri(PatientModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }

        String userId = getUserId();
        String departId = getDepartId();
        LogUtil.i(TAG, "onCreateLoader: " + userId + ", " + departId);

        // The order departId, userId matches the two placeholders in both selections.
        String[] arg = {departId, userId};

        // Type 1 queries rows with no bed, newest discharge first; otherwise it queries rows with
        // a bed, ordered by bed_order, then bed number, then newest admission.
        int type = args.getInt("type", 0);

        String[] projection = {"patient_id",
                "bed_num",
                "name",
                "server_time",
                "in_time",
                "out_time",
                "phone",
                "icon",
                "status",
                "out_state",
                "sort_letter",
                "main_doctor",
                "logon",
                "note",
                "im_id",
                "depart_id"};

        if (type == 1) {
            return new CursorLoader(getActivity(), uri , projection,
                    "depart_id = ? and doctor_id = ? and bed_num is null",
                    arg, "out_time desc, in_time desc");
        } else {
            return new CursorLoader(getActivity(), uri, projection,
                    "depart_id = ? and doctor_id = ? and bed_num is not null ",
                    arg, "bed_order asc, bed_num asc, in_time desc");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG, "onLoadFinished");
        if (data != null) {

            List<PatientModel> list = new ArrayList<>();

            // Rewinds before the first row so a re-delivered cursor is read from the start.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                LogUtil.i(TAG, "onLoadFinished, moveToNext");
                PatientModel patientModel = new PatientModel();
                patientModel.setBed(data.getString(data.getColumnIndex("bed_num")));
                patientModel.setPatientId(data.getString(data.getColumnIndex("patient_id")));
                patientModel.setName(data.getString(data.getColumnIndex("name")));
                patientModel.setServerTime(data.getLong(data.getColumnIndex("server_time")));
                patientModel.setIntime(data.getLong(data.getColumnIndex("in_time")));
                patientModel.setOuttime(data.getLong(data.getColumnIndex("out_time")));
                patientModel.setPhone(data.getString(data.getColumnIndex("phone")));
                patientModel.setIcon(data.getString(data.getColumnIndex("icon")));
                patientModel.setStatus(data.getInt(data.getColumnIndex("status")));
                patientModel.setOut(data.getInt(data.getColumnIndex("out_state")));
                patientModel.setSortLetter(data.getString(data.getColumnIndex("sort_letter")));

                patientModel.setNote(data.getString(data.getColumnIndex("note")));
                patientModel.setMain(data.getString(data.getColumnIndex("main_doctor")));
                int logon = data.getInt(data.getColumnIndex("logon"));
                // The logon column is stored as an integer; only 1 maps to true.
                patientModel.setLogon(logon == 1);
                patientModel.setImid(data.getString(data.getColumnIndex("im_id")));
                patientModel.setDepartId(data.getString(data.getColumnIndex("depart_id")));

                list.add(patientModel);
            }

            patientAdapter.replace(list);
        }

        // The label is combined with the adapter count, for example the in-hospital label with 5
        // rows when the box is unchecked.
        tvCount.setText(DisplayUtil.getCountText(getCountText(), patientAdapter.getCount()));
        // This closes the loader part of the helper events that getNetDatas and onFocus open.
        showingHelper.eventEnd(2);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onMenuItemClick(int position, String menuText, String extra, String tag) {

        int itemPosition = Integer.parseInt(extra);

        PatientModel data = (PatientModel) patientAdapter.getItem(itemPosition);
        if (menuText.equals("咨询专线")) {
            String imId = data.getImid();
            YWIMKit imKit = XKMApplication.getInstance().getIMKit();
            Intent intent = imKit.getChattingActivityIntent(imId, "YOUR_IM_APP_KEY");
            intent.putExtra("doctor", false);
            String json = JSONUtil.toJson(data);
            PatientInfo patientInfo = JSONUtil.fromJson(json, PatientInfo.class);
            intent.putExtra("model", patientInfo);
            intent.putExtra("name", patientInfo.getName());
            startActivity(intent);
        } else if(menuText.equals("病情互通")){

            //打开病情互通记录
            Intent patientCommunicationIntent = new Intent(getActivity(), CreatePatientInfosCommunicationsActivity.class);
            patientCommunicationIntent.putExtra("patientInfoJson", JSONUtil.toJson(data));
            startActivity(patientCommunicationIntent);
        }else {
            String patientId = data.getPatientId();
            if (menuText.equals("记录备忘")) {
                Intent intent = new Intent();
                intent.putExtra("patient", patientId);
                intent.setClass(getActivity(), NewMedicalNoteActivity.class);
                startActivity(intent);
            } else if (menuText.equals("移动分组")) {
                Intent intent = new Intent(getActivity(), AllotGroupActivity.class);
                intent.putExtra("data", patientId);
                startActivity(intent);
            } else if (menuText.equals("设置备注")) {
                // set new name
                Intent noteSetIntent = new Intent(getActivity(), NoteSetActivity.class);
                noteSetIntent.putExtra("data", patientId);
                noteSetIntent.putExtra("note", data.getNote());
                startActivity(noteSetIntent);
            } else if (menuText.equals("分配医生")) {
                // move patient
                Intent intent = new Intent(getActivity(), AllotDoctorActivity.class);
                intent.putExtra("data", patientId);
                startActivity(intent);
            } else if (menuText.equals("办理今日出院")) {
                // Each confirmation tag ends in an action code: #0 for discharge today, #1 for
                // tomorrow, #2 to cancel discharge and #3 to remove the patient.
                String mTag = patientId + "#0";
                getNoteDialog().show(mTag, "办理今日出院", "是否需要为患者 \"" + data.getName() + "\" 办理今日出院?");
            } else if (menuText.equals("办理明日出院")) {
                String mTag = patientId + "#1";
                getNoteDialog().show(mTag, "办理明日出院", "是否需要为患者 \"" + data.getName() + "\" 办理明日出院?");
            } else if (menuText.equals("取消出院")) {
                String mTag = patientId + "#2";
                getNoteDialog().show(mTag, "取消出院", "是否需要取消患者 \"" + data.getName() + "\" 出院状态?");
            } else if (menuText.equals("移除患者( 科室管理员特有 )")) {
                String mTag = patientId + "#3";
                getNoteDialog().show(mTag, "移除患者", "是否需要将患者 \"" + data.getName() + "\" 从科室患者中移除?");
            }
        }

    }

    private NormalNoteDialog getNoteDialog(){
        // On commit, the tag is split at '#', so "p42#1" gives patient "p42" and type 1. These are
        // packed into a fragment Uri for the host; nothing is sent while the fragment is detached.
        if (noteDialog == null) {
            noteDialog = new NormalNoteDialog(getActivity());
            noteDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {
                @Override
                public void onCommited(Object tag) {
                    String mTag = (String) tag;
                    String[] split = mTag.split("#");
                    String patientId = split[0];
                    int type = Integer.parseInt(split[1]);
                    if (mListener != null) {
                        Uri uri = UriManager.getFragmentCustomUri(DeptPatientsFragment.class, patientId, type);
                        mListener.onFragmentInteraction(uri);
                    }
                }
            });
        }
        return noteDialog;
    }

    /**
     * Works like getUserId, except the preference fallback is "", so a department id is always
     * cached after the first call.
     */
    private String getDepartId() {
        Bundle arg = getArguments();
        String result = arg.getString("depart", null);
        if (result == null) {
            result = SharedPrefenceUtil.getString("departId", "");
            arg.putString("depart", result);
        }

        return result;
    }

    @Override
    public void onContentChangeResolver(String newDepartId) {
        if (newDepartId != null) {
            getArguments().putString("depart", newDepartId);
        }
        getNetDatas();
        initLoader();
    }

    @Override
    public void onNotifyCall(String tag) {
        if (tag != null && tag.equals("xkm_department_patients_change")) {

            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              getNetDatas();
                                          }
                                      },
                    1000);
        } else if (tag != null && tag.equals("get_net_patients")) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }

            if (showingHelper != null) {
                showingHelper.eventEnd();
            }
        } else if (tag != null && tag.equals("xkm_department_patients_local_change")) {
            initLoader();
        }
    }

}
