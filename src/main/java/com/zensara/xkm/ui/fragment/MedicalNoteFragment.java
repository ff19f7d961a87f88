/*
 * Shows the logged-in doctor's medical notes, read from the local database through a CursorLoader
 * with id 38, while a NetMedicalNoteManager refreshes them from the server. Lazy loading and the
 * "xkm_medical_note_change" notification both call getNetDatas, which starts a network fetch and
 * marks a start on a DialogShowingHelper. The network result ("get_medical_note") ends event 1 and
 * each finished local load ends event 2; the helper's all-events-end listener then stops the
 * pull-to-refresh spinner. Row taps open the detail screen, the row icon opens the new-note
 * screen, and a long press offers a delete that goes to the server and then to the local table.
 * The host activity must implement DialogController, since onAttach casts it.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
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

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.MedicalNoteAdapter;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMedicalNoteManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.presenter.OnAdapterIconClickListener;
import com.zensara.xkm.services.ContentChangeManager;
import com.zensara.xkm.ui.activity.MedicalDetailActivity;
import com.zensara.xkm.ui.activity.NewMedicalNoteActivity;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.LazyFragment;
import cynodex.com.tools.helper.DialogShowingHelper;
import cynodex.com.tools.listener.DialogController;
import cynodex.com.tools.listener.OnAllEventEndListener;

public class MedicalNoteFragment extends LazyFragment implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>, OnAdapterIconClickListener, OnNotifyCallListener {

    private final static String TAG = "MedicalNoteFragment";


    private android.widget.ListView    listView;
    private MedicalNoteAdapter                  noteAdapter;
    private DialogController dialogController;
    private View hintView;
    private DialogShowingHelper showingHelper;
    private WebService webService;
    private NetMedicalNoteManager noteManager;
    private MaterialRefreshLayout refreshLayout;
    /**
     * Built on the first long press and reused for every later one.
     */
    private ContextMenuDelete menuDelete;
    @Nullable
    @Override
    public View onCreateViewPre(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_medical_note, container, false);

        listView = ((ListView) view.findViewById(R.id.lv_list));

        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        // A pull only re-runs the network call of the manager built in getNetDatas; the spinner
        // stops once the helper's events end.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                /** 重新刷新数据 **/
                noteManager.callNetAction(false);
            }
        });
        hintView = view.findViewById(R.id.tv_hint);



        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position indexes the same list the loader last handed to the
                // adapter, so the extras match the tapped row.
                MedicalNoteModel item = (MedicalNoteModel) noteAdapter.getItem(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), MedicalDetailActivity.class);
                intent.putExtra("note", item.getNoteId());
                intent.putExtra("patient", item.getPatientId());
                intent.putExtra("name", item.getName());
                startActivity(intent);
            }
        });

        FragmentActivity activity = getActivity();

        noteAdapter = new MedicalNoteAdapter(activity);
        noteAdapter.setOnAdapterIconClickListener(this);

        listView.setAdapter(noteAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // The menu's click listener reads the row position back from the clicked view's
                // tag, so one menu instance serves every row.
                if (menuDelete == null){
                    menuDelete = new ContextMenuDelete(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuDelete.dimiss();
                            int pos = (int) v.getTag();
                            deleteItem(pos);
                        }
                    });
                }
                menuDelete.show(position);
                return true;
            }
        });

        return view;
    }

    /**
     * Deletes on the server by doctor and patient id. Only after HTTP 200 with response message
     * "1" does it drop the row from the adapter and then delete the local record found by note id.
     * The loading dialog is dismissed on success and on failure.
     */
    private void deleteItem(final int pos){

        if (webService == null)
            webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
        final MedicalNoteModel item = (MedicalNoteModel) noteAdapter.getItem(pos);
        dialogController.showLoadingDialog();
        Call<BaseVo> call = webService.deleteMedicalNote(item.getDoctorId(), item.getPatientId());
        call.enqueue(new Callback<BaseVo>() {
            @Override
            public void onResponse(Response<BaseVo> response, Retrofit retrofit) {
                // Skips all UI and database work once the fragment is being removed.
                if (!isRemoving()) {
                    if (dialogController != null)
                        dialogController.dimissLoadingDialog();

                    BaseVo body = response.body();

                    // The code check runs first, so getResponseMsg is only reached on a 200
                    // response.
                    if (response.code() == 200 && "1".equals(body.getResponseMsg())) {

                        if (noteAdapter != null) {
                            // Uses the position captured when the menu opened, and deletes the
                            // local row by the removed item's note id.
                            MedicalNoteModel remove = (MedicalNoteModel) noteAdapter.remove(pos);
                            noteAdapter.notifyDataSetChanged();
                            try {
                                ActiveAndroid.beginTransaction();
                                MedicalNoteModel model = new Select().from(MedicalNoteModel.class).where("note_id = ?", remove.getNoteId()).executeSingle();
                                model.delete();
                                ActiveAndroid.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // endTransaction commits only if setTransactionSuccessful was
                                // reached. An exception in the lookup or delete is printed and the
                                // local change is dropped, although the row has already left the
                                // adapter.
                                ActiveAndroid.endTransaction();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (dialogController != null)
                    dialogController.dimissLoadingDialog();
            }
        });

    }
    @Override
    protected void lazyLoad() {
        /** 懒加载加载网络数据 */
        getNetDatas();
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "onAttach");
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement DialogController.
        dialogController = (DialogController) activity;

        // The 2 pairs with the eventEnd(1) and eventEnd(2) calls in onNotifyCall and
        // onLoadFinished, one from the network and one from the local load.
        showingHelper = new DialogShowingHelper(dialogController, 2);
        showingHelper.setTag("medicalNote");
        showingHelper.setOnAllEventEndListener(new OnAllEventEndListener() {
            @Override
            public void onAllEventEnd() {
                refreshLayout.finishRefresh();
            }
        });
        // Registration lets onNotifyCall receive change tags; it is undone in onDetach.
        ContentChangeManager.getInstance().addContentChangeResolver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        webService = null;
        dialogController = null;
        showingHelper = null;
        noteManager = null;
        noteAdapter = null;

        // Id 38 must match the id used in initLoader. The loader field is not cleared, so a later
        // initLoader goes through restartLoader.
        getLoaderManager().destroyLoader(38);
        ContentChangeManager.getInstance().removeContentChangeResolver(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");

        // Runs here rather than in onAttach because the loader needs the fragment's activity to
        // build its CursorLoader.
        initLoader();
    }

    /**
     * 初始化Loader
     */
    private void initLoader() {
        // The first call attaches to any existing loader with id 38. Later calls restart it so the
        // query runs again.
        if (loader == null)
            loader = getLoaderManager().initLoader(38, null, this);
        else
            loader = getLoaderManager().restartLoader(38, null, this);
    }

    /**
     * Creates the service and manager on first use and keeps them. Every call both fetches from
     * the network and marks an event start, so each call expects a later eventEnd.
     */
    private void getNetDatas() {

        if (webService == null)
            webService = RestService.getInstance().getCommonService(getActivity(), WebService.class);

        if (noteManager == null){
            noteManager = new NetMedicalNoteManager(getActivity(), dialogController, webService);
            noteManager.setOnNotifyCallListener(this);
            noteManager.setType(0);
        }
        noteManager.callNetAction(false);
        showingHelper.eventStart();

        LogUtil.i(TAG, "getNetDatas");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) { }

    /**
     * Queries the MedicalNoteModel table through ActiveAndroid's content provider. If building the
     * URI throws NullPointerException, it falls back to Uri.EMPTY.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri;

        try {
            uri = ContentProvider.createUri(MedicalNoteModel.class, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }

        // Read once from shared preferences under "userId", defaulting to "", and then reused by
        // every later loader.
        if (doctorId == null)
            doctorId = SharedPrefenceUtil.getString("userId", "");

        String[] columns = {"patient_id", "doctor_id", "name", "note_id"};
        // Keeps only this doctor's rows whose superior_id is "COMMON". They are ordered newest
        // intime first, then by higher _id, then by name.
        return new CursorLoader(getActivity(), uri, columns, "doctor_id = ? and superior_id = ?", new String[]{doctorId, "COMMON"}, "intime desc, _id desc, name asc");
    }

    private String doctorId;
    private Loader<Cursor> loader;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        LogUtil.i(TAG, "onLoadFinished");

        // On a fresh cursor, moveToNext lands on the first row, which the do-while then reads. A
        // null or empty cursor leaves the adapter's previous list in place.
        if (data != null && data.moveToNext()){
            List<MedicalNoteModel> list = new ArrayList<>();
            do {
                MedicalNoteModel model = new MedicalNoteModel();
                model.setPatientId(data.getString(data.getColumnIndex("patient_id")));
                model.setDoctorId(data.getString(data.getColumnIndex("doctor_id")));
                model.setName(data.getString(data.getColumnIndex("name")));
                model.setNoteId(data.getString(data.getColumnIndex("note_id")));
                list.add(model);
            } while (data.moveToNext());
            noteAdapter.update(list);
        }

        // The hint shows exactly when the adapter holds no rows, including after a delete has
        // emptied it.
        int count = noteAdapter.getCount();

        LogUtil.i(TAG, "count: " + count);

        if (count > 0){
            hintView.setVisibility(View.GONE);
        }else {
            hintView.setVisibility(View.VISIBLE);
        }
        // Marks the local load as finished.
        showingHelper.eventEnd(2);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) { }


    /**
     * The icon opens the new-note screen for that row's patient only.
     */
    @Override
    public void onAdapterIconClick(int position,  View view) {

        MedicalNoteModel item = (MedicalNoteModel) noteAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), NewMedicalNoteActivity.class);
        intent.putExtra("patient", item.getPatientId());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so getNetDatas or deleteItem builds a fresh service if the fragment is used
        // again.
        webService = null;
    }

    @Override
    public void onNotifyCall(String tag) {
        /** 笔记变化，重新刷新列表 */
        if (tag != null && tag.equals("xkm_medical_note_change")){
            getNetDatas();
        }else if (tag != null && tag.equals("get_medical_note")){

            if (showingHelper != null){

                // If the helper already reports every event ended, it stops the spinner directly
                // before ending event 1.
                if (showingHelper.isEventEnd())
                    refreshLayout.finishRefresh();
                showingHelper.eventEnd(1);
            }
        }
    }
}
