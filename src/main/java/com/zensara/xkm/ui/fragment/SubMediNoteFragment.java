/*
 * Shows the patients of the signed-in doctor's subordinates, fetched over the network, in a
 * pull-to-refresh list. The first lazy load and each pull call getNetDatas, which builds a note
 * manager and runs a web request whose callbacks close the loading dialog and refresh spinner and
 * fill the adapter. The host activity supplies the loading dialog through onAttach, and the
 * adapter's rows survive rotation through the saved-state bundle. The loader callbacks read local
 * notes where this doctor is the superior, and DBTask runs a grouped query and updates the
 * empty-list hint.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.activeandroid.ActiveAndroid;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.SubMedicalNoteAdapter;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.listener.OnNotifyCallListener;
import com.zensara.xkm.manager.NetMedicalNoteManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.MedicalDetail4NetActivity;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.SubMedicalListVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.LazyFragment;
import cynodex.com.tools.listener.DialogController;

/**
 * Loads lazily through LazyFragment and also serves as a text watcher, cursor loader callback and
 * notify listener.
 */
public class SubMediNoteFragment extends LazyFragment implements TextWatcher, LoaderManager.LoaderCallbacks<Cursor>,OnNotifyCallListener {
    private final static String TAG = SubMediNoteFragment.class.getSimpleName();

    private ListView listView;
    private TextView vsHint;
    private MaterialRefreshLayout refreshLayout;

    /**
     * Created anew in each onCreateViewPre, from saved rows if present, and set to null in
     * onDestroyView and onDetach, so later callbacks check it before use.
     */
    private SubMedicalNoteAdapter noteAdapter;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; the network callbacks check it
     * for null before closing the dialog.
     */
    private DialogController dialogController;
    /**
     * Read lazily from the "userId" preference; getNetDatas falls back to null, while
     * onCreateLoader falls back to "".
     */
    private String doctorId;

    private WebService webService;
    /**
     * Kept across refreshes so that only one manager is built per fragment instance.
     */
    private NetMedicalNoteManager noteManager;

    @Nullable
    @Override
    public View onCreateViewPre(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_sub_medi_note, container, false);

