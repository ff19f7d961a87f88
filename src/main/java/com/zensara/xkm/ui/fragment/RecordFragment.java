/*
 * Displays one month of job-record dates in a six-row grid; monthOffset selects which month
 * ExpectDatesUtils builds. Left and right swipes on the grid change the offset, rebuild the local
 * date models and request that month's records from the server, whose result is merged into the
 * adapter. Tapping a clickable date opens a reused RecordEditDialog; committed hours update that
 * cell and notify the host activity. The host must implement DialogController and
 * OnFragmentInteractionListener, because onAttach casts it to both.
 */
package com.zensara.xkm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.RecordGVAdapter;
import com.zensara.xkm.db.model.JobRecordModel;
import com.zensara.xkm.entity.CynodexToast;
import com.zensara.xkm.manager.GuidanceShowManager;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.GuidanceActivity;
import cynodex.com.tools.helper.DirectionTouchListener;
import com.zensara.xkm.util.ExpectDatesUtils;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.JobRecordVo;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.listener.DialogController;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecordFragment extends Fragment implements DirectionTouchListener.OnDirctionListener{

    private static final String TAG=RecordFragment.class.getSimpleName();

    private GridView gridView;
    private RecordGVAdapter recordGVAdapter;
    private RecordEditDialog editDialog;
    private OnFragmentInteractionListener mListener;

    /**
     * Read from shared preferences on the first request and kept afterwards.
     */
    private String userId;
    private int monthOffset;
    /**
     * Stored on each tap so the single commit listener, created once with the dialog, updates the
     * most recently tapped cell.
     */
    private int clickPosition;
    private CynodexToast cynodexToast;

    /**
     * The newest request; callbacks from any other call are ignored.
     */
    private Call<JobRecordVo> mainCall;
    private DialogController dialogController;
    private WebService webService;
    private OnRecordMonthChangeListenr onMonthChangeListenr;

    public RecordFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view=inflater.inflate(R.layout.fragment_expect, container, false);
        gridView=(GridView)view.findViewById(R.id.gv_dates);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is first filled with locally computed dates; server records arrive later
        // through getNetDatas.
        List<JobRecordModel> models= ExpectDatesUtils.getRecordDates(monthOffset);
        recordGVAdapter=new RecordGVAdapter(getActivity(), models);
        gridView.setAdapter(recordGVAdapter);

        final DirectionTouchListener touchListener=new DirectionTouchListener(getActivity());
        touchListener.setOnDirctionListener(this);
        gridView.setOnTouchListener(touchListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                JobRecordModel model= (JobRecordModel) recordGVAdapter.getItem(position);
                // Only clickable dates open the editor; other dates show a toast instead.
                if(model.isClickable()){
                    clickPosition = position;
                    // The dialog and its listener are created once and reused until onDetach
                    // clears the reference.
                    if(editDialog==null){
                        editDialog=new RecordEditDialog();
                        editDialog.setCancelable(true);
                        editDialog.setOnCommitClickListener(new RecordEditDialog.OnCommitClickListener() {
                            @Override
                            public void onCommitClick(float extra) {
                                editDialog.dismiss();
                                // A zero value leaves the cell unchanged; RecordEditDialog itself
                                // commits only values above zero.
                                if(extra!=0){
                                    recordGVAdapter.update(clickPosition, extra);
                                    if(mListener!=null){
                                        mListener.onFragmentInteraction(null);
                                    }
                                }
                            }
                        });
                    }

                    // Skips the show when the dialog is already added, e.g. after a quick second
                    // tap.
                    if(!editDialog.isAdded()){
                        String titleDate=ExpectDatesUtils.getFullyCurrentDayString(model.getTimeInMillis());
                        Bundle args=new Bundle();
                        args.putString("date", titleDate);
                        // A reused dialog keeps its bundle, so the date is written into that
                        // bundle in place.
                        if(editDialog.getArguments()!=null) {
                           editDialog.getArguments().putAll(args);
                        }else{
                            editDialog.setArguments(args);
                        }
                        editDialog.show(getFragmentManager(), "record");
                    }
                }else {
                    if(cynodexToast==null){
                        cynodexToast=new CynodexToast(getActivity());
                    }
                    cynodexToast.toast("请选择黑色字体的日期");
                }

            }
        });

        //获取高度
        final ViewTreeObserver observer = gridView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.i(TAG, "onGlobalLayout");

                Resources resources = getResources();
                int screenHeight= resources.getDisplayMetrics().heightPixels;
                int weekHeight= resources.getDimensionPixelSize(R.dimen.expect_week_text_height);
                int tabHeight = resources.getDimensionPixelSize(R.dimen.tab_height);
                int navHeight = resources.getDimensionPixelSize(R.dimen.nav_base_height);
                int columnspace= resources.getDimensionPixelSize(R.dimen.expect_divider);

                Rect frame=new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                int statusBarHeight= frame.top;


                // Six rows share the height left after the week header, tab bar, navigation bar,
                // status bar and six dividers. For example, 1920 - 60 - 150 - 144 - 75 - 6×3 =
                // 1473, and 1473 / 6 gives 245px per row after integer division.
                int columnHeight = (screenHeight - weekHeight - tabHeight - navHeight - statusBarHeight - columnspace*6)/6;


                recordGVAdapter.setItemSize(columnHeight);


                // The listener removes itself after the first layout, so the row height is
                // computed once; API 16 renamed the removal method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    gridView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
            }
        });

        getNetDatas();



        //引导界面
        GuidanceShowManager showManager=GuidanceShowManager.getInstance(getActivity());
        // The "record" flag defaults to true and is saved as false before the guidance screen
        // opens, so that screen appears only on the first visit.
        boolean isShow=showManager.getBoolean("record", true);
        if(isShow){
            showManager.saveBoolen("record", false);
            Intent intent=new Intent(getActivity(), GuidanceActivity.class);
            intent.putExtra("type", 4);
            startActivity(intent);
        }

    }

    private void getNetDatas() {
        // Created lazily because onDetach clears webService.
        if(webService==null) webService= RestService.getInstance().getCommonService(getActivity(), WebService.class);
        if(userId==null) userId=SharedPrefenceUtil.getString("userId", null);
        if(dialogController!=null) dialogController.showLoadingDialog();
       String time= ExpectDatesUtils.getNetTimeString(monthOffset);
        // Cancelling the previous call and keeping this one in mainCall means that, after fast
        // swipes, only the last month's response fills the grid and closes the loading dialog.
        if(mainCall!=null) mainCall.cancel();
        final Call<JobRecordVo> call=webService.getPersonalJobRecordByTime(userId, time);
        mainCall=call;
        mainCall.enqueue(new Callback<JobRecordVo>() {
            @Override
            public void onResponse(Response<JobRecordVo> response, Retrofit retrofit) {
                // A callback from a superseded or detached call returns here, because onDetach
                // sets mainCall to null. Such a callback neither hides the loading dialog shown
                // for the newer request nor touches the adapter.
                if(call!=mainCall) return;

                if(dialogController!=null) dialogController.dimissLoadingDialog();
                JobRecordVo body = response.body();


                if (response.code() == 200) {
                    // Records are applied only for HTTP 200 with a response message of "1", and
                    // only while the adapter exists.
                    if (body.getResponseMsg().equals("1") && recordGVAdapter != null) {

                        recordGVAdapter.setNetList(body.getExtras());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if(call!=mainCall) return;
                if(dialogController!=null) dialogController.dimissLoadingDialog();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dialogController=(DialogController)activity;
        mListener=(OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mainCall!=null){
            mainCall.cancel();
            mainCall=null;
        }
        dialogController=null;
        webService=null;
        mListener=null;
        editDialog=null;
    }

    public List<JobRecordModel> getRetainList(){
        // Returns null until onActivityCreated has built the adapter.
        return recordGVAdapter!=null?recordGVAdapter.getRetainList():null;
    }

    @Override
    public void onDirect(DirectionTouchListener.Direction direction) {
        // Any other direction leaves monthOffset unchanged, yet the grid is still rebuilt and the
        // month requested again below.
        switch (direction){
            case LEFT:monthOffset--;
                break;
            case RIGHT:monthOffset++;
                break;
        }

        List<JobRecordModel> models = ExpectDatesUtils.getRecordDates(monthOffset);
        recordGVAdapter.update(models);
        getNetDatas();

        // The month listener receives the label that ExpectDatesUtils.getMonthString gives for the
        // new offset.
        if(onMonthChangeListenr!=null) onMonthChangeListenr.onRecordMonthChange(ExpectDatesUtils.getMonthString(monthOffset));
    }

    public void resetMonthOffset(){
        // Does nothing when the offset is already 0, so no request is made; unlike a swipe, it
        // does not notify the month listener.
        if(monthOffset!=0){
            monthOffset = 0;
            List<JobRecordModel> models = ExpectDatesUtils.getRecordDates(monthOffset);
            recordGVAdapter.update(models);
            getNetDatas();
        }
    }

    public String getCursorMonth(){

      return ExpectDatesUtils.getMonthString(monthOffset);
    }

    public void setOnMonthChangeListenr(OnRecordMonthChangeListenr monthChangeListenr) {
        this.onMonthChangeListenr = monthChangeListenr;
    }

    public interface OnRecordMonthChangeListenr{

      void onRecordMonthChange(String monthString);
    }


}
