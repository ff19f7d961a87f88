/*
 * Shows a pull-to-refresh list of MEDICALNOTE notices that are read page by page from the local
 * notice database and filtered by departId. A refresh asks NoticesRefreshManager to sync. Its
 * onResponse callback then clears the adapter and reloads the first page. Load-more appends
 * further pages, using mPageTime as a cursor that queryDataFromDB moves to the last row's
 * updatetime. Pushed notices arrive through handleNotices, which either merges them into an
 * existing row or inserts a new row at the top. Long-pressing a row opens a menu that can delete
 * the notice on the server and locally, or mark every unread notice as read in the database.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.PatientCommunicateListViewAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.NoticesRefreshManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.fragment.NoticesManagerDialog;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

/**
 * Registers itself as the list's refresh listener, the notice-refresh callback, the adapter
 * callback and the dialog menu listener, so all of these events act on one instance and on the
 * shared adapter data.
 */
public class PatientInfoCommunicationActivity extends XkmBasicTemplateActivity2 implements XkmRefreshListView.OnRefreshListener, NoticesRefreshManager.NoticesRefreshManagerCallBack,
        PatientCommunicateListViewAdapter.ReNotifyDataChangeInfterface, NoticesManagerDialog.OnMenItemClickListener{

    public static final String UPDATE_TIME_LINE = "UPDATE_TIME_LINE";
    private static final String TAG = PatientInfoCommunicationActivity.class.getSimpleName();

    private LinearLayout emptyView;
    private XkmRefreshListView listView;
    private PatientCommunicateListViewAdapter pCommunicateAdapter;
    private NoticesManagerDialog manageDialog;
    private PatientInfoCommunicationNoticesVo selectedDepartVo;

    /**
     * Paging cursor passed to queryNextPage. It starts at creation time, is reset to now on every
     * refresh response, and is moved by queryDataFromDB to the updatetime of the last row
     * returned, so the next load-more query continues from that row.
     */
    public long mPageTime = System.currentTimeMillis();
    public static final int DEPT_NOTICES_LOADER = 404;

    public static final String NOTICE_TYPE = "NOTICE_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_deptment_notice);
        // initParams must run before initData: it registers the callbacks and sets departId before
        // the first refresh, and the response to that refresh reads departId in queryDataFromDB.
        initParams();
        initViews();
        initData();
    }
    private void initViews() {
        setNavBarTitle("病情互通");

        // Shows the right title-bar button, which handleRightNavClick uses to open the note
        // creation screen.
        rightNavTv.setBackgroundResource(R.drawable.icon_creat_note_blue);
        rightNavTv.setVisibility(View.VISIBLE);
        pCommunicateAdapter = new PatientCommunicateListViewAdapter(this);
        pCommunicateAdapter.setReNotifyDataChangeInterface(this);
        listView = (XkmRefreshListView) findViewById(R.id.lv_list);
        listView.setonRefreshListener(this);
        listView.setOpertType(2);
        listView.setAdapter(pCommunicateAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        emptyView = (LinearLayout) findViewById(R.id.list_empty_view);
        // When the adapter holds no rows, the list shows this layout instead, and
        // changeListViewState also hides the footer.
        listView.setEmptyView(emptyView);
    }



    @Override
    protected void handleRightNavClick() {
        Intent intent = new Intent(this, CreatePatientInfosCommunicationsActivity.class);
        startActivity(intent);
    }

    /**
     * The list has a header row, so the data index is position - 1. For example, tapping position
     * 3 opens data row 2.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            List<PatientInfoCommunicationNoticesVo> patientInfoCommunicationNoticesList = pCommunicateAdapter.getDataSource();
            // position 0 is the refresh header; positions past the data are the footer
            if (position < 1 || position - 1 >= patientInfoCommunicationNoticesList.size()) {
                return;
            }
            PatientInfoCommunicationNoticesVo patientInfoCommunicationNoticesVo = patientInfoCommunicationNoticesList.get(position - 1);
            // Only unread rows are marked read and remembered. Remembering the row in
            // selectedDepartVo lets a later pushed update with the same sid be merged into this
            // exact object by the one-argument fromOldToNew.
            if (patientInfoCommunicationNoticesVo != null && !patientInfoCommunicationNoticesVo.isHaveRead) {
                patientInfoCommunicationNoticesVo.isHaveRead = true;
                patientInfoCommunicationNoticesVo.isHaveNewComment = false;
                pCommunicateAdapter.notifyDataSetChanged();
                selectedDepartVo = patientInfoCommunicationNoticesVo;
            }
            // Notes with a non-empty forward history open the forward detail screen, and all
            // others open the plain detail screen. Both receive the note's sid as "noticesId".
            if (patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys != null && patientInfoCommunicationNoticesVo.patientinfoContent.forwardHistorys.size() > 0) {
                Intent intent = new Intent(PatientInfoCommunicationActivity.this, ForwardPatientCommunicationDetailActivity.class);
                intent.putExtra("noticesId", patientInfoCommunicationNoticesVo.sid);
                startActivity(intent);
            } else {
                Intent intent = new Intent(PatientInfoCommunicationActivity.this, PatientCommunicationDetailActivity.class);
                intent.putExtra("noticesId", patientInfoCommunicationNoticesVo.sid);
                startActivity(intent);
            }
        }
    };

    /**
     * Long-pressing the header (position 0) returns false, so the event is not consumed and no
     * menu opens.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            boolean result = true;
            if (position == 0) {
                result = false;
            } else {
                int itemPosition = position - 1;
                // The dialog is created once and reused. Each long press rebinds the listener with
                // the new itemPosition, which comes back as dataPosition in onMenuItemClick.
                if (manageDialog == null) {
                    manageDialog = new NoticesManagerDialog();
                    manageDialog.setCancelable(true);
                }
                manageDialog.setOnMenItemClickListener(PatientInfoCommunicationActivity.this, itemPosition);
                ArrayList<String> menus = new ArrayList<>();
                menus.add("删除");
                menus.add("全部标记为已读");

                Bundle args = new Bundle();
                args.putStringArrayList("menus", menus);
                manageDialog.setArguments(args);
                // The fragment tag is the item index as a string.
                manageDialog.show(getSupportFragmentManager(), itemPosition + "");
            }
            return result;
        }
    };

    private void initParams() {
        BroadCastReceiverManager.getInstance().addCallBack(this);
        NoticesRefreshManager.getInstances(this).setRefresnNoticeCallBack(this);
        String newDepartId = getIntent().getStringExtra("departId");
        // A missing or blank "departId" extra leaves the current departId unchanged, so queries
        // keep using it.
        if (newDepartId != null && !newDepartId.trim().equals("")) {
            this.departId = newDepartId;
        }

    }

    private void initData() {
        // Starts a MEDICALNOTE sync. The list is filled only when the manager calls onResponse,
        // which loads the first page from the database.
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.MEDICALNOTE, true, TimelineManager.LineType.MEDICALNOTE);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public synchronized void handleNotices(NoticesPVo item) {
        if (item.getNtype().equals(NoticeType.MEDICALNOTE.toString())) {
            PatientInfoCommunicationNoticesVo patientInfoCommunication = TranslateDBObjToVo.fromNoticesPoToPCommunicationVo(item);
            // A push for the row the user last tapped is merged into that row. Every other push
            // goes to setTopToList.
            if (selectedDepartVo == null || !selectedDepartVo.sid.equals(patientInfoCommunication.sid)) {
                setTopToList(item);
            } else {
                fromOldToNew(patientInfoCommunication);
            }
        }
    }

    /**
     * The CommonUtil new-item flag picks the path. When it is false, the matching existing row is
     * updated in place, and nothing is added if no row has that sid. When it is true, the notice
     * is inserted at the top and the flag is cleared, so only one row is inserted per creation.
     */
    private void setTopToList(NoticesPVo item) {
        PatientInfoCommunicationNoticesVo patientInfoCommunication = TranslateDBObjToVo.fromNoticesPoToPCommunicationVo(item);
        if (!CommonUtil.isNewCreateItem()) {
            CommonUtil.setIsNotNeedToTop(false);
            List<PatientInfoCommunicationNoticesVo> sourceData = pCommunicateAdapter.getDataSource();
            PatientInfoCommunicationNoticesVo directionDptNotice = null;
            for (PatientInfoCommunicationNoticesVo tempDepartMentVo : sourceData) {
                if (patientInfoCommunication.sid.equals(tempDepartMentVo.sid)) {
                    directionDptNotice = tempDepartMentVo;
                    break;
                }
            }
            if (directionDptNotice != null) {
                fromOldToNew(directionDptNotice, patientInfoCommunication);
                pCommunicateAdapter.notifyDataSetChanged();
            }
            return;
        }
        pCommunicateAdapter.addToFirst(patientInfoCommunication);
        LogUtil.d(TAG, "-------------------------->Notices, 创建一条最新的消息" + item.getContent());
        changeListViewState();
        CommonUtil.setIsNewCreateItem(false);
    }

    private void fromOldToNew(PatientInfoCommunicationNoticesVo newOne) {
        // Copies the pushed fields into the remembered row and then clears selectedDepartVo. As a
        // result, only the first matching push after a tap takes this path, and later pushes for
        // that sid go through setTopToList.
        if (selectedDepartVo.sid.equals(newOne.sid)) {
            selectedDepartVo.owner = newOne.owner;
            selectedDepartVo.comment = newOne.comment;
            selectedDepartVo.owner = newOne.owner;
            selectedDepartVo.updatetime = newOne.updatetime;
            selectedDepartVo.content = newOne.content;
            selectedDepartVo.createTime = newOne.createTime;
            selectedDepartVo.imageItems = newOne.imageItems;
            selectedDepartVo.imageUrls = newOne.imageUrls;
            selectedDepartVo.isHaveRead = newOne.isHaveRead;
            selectedDepartVo.patientinfoContent = newOne.patientinfoContent;
            selectedDepartVo.replayComment = newOne.replayComment;
            pCommunicateAdapter.notifyDataSetChanged();
            selectedDepartVo = null;
        }
    }

    /**
     * Copies more fields than the one-argument version, including title, isHaveNewComment and
     * departId. It does nothing when the sids differ and does not notify the adapter, so the
     * caller must do that.
     */
    private void fromOldToNew(PatientInfoCommunicationNoticesVo oldOne, PatientInfoCommunicationNoticesVo newOne) {
        if (oldOne.sid.equals(newOne.sid)) {
            oldOne.owner = newOne.owner;
            oldOne.comment = newOne.comment;
            oldOne.title = newOne.title;
            oldOne.updatetime = newOne.updatetime;
            oldOne.content = newOne.content;
            oldOne.createTime = newOne.createTime;
            oldOne.imageItems = newOne.imageItems;
            oldOne.imageUrls = newOne.imageUrls;
            oldOne.isHaveRead = newOne.isHaveRead;
            oldOne.patientinfoContent = newOne.patientinfoContent;
            oldOne.replayComment = newOne.replayComment;
            oldOne.isHaveNewComment = newOne.isHaveNewComment;
            oldOne.departId = newOne.departId;
        }
    }

    @Override
    public void onRefresh() {
        // Same sync as initData. The refresh animation stops and the list reloads in onResponse.
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.MEDICALNOTE, true, TimelineManager.LineType.MEDICALNOTE);
    }

    @Override
    public void onLoadMore() {
        // Shows the loading state in the footer. After a 1000 ms delay, the Runnable queries the
        // page after mPageTime, appends it, and updates the footer again.
        listView.getLoadMoreTv().setText("正在加载...");
        listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's looper, so the database query and the
        // adapter changes run on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<PatientInfoCommunicationNoticesVo> nextPage = queryDataFromDB(mPageTime);
                if (pCommunicateAdapter != null) {
                    pCommunicateAdapter.addData(nextPage);
                }
                changeListViewState();
            }
        }, 1000);

    }

    @Override
    public void onAutoLoading() {
        // Behaves the same as onLoadMore: it shows the loading footer and appends the next page
        // after a 1000 ms delay.
        listView.getLoadMoreTv().setText("正在加载...");
        listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<PatientInfoCommunicationNoticesVo> nextPage = queryDataFromDB(mPageTime);
                if (pCommunicateAdapter != null) {
                    pCommunicateAdapter.addData(nextPage);
                }
                changeListViewState();
            }
        }, 1000);

    }

    @Override
    public synchronized void onResponse(Object params) {
        // Ends the pull-to-refresh animation whether or not the adapter exists.
        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (pCommunicateAdapter != null) {
            // After a refresh, the list is reloaded starting from the current time.
            mPageTime = System.currentTimeMillis();
            // Clears the rows before adding the first page, so rows already shown are not
            // duplicated after a refresh.
            pCommunicateAdapter.getDataSource().clear();
            pCommunicateAdapter.addData(queryDataFromDB(mPageTime));
        }
        // Recomputes footer visibility from the new row count.
        changeListViewState();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    public List<PatientInfoCommunicationNoticesVo> queryDataFromDB(long pageTime) {
        LogUtil.d(TAG, "pageTime ------------------------>>>> " + pageTime);
        // Each NoticesPo is round-tripped through JSON into a NoticesPVo so that the same
        // converter used for pushed notices builds the row objects.
        XkmCommonDAO xkmDao = XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
        List<NoticesPo> departNotices = xkmDao.queryNextPage(NoticeType.MEDICALNOTE.toString(), pageTime, departId);
        List<PatientInfoCommunicationNoticesVo> departNoticeVos = new ArrayList<PatientInfoCommunicationNoticesVo>();
        for (NoticesPo po : departNotices) {
            NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(po), NoticesPVo.class);
            departNoticeVos.add(TranslateDBObjToVo.fromNoticesPoToPCommunicationVo(noticesPVo));
        }
        // Side effect: the cursor moves to the last returned row. For example, rows with
        // updatetime 500, 400 and 300 leave mPageTime at 300. An empty page leaves the cursor
        // unchanged, so the next load-more repeats the same query.
        if (departNotices != null && departNotices.size() > 0) {
            NoticesPo lastNoticePo = departNotices.get(departNotices.size() - 1);
            mPageTime = lastNoticePo.getUpdatetime();
        }
        return departNoticeVos;
    }

    @Override
    public void reNotifyDataChangeNow(int notifyType, String params) {

    }

    @Override
    public void jumpToOthersPage(String param1, String param2) {

    }

    /**
     * The footer shows "load more" only when there are more than 20 rows. For example, 20 rows
     * hide the footer and 21 rows show it with the progress bar hidden.
     */
    private void changeListViewState() {
        List<PatientInfoCommunicationNoticesVo> data = pCommunicateAdapter.getDataSource();
        if (data != null) {
            if (data.size() == 0) {
                listView.getFooterView().setVisibility(View.GONE);
            } else {
                if (data.size() > 20) {
                    listView.getLoadMoreProcessBar().setVisibility(View.GONE);
                    listView.getLoadMoreTv().setVisibility(View.VISIBLE);
                    listView.getLoadMoreTv().setText("加载更多");
                    listView.getFooterView().setVisibility(View.VISIBLE);
                } else {
                    listView.getFooterView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the dialog reference and unregisters from the broadcast callbacks added in
        // initParams.
        manageDialog = null;
        BroadCastReceiverManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onMenuItemClick(int position, String menuText, String tag, int dataPosition) {
        // position is the menu index and dataPosition is the adapter index captured at long press.
        // Index 0 deletes that note, and index 1 marks notes as read.
        if (position == 0) {
            // The load-more footer has no data row behind it.
            if (dataPosition >= pCommunicateAdapter.getDataSource().size()) {
                return;
            }
            final PatientInfoCommunicationNoticesVo departMentNoticesVo = pCommunicateAdapter.getDataSource().get(dataPosition);
            // Asks the server to delete the note by sid. requestNetwork's second argument is true,
            // and the result is handled in the listener below.
            Call<BaseVo> call = getWebService().deleteRequest(departMentNoticesVo.sid);
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    // Acts only when the response message equals "1". The local row is removed
                    // from the database and the adapter only if it still exists locally, but the
                    // toast is shown either way.
                    if ("1".equals(body.getResponseMsg()) && departMentNoticesVo.sid != null) {
                        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(PatientInfoCommunicationActivity.this)
                                .getFactory(CmnConstants.DaoType.NOTICE);
                        NoticesPo noticesPo = noticesDao.queryItemById(departMentNoticesVo.sid);
                        if (noticesPo != null) {
                            noticesPo.delete();
                            pCommunicateAdapter.getDataSource().remove(departMentNoticesVo);
                            pCommunicateAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.toast(PatientInfoCommunicationActivity.this, "已删除.");
                    }
                }
            });

        }
        else if (position == 1){
            // Marks every unread MEDICALNOTE notice as read by updating each database row in turn.
            NoticesDao xkmDao = (NoticesDao) XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
            List<NoticesPo> departNotices = xkmDao.queryUnReadNotice(NoticeType.MEDICALNOTE.toString());
            for (NoticesPo noticesPo : departNotices){
                noticesPo.setIsRead(true);
                xkmDao.update(noticesPo);
            }
        }
    }
}
