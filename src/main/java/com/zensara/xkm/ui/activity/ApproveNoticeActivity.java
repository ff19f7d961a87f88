/*
 * Shows a pull-to-refresh list of approval notices, filled page by page from the local notice
 * database and refreshed from the server through NoticesRefreshManager. At creation it registers
 * itself with BroadCastReceiverManager and NoticesRefreshManager, then asks for an approval
 * refresh. onResponse clears the adapter and reloads the newest page, while onLoadMore and
 * onAutoLoading append older pages keyed by mPageTime. Broadcast approval notices reach
 * handleNotices and are either merged into an existing row or put at the top. Item clicks open the
 * detail screen, long clicks offer deletion, and the adapter's confirm callback posts a
 * confirmation and updates the stored confirmation data.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ApproveNoticesAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.NoticesRefreshManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.fragment.NoticesManagerDialog;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.ui.receiver.DataRefreshReceiver;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.NoticeBussinessHelper;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.ConfirmNoticesVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.SureVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class ApproveNoticeActivity extends XkmBasicTemplateActivity2
        implements DataRefreshReceiver.HandleNoticesInterface, XkmRefreshListView.OnRefreshListener, NoticesRefreshManager.NoticesRefreshManagerCallBack, ApproveNoticesAdapter.ReNotifyDataChangeInfterface, NoticesManagerDialog.OnMenItemClickListener {

    /**
     * initParams must run before initData, because it sets departId, which queryDataFromDB uses as
     * its filter when the refresh response reloads the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar=true;
        setContentView(R.layout.activity_deptment_notice);
        initParams();
        initViews();
        initData();
    }

    /**
     * Paging cursor. It starts at the current time, and each queryDataFromDB call moves it to the
     * update time of the last row returned, so the next load continues from there. onResponse
     * resets it to the current time.
     */
    public long mPageTime = System.currentTimeMillis();
    private static final String TAG = ApproveNoticeActivity.class.getSimpleName();
    private XkmRefreshListView listView;
    private ApproveNoticesAdapter departAdapter;


    private LinearLayout emptyView;
    /**
     * 点击item的回调事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            List<DepartMentNoticesVo> departMentNotices = departAdapter.getDataSource();
            // The position is shifted by one because row 0 of the list is not a data row, as the
            // long-click handler below also assumes.
            DepartMentNoticesVo item = departMentNotices.get(position - 1);
            if (null != item) {
                if (!item.isHaveRead) {
                    // Only an unread item is remembered. An approval notice from a broadcast with
                    // the same sid is then merged into this row in place instead of being added to the list.
                    selectedDepartVo = item;
                    item.isHaveNewComment = false;
                    departAdapter.notifyDataSetChanged();
                }
            }
            Intent intent = new Intent(ApproveNoticeActivity.this, ApproveNoticeDetailActivity.class);
            intent.putExtra("noticesId", item.getSid());
            startActivity(intent);

        }
    };

    private NoticesManagerDialog manageDialog;
    /**
     * Row 0 returns false, leaving the event unhandled. For other rows the one dialog instance is
     * reused, and the shifted data index is passed with this listener so onMenuItemClick can find
     * the row again.
     */
    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            boolean isDealEvent = true;
            if (position == 0) {
                isDealEvent = false;
            } else {
                final int itemPosition = position - 1;
                if (manageDialog == null) {
                    manageDialog = new NoticesManagerDialog();
                    manageDialog.setCancelable(true);
                }
                manageDialog.setOnMenItemClickListener(ApproveNoticeActivity.this, itemPosition);
                ArrayList<String> menus = new ArrayList<String>();
                // This is the only menu entry, so onMenuItemClick treats menu position 0 as
                // delete.
                menus.add("删除");
                Bundle args = new Bundle();
                args.putStringArrayList("menus", menus);
                manageDialog.setArguments(args);
                // The data index, written as text, also serves as the fragment tag.
                manageDialog.show(getSupportFragmentManager(), itemPosition+"");
            }
            return isDealEvent;
        }
    };

    private void initViews() {
        setNavBarTitle("移动审批");
        rightNavTv.setVisibility(View.VISIBLE);
        rightNavTv.setBackgroundResource(R.drawable.icon_creat_note_blue);


        listView = (XkmRefreshListView) findViewById(R.id.lv_list);
        departAdapter = new ApproveNoticesAdapter(this);
        departAdapter.setReNotifyDataChangeInterface(this);
        listView.setonRefreshListener(this);
        listView.setOpertType(2);
        listView.setAdapter(departAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);

        emptyView = (LinearLayout) findViewById(R.id.list_empty_view);
        // The list shows this view in place of rows whenever the adapter holds no data.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void handleRightNavClick() {
        startActivity(new Intent(this, CreateAppoveActivity.class));
    }

    /**
     * The registrations come first so that broadcasts and refresh results reach this screen.
     */
    private void initParams() {
        // 告诉接收广播的知道自己也需要接收广播了
        BroadCastReceiverManager.getInstance().addCallBack(this);
        // 告诉广播刷新了数据需要通知我
        NoticesRefreshManager.getInstances(this).setRefresnNoticeCallBack(this);
        // departId is replaced only by a non-blank extra. Otherwise it keeps the value it already
        // had.
        String newDepartId = getIntent().getStringExtra("departId");
        if (newDepartId != null && !newDepartId.trim().equals("")) {
            departId = newDepartId;
        }
    }

    private void initData() {
        // The result arrives later in onResponse, which loads the first page from the database.
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.APPROVE, true, TimelineManager.LineType.APPROVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static final String NOTICE_TYPE = "NOTICE_TYPE";
    public static final String UPDATE_TIME_LINE = "UPDATE_TIME_LINE";

    @Override
    public void handleNotices(NoticesPVo item) {
        LogUtil.d(TAG, "--------------------------------->handleNotice:" + item.getContent());
        // Only notices of type APPROVE are handled. All others are ignored.
        if (item.getNtype().equals(NoticeType.APPROVE.toString())) {
            DepartMentNoticesVo departMentNoticeVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(item);
            // A notice whose sid matches the row the user opened while it was unread is merged
            // into that row. Example: the user taps unread row "a", then a broadcast for "a"
            // updates that row in place, while a broadcast for "b" goes to setTopToList.
            if (selectedDepartVo == null || !selectedDepartVo.getSid().equals(departMentNoticeVo.getSid())) {
                setTopToList(item);
            } else {
                fromOldToNew(departMentNoticeVo);
            }

        }
    }

    /**
     * The CommonUtil new-item flag decides the path. When it is false, the notice is taken as an
     * update: the row with the same sid gets the new fields and keeps its place, and a notice with
     * no matching row is dropped. When it is true, the notice is inserted as the first row.
     */
    private void setTopToList(NoticesPVo item) {
        DepartMentNoticesVo departMentNoticeVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(item);
        boolean isNewCreate = CommonUtil.isNewCreateItem();
        if (!isNewCreate) {
            CommonUtil.setIsNotNeedToTop(false);
            List<DepartMentNoticesVo> sourceData = departAdapter.getDataSource();
            DepartMentNoticesVo directionDptNotice = null;
            for(DepartMentNoticesVo tempDepartMentVo:sourceData){
                if(departMentNoticeVo.sid.equals(tempDepartMentVo.sid)){
                    directionDptNotice = tempDepartMentVo;
                    break;
                }
            }
            if(directionDptNotice != null){
                fromOldToNew(directionDptNotice, departMentNoticeVo);
                departAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The footer state is recomputed after the insert. The flag is then reset, so the next
        // broadcast is treated as an update unless the flag is set again.
        departAdapter.addToFirst(departMentNoticeVo);
        LogUtil.d(TAG, "-------------------------->Notices, 创建一条最新的消息" + item.getContent());

        // 改变listview 的状态
        changeListViewState();
        // 将是否新创造的信息回归
        CommonUtil.setIsNewCreateItem(false);
    }

    /**
     * Copies fields only when the sids match. Only then is selectedDepartVo cleared. On a mismatch
     * it stays set.
     */
    private void fromOldToNew(DepartMentNoticesVo newOne) {
        if (selectedDepartVo.getSid().equals(newOne.getSid())) {
            selectedDepartVo.isHaveRead = newOne.isHaveRead;
            selectedDepartVo.isNeedConfirm = newOne.isNeedConfirm;
            selectedDepartVo.title = newOne.title;
            selectedDepartVo.imageUrls = newOne.imageUrls;
            selectedDepartVo.confirmTotalNum = newOne.confirmTotalNum;
            selectedDepartVo.content = newOne.content;
            selectedDepartVo.createTime = newOne.createTime;
            selectedDepartVo.imageItems = newOne.imageItems;
            selectedDepartVo.owner = newOne.owner;
            selectedDepartVo.replayComment = newOne.replayComment;
            selectedDepartVo.setUpdatetime(newOne.getUpdatetime());
            selectedDepartVo.sure = newOne.sure;
            // Unlike the two-argument overload, this one also copies departId, toUsers and
            // isHaveNewComment.
            selectedDepartVo.departId = newOne.departId;
            selectedDepartVo.toUsers = newOne.toUsers;
            selectedDepartVo.isHaveNewComment = newOne.isHaveNewComment;
            departAdapter.notifyDataSetChanged();
            selectedDepartVo = null;
        }
    }

    /**
     * Copies the new fields onto the row already held by the adapter, only when the sids match. It
     * does not refresh the list, so the caller must call notifyDataSetChanged. departId, toUsers
     * and isHaveNewComment keep the row's existing values.
     */
    private void fromOldToNew(DepartMentNoticesVo oldOne, DepartMentNoticesVo newOne) {
        if (oldOne.getSid().equals(newOne.getSid())) {
            oldOne.isHaveRead = newOne.isHaveRead;
            oldOne.isNeedConfirm = newOne.isNeedConfirm;
            oldOne.title = newOne.title;
            oldOne.imageUrls = newOne.imageUrls;
            oldOne.confirmTotalNum = newOne.confirmTotalNum;
            oldOne.content = newOne.content;
            oldOne.createTime = newOne.createTime;
            oldOne.imageItems = newOne.imageItems;
            oldOne.owner = newOne.owner;
            oldOne.replayComment = newOne.replayComment;
            oldOne.setUpdatetime(newOne.getUpdatetime());
            oldOne.sure = newOne.sure;
        }
    }


    @Override
    public void onRefresh() {
        // A pull-down runs the same refresh as initData. onResponse then ends the refresh
        // animation and reloads the list.
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.APPROVE, true, TimelineManager.LineType.APPROVE);
    }

    @Override
    public void onLoadMore() {
        // The footer shows the loading state at once. The query runs one second later on the
        // thread that created the Handler, continuing from mPageTime, which it advances.
        listView.getFooterView().setVisibility(View.VISIBLE);
        listView.getLoadMoreTv().setText("正在加载...");
        listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<DepartMentNoticesVo> nextPage = queryDataFromDB(mPageTime);
                if (departAdapter != null) {
                    departAdapter.addData(nextPage);
                }
                changeListViewState();
            }

        }, 1000);
    }

    @Override
    public void onAutoLoading() {
        // Same steps as onLoadMore: show the loading footer, then after one second append the page
        // after mPageTime and recompute the footer.
        listView.getFooterView().setVisibility(View.VISIBLE);
        listView.getLoadMoreTv().setText("正在加载...");
        listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<DepartMentNoticesVo> nextPage = queryDataFromDB(mPageTime);
                if (departAdapter != null) {
                    departAdapter.addData(nextPage);
                }
                changeListViewState();
            }

        }, 1000);

    }

    @Override
    public void onResponse(Object params) {
        if (listView != null) {
            // The refresh header is reset even when the adapter does not exist yet.
            listView.onRefreshComplete();
        }
        if (departAdapter != null) {
            // After a server refresh, the list is reloaded from the newest page.
            mPageTime = System.currentTimeMillis();
            departAdapter.getDataSource().clear();
            departAdapter.addData(queryDataFromDB(mPageTime));
        }
        changeListViewState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 从数据库查询下一页数据
     *
     * @param pageTime
     * @return
     */
    public List<DepartMentNoticesVo> queryDataFromDB(long pageTime) {
        // Each stored row goes through a JSON round trip into a NoticesPVo, which is then turned
        // into a list item.
        XkmCommonDAO xkmCommonDAO = XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);

        List<NoticesPo> departNotices = xkmCommonDAO.queryNextPage(NoticeType.APPROVE.toString(), pageTime, departId);
        List<DepartMentNoticesVo> departNoticeVos = new ArrayList<DepartMentNoticesVo>();
        for (NoticesPo po : departNotices) {
            NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(po), NoticesPVo.class);
            departNoticeVos.add(TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(noticesPVo));
        }

        // An empty page leaves mPageTime unchanged, so the next load asks for the same range
        // again.
        if (departNotices != null && departNotices.size() > 0) {
            NoticesPo lastNoticePo = departNotices.get(departNotices.size() - 1);
            mPageTime = lastNoticePo.getUpdatetime();
        }
        return departNoticeVos;
    }

    /**
     * The footer depends on how many rows are loaded in total. With no rows or with 1 to 20 rows
     * it is hidden. With more than 20 it shows "加载更多". Example: 21 rows show the footer and 20
     * rows hide it.
     */
    private void changeListViewState() {
        List<DepartMentNoticesVo> data = departAdapter.getDataSource();
        if (data != null) {
            if (data.size() == 0) {
                listView.getFooterView().setVisibility(View.GONE);
            } else if (data.size() > 20) { // 表示还有数据正在加载 即还有可能加载
                listView.getLoadMoreProcessBar().setVisibility(View.GONE);
                listView.getLoadMoreTv().setVisibility(View.VISIBLE);
                listView.getLoadMoreTv().setText("加载更多");
                listView.getFooterView().setVisibility(View.VISIBLE);
            } else {
                listView.getFooterView().setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void reNotifyDataChangeNow(int notifyType, String params) {
    }

    @Override
    public void jumpToOthersPage(final DepartMentNoticesVo departMentNoticesVo, String params) {
        // The row is remembered so that a later broadcast for the same sid is merged into it by
        // handleNotices.
        selectedDepartVo = departMentNoticesVo;
        final String sid = departMentNoticesVo.sid;
        Call<ConfirmNoticesVo> confirmNoticesVoCall = super.getWebService().confirmNotices(sid, userId);
        super.requestNetwork(confirmNoticesVoCall, true, new NetResponseListener<ConfirmNoticesVo>() {
            @Override
            public void onResponse(final ConfirmNoticesVo body) {
                // The response message "1" means success. Any other message is shown to the user
                // as a toast.
                if (body.getResponseMsg().equals("1")) {
                    if (null != departMentNoticesVo) {
                        if (departMentNoticesVo.getSid().equals(sid)) {
                            if (departMentNoticesVo.sure != null) {
                                // The confirmed count is raised by one. The user's entry is
                                // flagged, or added when missing, and the change is saved.
                                int confirmNum = departMentNoticesVo.sure.getNum();
                                confirmNum++;
                                departMentNoticesVo.sure.setNum(confirmNum);
                                NoticeBussinessHelper.confirmSure(ApproveNoticeActivity.this, sid, departMentNoticesVo.sure,
                                        userId, phone, icon, userName, type);
                            } else {
                                // 从数据库里查询这个通知 然后更改确认信息
                                XkmCommonDAO xkmCommonDAO = XkmDAOFactory.getInstance(ApproveNoticeActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                                // With no confirmation data on the row, it is built from the
                                // stored notice. The total is the number of recipients in the
                                // stored content, the count is 1, and the current user is the only
                                // confirmer.
                                NoticesPo noticesPo = (NoticesPo) xkmCommonDAO.queryItemById(sid);
                                MsgNotice msgNotice = JSONUtil.fromJson(noticesPo.getContent(), MsgNotice.class);
                                NoticeSureVo sure = new NoticeSureVo();
                                sure.setTotal(msgNotice.getTo().size());
                                sure.setNum(1);
                                List<SureVo> sureVos = new ArrayList<SureVo>();
                                SureVo sureVo = new SureVo();
                                sureVo.setPhone(phone);
                                sureVo.setIcon(icon);
                                sureVo.setId(userId);
                                sureVo.setName(userName);
                                sureVo.setSure(true);
                                sureVo.setType(type);
                                sureVos.add(sureVo);
                                sure.setSures(sureVos);
                                departMentNoticesVo.sure = sure;
                                msgNotice.setSure(sure);
                                // The new confirmation data is written back into the stored JSON
                                // content. The notice is also marked read before it is saved.
                                noticesPo.setContent(JSONUtil.toJson(msgNotice));
                                if (!noticesPo.isRead()) {
                                    noticesPo.setIsRead(true);
                                }
                                xkmCommonDAO.update(noticesPo);
                            }
                            // Runs after either branch, so the updated count is shown at once.
                            departAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    ToastUtils.toast(ApproveNoticeActivity.this, body.getResponseMsg());
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Removes this screen from the broadcast callbacks registered in initParams, so later
        // broadcasts no longer reach it.
        super.onDestroy();
        manageDialog = null;
        BroadCastReceiverManager.getInstance().removeCallBack(this);
    }

    /**
     * Set by a click on an unread row and by jumpToOthersPage. It is cleared only when the
     * one-argument fromOldToNew merges a notice with the same sid.
     */
    private DepartMentNoticesVo selectedDepartVo;

    /**
     * dataPosition is the index already shifted by the long-click handler, so it maps straight
     * into the adapter's data. On server success ("1"), the stored notice is deleted and its row
     * is removed. The toast appears even when no stored notice is found.
     */
    @Override
    public void onMenuItemClick(int position, String menuText, String tag, int dataPosition) {
        if (position == 0) {
            // 删除
            final DepartMentNoticesVo departMentNoticesVo = departAdapter.getDataSource().get(dataPosition);
            Call<BaseVo> call = getWebService().deleteNoticeById(userId, departMentNoticesVo.getSid());
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    if ("1".equals(body.getResponseMsg()) && departMentNoticesVo.getSid() != null) {
                        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(ApproveNoticeActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                        NoticesPo noticesPo = noticesDao.queryItemById(departMentNoticesVo.getSid());
                        if (noticesPo != null) {
                            noticesPo.delete();
                            departAdapter.getDataSource().remove(departMentNoticesVo);
                            departAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.toast(ApproveNoticeActivity.this, "已删除.");
                    }
                }
            });

        }
    }
}