        vsHint = (TextView) view.findViewById(R.id.tv_hint);
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_layout);
        // A pull-down reruns the same request as the first lazy load.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getNetDatas();
            }
        });

        listView = (ListView) view.findViewById(R.id.lv_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter can be null after the view is torn down, so a late click is ignored.
                if(noteAdapter != null) {
                    SubMedicalListVo.SubList noteModel = (SubMedicalListVo.SubList) noteAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), MedicalDetail4NetActivity.class);
                    // "sub" true and "mine" false open the detail screen for a patient who belongs
                    // to a subordinate doctor.
                    intent.putExtra("sub", true);
                    intent.putExtra("patient", noteModel.getPatientId());
                    intent.putExtra("name", noteModel.getName());
                    intent.putExtra("mine", false);
                    startActivity(intent);
                }
            }
        });

        // Rows saved in onSaveInstanceState are restored here so the list shows its old content
        // before the network answers.
        if(savedInstanceState != null){
            ArrayList<SubMedicalListVo.SubList> lists = savedInstanceState.getParcelableArrayList("data");
            noteAdapter = new SubMedicalNoteAdapter(getActivity(), lists);
        }else{
            noteAdapter = new SubMedicalNoteAdapter(getActivity());
        }
        listView.setAdapter(noteAdapter);
        LogUtil.i(TAG, "onCreateViewPre");
        return view;
    }

    @Override
    public void onDestroyView() {
        // View references are set to null so that network callbacks arriving after teardown skip
        // the UI through their null checks.
        super.onDestroyView();
        listView = null;
        vsHint = null;
        refreshLayout = null;
        noteAdapter = null;
        LogUtil.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    protected void lazyLoad() {
        // Runs on the first lazy load, and later on each pull-to-refresh.
        getNetDatas();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");
    }

    private void getNetDatas(){
        // The service is built on first use and reused afterwards.
        if(webService == null){
            webService = RestService.getInstance().getCommonService(getActivity(),WebService.class);
        }

        // With no stored department the request is sent with "".
        final String departId = SharedPrefenceUtil.getString("departId", "");
        if(doctorId == null)
            doctorId = SharedPrefenceUtil.getString("userId", null);

        // The subordinates' notes are also stored locally under this doctor, where the search
        // finds them. The manager is built once with type 1 and reused for later refreshes.
        if (noteManager == null) {
            noteManager = new NetMedicalNoteManager(getActivity(), dialogController, webService);
            noteManager.setType(1);
        }
        noteManager.callNetAction(false);

        // Closed in both onResponse and onFailure, so every path ends the dialog.
        dialogController.showLoadingDialog();
        Call<SubMedicalListVo> call = webService.getSubMedicalList(departId, doctorId);
        call.enqueue(new Callback<SubMedicalListVo>() {
            @Override
            public void onResponse(Response<SubMedicalListVo> response, Retrofit retrofit) {
                // Callbacks that arrive while the fragment is being removed change no UI.
                if(!isRemoving()) {
                    if (dialogController != null)
                        dialogController.dimissLoadingDialog();

                    if (refreshLayout != null)
                        refreshLayout.finishRefresh();

                    SubMedicalListVo body = response.body();
                    // Rows are replaced only when the HTTP code is 200 and the message is "1"; on
                    // any other answer the list keeps its old rows.
                    if (200 == response.code() && "1".equals(body.getResponseMsg())) {
                        List<SubMedicalListVo.SubList> patients = body.getPatients();
                        if(noteAdapter != null){
                            noteAdapter.replaceOrNull(patients);
                        }

                        // The hint is hidden only when patients are returned; an empty answer
                        // leaves its visibility as it was.
                        if(patients != null && !patients.isEmpty() && vsHint != null){
                            vsHint.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failure only stops the dialog and spinner and keeps the current rows.
                if(!isRemoving()) {
                    if (dialogController != null)
                        dialogController.dimissLoadingDialog();

                    if (refreshLayout != null)
                        refreshLayout.finishRefresh();
                }
            }
        });

        LogUtil.i(TAG, "getNetDatas");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        // The host activity must implement DialogController, otherwise this cast throws
        // ClassCastException.
        dialogController = (DialogController) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The rows are copied into an ArrayList because putParcelableArrayList takes only that
        // type; with no adapter or no list, nothing is saved and the view starts empty.
        List<SubMedicalListVo.SubList> list = null;
        if(noteAdapter != null && (list = noteAdapter.getList()) != null)
            outState.putParcelableArrayList("data", new ArrayList<SubMedicalListVo.SubList>(list));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference and the view references so none outlive the attachment.
        dialogController = null;
        noteAdapter = null;
        vsHint = null;
        refreshLayout = null;
        LogUtil.i(TAG, "onDetach");
    }

    //--------------------loader, db
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // If createUri throws NullPointerException, the loader gets Uri.EMPTY instead.
        Uri uri = null;
        try {
            uri = ContentProvider.createUri(MedicalNoteModel.class,null);
        } catch (NullPointerException e) {
            e.printStackTrace();
            uri = Uri.EMPTY;
        }

        // The "" fallback means a user with no stored id matches rows whose superior_id is "".
        if(doctorId == null)
            doctorId = SharedPrefenceUtil.getString("userId", "");
        // Selects notes where this doctor is the superior, ordered by patient name.
        return new CursorLoader(getActivity() , uri, null ,"superior_id = ? ", new String[]{doctorId},"name asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtil.i(TAG, "onLoadFinished");
        // The first moveToNext moves from before the first row onto it, and the do-while reads
        // each row from there; an empty cursor skips the block.
        if(data!=null && data.moveToNext()) {
            List<MedicalNoteModel> list = new LinkedList<>();
            Map<String,String> doctorsMap = new HashMap<>();
            do{
                MedicalNoteModel noteModel = new MedicalNoteModel();
                noteModel.setHosid(data.getString(data.getColumnIndex("hospital_id")));
                String patient_id = data.getString(data.getColumnIndex("patient_id"));
                noteModel.setPatientId(patient_id);
                noteModel.setIntime(data.getLong(data.getColumnIndex("intime")));
                noteModel.setSuperiorId(data.getString(data.getColumnIndex("superior_id")));
                noteModel.setDoctorId(data.getString(data.getColumnIndex("doctor_id")));
                String doctor_name = data.getString(data.getColumnIndex("doctor_name"));
                noteModel.setDoctorName(doctor_name);
                noteModel.setNoteId(data.getString(data.getColumnIndex("note_id")));
                noteModel.setNote(data.getString(data.getColumnIndex("note_extra")));
                noteModel.setAge(data.getLong(data.getColumnIndex("age")));
                noteModel.setSex(data.getString(data.getColumnIndex("sex")));
                noteModel.setName(data.getString(data.getColumnIndex("name")));

                // When the list already holds an equal model, only the doctor name is added to
                // that patient's entry; for example, rows for patient P from doctors A then B
                // leave "A, B" under P in doctorsMap.
                if(list.contains(noteModel)){
                    String doc = doctorsMap.get(patient_id);
                    StringBuilder sb =  new StringBuilder();
                    doc = sb.append(doc).append(", ").append(doctor_name).toString();
                    doctorsMap.put(patient_id, doc);
                }else{
                    doctorsMap.put(patient_id, doctor_name);
                    list.add(noteModel);
                }
            }while(data.moveToNext());
            LogUtil.i(TAG, "thread: " + Thread.currentThread().getName());
        }
        // The hint follows the adapter's row count: shown when it is 0 and hidden otherwise.
        int count = noteAdapter.getCount();
        LogUtil.i(TAG, "count: " + count);
        if(count > 0){
            vsHint.setVisibility(View.GONE);
        }else{
            vsHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onNotifyCall(String tag) {
        LogUtil.i(TAG, "onNotifyCall");
    }

    /**
     * Runs its query on a background thread and sets the hint on the main thread.
     */
    private class DBTask extends AsyncTask<List, Void, List>{
        @Override
        protected List doInBackground(List... params) {
            List list = null;
            // A local value read again from preferences, separate from the field of the same name.
            String doctorId = SharedPrefenceUtil.getString("userId", null);
            try{
                ActiveAndroid.beginTransaction();
                // Picks notes where the current user is the superior but not the author, one row
                // per patient, with that patient's doctor names joined by group_concat into
                // "extra".
                list  = new Select("_id", "note_id", "patient_id", "name", "hospital_id", "doctor_id", "group_concat(doctor_name) as extra").
                        from(MedicalNoteModel.class).where("superior_id = ? and doctor_id <> ?", doctorId, doctorId).groupBy("patient_id").execute();
                ActiveAndroid.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                // On an exception the task returns null, which shows the hint; the finally block
                // still ends the transaction.
                return null;
            }finally {
                ActiveAndroid.endTransaction();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            // Updates the spinner and hint only while the fragment is still attached.
            if(!isDetached()) {
                refreshLayout.finishRefresh();
                if(list != null && !list.isEmpty()){
                    vsHint.setVisibility(View.GONE);
                }else{
                    vsHint.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
