/*
 * Shows the signed-in doctor's patients in a pull-to-refresh list backed by a Cursor loader over
 * the local patient table, and refreshes that table and a new-friend badge from the server. A
 * refresh resets the page, starts the network sync through NetMyPatientsManager, asks for friend
 * notices and restarts the loader. Each of these three jobs reports its end to a
 * DialogShowingHelper, which stops the refresh animations once all have ended. Registration of the
 * broadcast receiver, the content-change listener and the helper happens in onAttach and is undone
 * in onDetach and onDestroy, so the network and loader paths only act while the fragment is
 * attached.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.content.ContentProvider;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.MyPatientAdapter;
import com.zensara.xkm.db.model.MyPatientModel;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.NetMyPatientsManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.activity.AllotDoctorActivity;
import com.zensara.xkm.ui.activity.AllotGroupActivity;
import com.zensara.xkm.ui.activity.CreatePatientInfosCommunicationsActivity;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import com.zensara.xkm.ui.activity.NewMedicalNoteActivity;
import com.zensara.xkm.ui.activity.NewPatientActivity;
import com.zensara.xkm.ui.activity.NoteSetActivity;
import com.zensara.xkm.ui.activity.PatientInfoActivity;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesResponse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.LazyFragment;
import cynodex.com.tools.helper.DialogShowingHelper;
import cynodex.com.tools.listener.DialogController;
import cynodex.com.tools.listener.OnAllEventEndListener;

public class MyPatientsFragment extends LazyFragment implements
        TextWatcher, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        PatientManageDialog.OnMenuItemClickListener, OnNotifyCallListener {
    private static final String TAG = MyPatientsFragment.class.getSimpleName();

    private ListView listView;
    private MyPatientAdapter patientAdapter;
    /**
     * Badge in the list header that is shown when new friend notices exist and hidden when there
     * are none or when the new-patient screen is opened.
     */
    private View countView;
    private View headerView;
    /**
     * Null until the first initOrResetLoader call; that call decides between initLoader and
     * restartLoader.
     */
    private Loader<Cursor> loader;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Zero for the first page or a pull-down refresh, so the next load replaces the list; any
     * higher value makes the next load append instead.
     */
    private int page;

    private DialogController dialogController;
    private DialogShowingHelper showingHelper;
    /**
     * Kept so that onDestroy can cancel a notice request still in flight.
     */
    private Call<NoticesResponse> newPatientCall;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reveals the badge without waiting for the next notice
            // request.
            if ("xkm_action_new_patient_friend".equals(intent.getAction())) {
                if (countView != null) countView.setVisibility(View.VISIBLE);
            }
        }
    };

    private NetMyPatientsManager patientsManager;
    private WebService webService;

    @Override
    protected View onCreateViewPre(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_patients, container, false);
        listView = (ListView) view.findViewById(R.id.lv_list);
        headerView = inflater.inflate(R.layout.header_my_patient, null);
        countView = headerView.findViewById(R.id.tv_count);

        TextView tvMenu = (TextView) headerView.findViewById(R.id.tv_menu);
        tvMenu.setOnClickListener(this);

        // An empty ColorDrawable gives rows no visible selection highlight.
        listView.setSelector(new ColorDrawable());
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 0 before restarting the loader makes onLoadFinished replace
                // the adapter contents rather than append to them.
                page = 0;
                getNetDatas();
                initOrResetLoader();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                ++page;
                initOrResetLoader();
            }
        });

        // The header is added as not selectable and takes list position 0, so item clicks must
        // subtract one to reach adapter rows.
        listView.addHeaderView(headerView, null, false);
        patientAdapter = new MyPatientAdapter(getActivity());
        patientAdapter.setOnAdapterIconClickListener(new OnAdapterIconClickListener() {
            @Override
            public void onAdapterIconClick(int position, View view) {
                // This position comes from the adapter, not the ListView, so no header offset is
                // applied here or later in onMenuItemClick.
                MyPatientModel item = (MyPatientModel) patientAdapter.getItem(position);
                String userId = SharedPrefenceUtil.getString("userId", null);
                ArrayList<String> menus = new ArrayList<>();
                boolean canshow = false;
                // The assign-supervising-doctor entry is offered only when the patient has a bed
                // number and the current user is that patient's main doctor; the memo and
                // communication entries are always offered.
                if (!TextUtils.isEmpty(item.getBed()) && userId.equals(item.getMain())) {
                    menus.add("指派主管医生");
                    canshow = true;
                }
                menus.add("记录备忘");
                menus.add("病情互通");
                // The adapter position travels through the dialog arguments as a string and is
                // parsed back in onMenuItemClick.
                showManageDialog(menus, "" + position);

                if (canshow) {
                    GuidanceShowManager showManager = GuidanceShowManager.getInstance(getActivity());
                    // The flag defaults to true and is set to false before the guidance screen
                    // opens, so guidance type 7 appears at most once and only when the assign
                    // entry was offered.
                    boolean value = showManager.getBoolean("my_function", true);
                    if (value) {
                        showManager.saveBoolen("my_function", false);
                        Intent intent = new Intent(getActivity(), GuidanceActivity.class);
                        intent.putExtra("type", 7);
                        startActivity(intent);
                    }
                }
            }
        });

        listView.setAdapter(patientAdapter);

        LogUtil.i(TAG, "onCreateViewPre");
        return view;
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
        // Called by LazyFragment when the page should load; it starts the network refresh and, on
        // the first visit only, opens guidance type 11.
        LogUtil.i(TAG, "lazyLoad:" + isVisible() + ", " + getUserVisibleHint());
        getNetDatas();
        GuidanceShowManager showManager = GuidanceShowManager.getInstance(getActivity());
        boolean value = showManager.getBoolean("my_patient", true);
        if (value) {
            showManager.saveBoolen("my_patient", false);
            Intent intent = new Intent(getActivity(), GuidanceActivity.class);
            intent.putExtra("type", 11);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so clicks on it are ignored and other positions
                // are shifted down by one.
                if (position != 0) {
                    MyPatientModel p = (MyPatientModel) patientAdapter.getItem(position - 1);
                    Intent intent = new Intent(getActivity(), PatientInfoActivity.class);
                    // Serialising the model to JSON and reading it back as PatientInfo copies
                    // every field whose JSON name matches in both classes.
                    String json = JSONUtil.toJson(p);
                    PatientInfo patientInfo = JSONUtil.fromJson(json, PatientInfo.class);
                    String main = patientInfo.getMain();
                    if (!TextUtils.isEmpty(main)) {
                        // An empty main doctor leaves mainId as the deserialised value.
                        patientInfo.setMainId(main);
                    }
                    intent.putExtra("data", patientInfo);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        // The first loader is started here, once the view and its adapter exist.
        initOrResetLoader();
    }

    /**
     * initLoader alone would hand back an existing loader and its old data, so later calls use
     * restartLoader to force a fresh query under id 34.
     */
    private void initOrResetLoader() {
        if (loader == null) {
            loader = getLoaderManager().initLoader(34, null, this);
        } else {
            loader = getLoaderManager().restartLoader(34, null, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reuses a dialog already held by the child fragment manager under the "patient" tag; a reused
     * dialog keeps the listener it was given when it was created.
     */
    private void showManageDialog(ArrayList<String> menus, String extra) {
        PatientManageDialog manageDialog;
        Fragment fragment = getChildFragmentManager().findFragmentByTag("patient");
        if (fragment == null) {
            manageDialog = new PatientManageDialog();
            manageDialog.setCancelable(true);
            manageDialog.setOnMenItemClickListener(this);
        } else {
            manageDialog = (PatientManageDialog) fragment;
        }
        // Arguments are updated in place when present, because a fragment that already has
        // arguments keeps that same Bundle.
        Bundle args = manageDialog.getArguments();
        if (args == null) {
            Bundle args1 = new Bundle();
            args1.putStringArrayList("menus", menus);
            args1.putString("extra", extra);
            manageDialog.setArguments(args1);
        } else {
            args.putStringArrayList("menus", menus);
            args.putString("extra", extra);
        }
        manageDialog.show(getChildFragmentManager(), "patient");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getLoaderManager().destroyLoader(34);
        getActivity().unregisterReceiver(receiver);
        ContentChangeManager.getInstance().removeContentChangeResolver(this);
    }

    private void getNetDatas() {
        // showingHelper is non-null only between onAttach and onDestroy, so outside that span no
        // request is made.
        if (showingHelper != null) {
            // The service and manager are created once and reused by later refreshes.
            if (webService == null) {
                webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
            }
            if (patientsManager == null) {
                patientsManager = new NetMyPatientsManager(getActivity(), dialogController, webService);
                patientsManager.setOnNotifyCallListener(this);
            }
            // NetMyPatientsManager reports completion through onNotifyCall with the tag
            // "get_net_my_patients", which ends event 1.
            patientsManager.callNetAction(false);
            showingHelper.eventStart();

            TimelineManager timelineManager = TimelineManager.getInstance(getActivity());
            // The last time stored for ADD_FRIEND is sent with the request, and the server time
            // stored after a successful reply becomes the starting point for the next request.
            long time = timelineManager.get(TimelineManager.LineType.ADD_FRIEND);
            newPatientCall = webService.getNoticesByType(getUserId(), NoticeType.FRIEND, time);
            newPatientCall.enqueue(new Callback<NoticesResponse>() {
                @Override
                public void onResponse(Response<NoticesResponse> response, Retrofit retrofit) {
                    LogUtil.i(TAG, response.code() + "code , message: " + response.message());
                    NoticesResponse body = response.body();
                    // Only an HTTP 200 whose responseMsg is "1" updates the badge and the stored
                    // time; any other reply leaves both unchanged.
                    if (response.code() == 200 && body.getResponseMsg().equals("1")) {
                        List<MsgNotice> notices = body.getNotices();
                        LogUtil.i(TAG, "new friends: " + JSONUtil.toJson(notices));
                        if (countView != null) {
                            if (notices == null || notices.isEmpty()) {
                                countView.setVisibility(View.GONE);
                            } else {
                                countView.setVisibility(View.VISIBLE);
                            }
                        }
                        timelineManager.put(body.getTime(), TimelineManager.LineType.ADD_FRIEND);
                    }
                    // Event 3 ends after success, rejection and failure alike, so the refresh
                    // animation can still stop when this request fails.
                    if (showingHelper != null) showingHelper.eventEnd(3);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (showingHelper != null) showingHelper.eventEnd(3);
                    LogUtil.i(TAG, throwable.getLocalizedMessage());
                }
            });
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
        // Narrows the visible rows using the adapter's Filter with the typed text.
        if (patientAdapter != null) patientAdapter.getFilter().filter(s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_menu:
                Intent intent = new Intent(getActivity(), NewPatientActivity.class);
                startActivity(intent);
                // Opening the new-patient screen counts as having seen the new friends, so the
                // badge is hidden.
                countView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requires non-null arguments; a missing "user" entry falls back to the stored userId and is
     * written back into the arguments for later calls.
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
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;
        try {
            // If the ActiveAndroid provider cannot build the table URI and throws
            // NullPointerException, the loader falls back to Uri.EMPTY.
            uri = ContentProvider.createUri(MyPatientModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }
        String id1 = getUserId();
        String[] arg = new String[]{id1};
        String[] projection = new String[]{
                "patient_id", "doctor_id", "name", "phone", "icon",
                "main_doctor", "bed_num", "in_time", "out_time",
                "status", "out_state", "sort_letter", "note",
                "server_time", "logon", "im_id"
        };
        int offset = page * 20;
        LogUtil.i(TAG, "page: " + page + ", offset: " + offset);
        // Selects only rows whose doctor_id equals the current user id, newest admission first by
        // in_time.
        return new CursorLoader(getActivity(), uri,
                projection,
                "doctor_id = ?", arg, "in_time desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG, "onLoadFinished");
        if (data != null) {
            List<MyPatientModel> myPatientModels = new LinkedList<>();
            // Rewinding before the loop makes iteration start at the first row even when the same
            // cursor is delivered again after an earlier pass.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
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
                // A logon value of 1 maps to true; every other value, including 0, maps to false.
                patientModel.setLogon(data.getInt(data.getColumnIndex("logon")) == 1);
                String im_id = data.getString(data.getColumnIndex("im_id"));
                patientModel.setImid(im_id);
                myPatientModels.add(patientModel);
            }
            // Page 0 swaps in the full result set; later pages add the rows after the existing
            // ones.
            if (page == 0) {
                patientAdapter.replace(myPatientModels);
            } else {
                patientAdapter.addAll(myPatientModels);
            }
        }
        // Marks event 2 as ended so the helper can finish the refresh once the network events also
        // end.
        showingHelper.eventEnd(2);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onMenuItemClick(int position, String menuText, String extra, String tag) {
        // extra holds the adapter position written by showManageDialog, so it is parsed straight
        // back into an index with no header offset.
        int itemPosition = Integer.parseInt(extra);
        MyPatientModel data = (MyPatientModel) patientAdapter.getItem(itemPosition);
        // The branch is picked by matching the exact menu text; text that matches no branch does
        // nothing.
        if (menuText.equals("咨询专线")) {
            String imId = data.getImid();
            Intent chattingActivityIntent = XKMApplication.getInstance().getIMKit().
                    getChattingActivityIntent(imId, "YOUR_IM_APP_KEY");
            chattingActivityIntent.putExtra("doctor", false);
            String json = JSONUtil.toJson(data);
            PatientInfo patientInfo = JSONUtil.fromJson(json, PatientInfo.class);
            chattingActivityIntent.putExtra("model", patientInfo);
            chattingActivityIntent.putExtra("name", patientInfo.getName());
            startActivity(chattingActivityIntent);
        } else if (menuText.equals("病情互通")) {
            Intent patientCommunicationIntent = new Intent(getActivity(), CreatePatientInfosCommunicationsActivity.class);
            // This screen receives the whole patient model as JSON, while the branches below pass
            // only the patient id.
            patientCommunicationIntent.putExtra("patientInfoJson", JSONUtil.toJson(data));
            startActivity(patientCommunicationIntent);
        } else if (menuText.equals("记录备忘")) {
            Intent intent = new Intent();
            intent.putExtra("patient", data.getPatientId());
            intent.setClass(getActivity(), NewMedicalNoteActivity.class);
            startActivity(intent);
        } else if (menuText.equals("移动分组")) {
            Intent intent = new Intent(getActivity(), AllotGroupActivity.class);
            intent.putExtra("data", data.getPatientId());
            startActivity(intent);
        } else if (menuText.equals("设置备注")) {
            Intent intent = new Intent(getActivity(), NoteSetActivity.class);
            intent.putExtra("data", data.getPatientId());
            intent.putExtra("note", data.getNote());
            startActivity(intent);
        } else if (menuText.equals("指派主管医生")) {
            Intent intent = new Intent(getActivity(), AllotDoctorActivity.class);
            intent.putExtra("data", data.getPatientId());
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        // The host activity must implement DialogController, otherwise this cast throws
        // ClassCastException.
        dialogController = (DialogController) activity;
        // The helper is given 3, and this class reports event ids 1, 2 and 3 from the patient
        // sync, the loader and the notice request.
        showingHelper = new DialogShowingHelper(dialogController, 3);
        showingHelper.setTag("my_patients");
        showingHelper.setOnAllEventEndListener(new OnAllEventEndListener() {
            @Override
            public void onAllEventEnd() {
                // Both animations are stopped because a single refresh can come from either the
                // pull-down or the load-more gesture.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
        IntentFilter filter = new IntentFilter("xkm_action_new_patient_friend");
        activity.registerReceiver(receiver, filter);
        ContentChangeManager.getInstance().addContentChangeResolver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the helper makes getNetDatas and the notice callbacks skip their work once the
        // fragment is destroyed.
        dialogController = null;
        showingHelper = null;
        if (newPatientCall != null) {
            newPatientCall.cancel();
            newPatientCall = null;
        }
    }

    @Override
    public void onNotifyCall(String tag) {
        // Notifications are ignored while the fragment is being removed.
        if (isRemoving()) return;
        // A change notification for the patient list triggers a new network refresh, while the
        // sync-finished tag only closes event 1.
        if (tag != null && tag.equals("xkm_my_patients_change")) {
            getNetDatas();
        } else if (tag != null && tag.equals("get_net_my_patients")) {
            if (showingHelper != null) showingHelper.eventEnd(1);
        }
    }
}
