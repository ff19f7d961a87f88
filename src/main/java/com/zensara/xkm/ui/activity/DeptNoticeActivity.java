/*
 * Shows department notices in a pull-to-refresh list that is read from the local notice DB.
 * Creation and pull-down start a DEPARTMENT refresh through the shared refresh manager. When the
 * manager calls onResponse, the list is cleared and refilled with the first DB page, and load-more
 * pages follow the mPageTime cursor. Notices passed to handleNotices are merged into matching
 * items or, right after a create, added on top. selectedDepartVo is shared by item clicks,
 * confirms and notice merging, and a long-press dialog deletes one notice or marks all read.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.DepartMentNoticesAdapter;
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

/**
 * 通知主页
 */
public class DeptNoticeActivity extends XkmBasicTemplateActivity2 implements XkmRefreshListView.OnRefreshListener, NoticesRefreshManager.NoticesRefreshManagerCallBack, DepartMentNoticesAdapter.ReNotifyDataChangeInfterface, NoticesManagerDialog.OnMenItemClickListener {


    /**
     * This activity clears, removes from and walks the adapter's data source list directly, then
     * calls notifyDataSetChanged itself.
     */
    private DepartMentNoticesAdapter departAdapter;
    private XkmRefreshListView listView;
    private LinearLayout emptyView;
    /**
     * Holds the item last opened while unread or last confirmed. handleNotices merges a notice
     * with the same sid into it, and the one-argument fromOldToNew then clears it.
     */
    private DepartMentNoticesVo selectedDepartVo;
    public static final String NOTICE_TYPE = "NOTICE_TYPE";
    public static final String UPDATE_TIME_LINE = "UPDATE_TIME_LINE";
    /**
     * Created on the first long-press and reused for later ones; released in onDestroy.
     */
    private NoticesManagerDialog manageDialog;

    private static final String TAG = DeptNoticeActivity.class.getSimpleName();
    /**
     * Paging cursor. It starts at the time the activity is created or refreshed, and each queryDataFromDB call
     * moves it to the updatetime of the last row returned.
     */
    public long mPageTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_deptment_notice);
        // initParams registers the callback and reads departId before initData starts the refresh;
        // initViews builds the list and adapter that onResponse refills.
        initParams();
        initViews();
        initData();
    }

    private void initViews() {
        setNavBarTitle(getString(R.string.dept_notice_title));
        rightNavTv.setVisibility(View.VISIBLE);
        rightNavTv.setBackgroundResource(R.drawable.icon_creat_note_blue);
        listView = (XkmRefreshListView) findViewById(R.id.lv_list);

        departAdapter = new DepartMentNoticesAdapter(this);
        departAdapter.setReNotifyDataChangeInterface(this);
        // Pull-down and load-more gestures on the list call back into onRefresh, onLoadMore and
        // onAutoLoading.
        listView.setonRefreshListener(this);
        listView.setOpertType(2);
        listView.setAdapter(departAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnItemLongClickListener(onItemLongClickListener);
        emptyView = (LinearLayout) findViewById(R.id.list_empty_view);
        // The list shows emptyView instead of rows whenever the adapter has no items.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void handleRightNavClick() {
        startActivity(new Intent(this, CreateDeptNoticeActivity.class));
    }


    private void initParams() {
        // Lets the refresh manager call back into this activity with refresh results and notices.
        NoticesRefreshManager.getInstances(this).setRefresnNoticeCallBack(this);
        String newDepartId = getIntent().getStringExtra("departId");
        // departId keeps its inherited value unless the extra is non-blank, and it filters every
        // DB page query.
        if (newDepartId != null && !newDepartId.trim().equals("")) {
            departId = newDepartId;
        }

    }

    private void initData() {
        // Only starts the refresh; the list is filled later, when onResponse runs.
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.DEPARTMENT, true, TimelineManager.LineType.DEPARTMENT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Only DEPARTMENT notices are handled. A push for the item the user last opened or confirmed is
     * merged into it. Any other pushed notice updates or tops the list.
     */
    @Override
    public synchronized void handleNotices(NoticesPVo item) {
        LogUtil.d(TAG, "--------------------------------->handleNotice:" + item.getContent());
        // Only DEPARTMENT notices are handled; every other type is ignored.
        if (item.getNtype().equals(NoticeType.DEPARTMENT.toString())) {
            DepartMentNoticesVo departMentNoticeVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(item);
            // For example, if the user opened unread notice "A", a later notice for "A" is merged
            // into that same object; a notice for "B" goes to setTopToList.
            if (selectedDepartVo == null || !selectedDepartVo.getSid().equals(departMentNoticeVo.getSid())) {
                setTopToList(item);
            } else {
                fromOldToNew(departMentNoticeVo);
            }

        }
    }

    /**
     * When no create is pending, only an existing item with the same sid is updated in place and
     * keeps its position; a notice whose sid is not in the list is dropped. When a create is
     * pending, the notice is inserted at the top.
     */
    private void setTopToList(NoticesPVo item) {
        DepartMentNoticesVo departMentNoticeVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(item);
        if (!CommonUtil.isNewCreateItem()) {
            CommonUtil.setIsNotNeedToTop(false);
            List<DepartMentNoticesVo> sourceData = departAdapter.getDataSource();

            DepartMentNoticesVo directionDptNotice = null;
            for (DepartMentNoticesVo tempDepartMentVo : sourceData) {
                // sid is dereferenced on the incoming notice, so it must be non-null here.
                if (departMentNoticeVo.sid.equals(tempDepartMentVo.sid)) {
                    directionDptNotice = tempDepartMentVo;
                    break;
                }
            }
            if (directionDptNotice != null) {
                fromOldToNew(directionDptNotice, departMentNoticeVo);
                // The two-argument fromOldToNew does not notify, so the refresh happens here.
                departAdapter.notifyDataSetChanged();

            }
            return;
        }

        // Returns early above unless CommonUtil reports a newly created item, so only that case
        // adds a row.
        departAdapter.addToFirst(departMentNoticeVo);
        LogUtil.d(TAG, "-------------------------->Notices, 创建一条最新的消息" + item.getContent());
        changeListViewState();
        // Resets the flag so the next notice takes the update-in-place path and is not inserted
        // again.
        CommonUtil.setIsNewCreateItem(false);
    }


    AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean consumed = true;
            // Position 0 is the pull-down header, so the long-press is left unconsumed there.
            if (position == 0) {
                consumed = false;
            } else {
                // Data index is the list position minus the header; list position 3 is data index
                // 2, which onMenuItemClick receives as dataPosition.
                final int itemPosition = position - 1;
                if (manageDialog == null) {
                    manageDialog = new NoticesManagerDialog();
                    manageDialog.setCancelable(true);
                }
                manageDialog.setOnMenItemClickListener(DeptNoticeActivity.this, itemPosition);
                ArrayList<String> menus = new ArrayList<String>();
                // Menu order must match onMenuItemClick: index 0 deletes, index 1 marks all read.
                menus.add("删除");
                menus.add("全部标记为已读");
                Bundle args = new Bundle();
                args.putStringArrayList("menus", menus);
                manageDialog.setArguments(args);
                // The fragment tag is the data index as a string.
                manageDialog.show(getSupportFragmentManager(), "" + itemPosition);
            }
            return consumed;
        }
    };


    /**
     * 当PULLDOWN 向下拉时，position = 0
     * 当 在头有下拉刷新，在尾部有加载更多时，第一条数据的position = 1;
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
            List<DepartMentNoticesVo> departMentNotices = departAdapter.getDataSource();
            // Positions 0 and size+1 are the header and footer. With 5 items, positions 1–5 open
            // notices and position 6 returns.
            if (position < 1 || position > departMentNotices.size()) {
                return;
            }
            DepartMentNoticesVo item = departMentNotices.get(position - 1);
            if (item != null) {
                if (!item.isHaveRead) {
                    // Only an unread item becomes the selection and is marked read locally;
                    // clicking a read item leaves selectedDepartVo unchanged.
                    selectedDepartVo = item;
                    item.isHaveRead = true;
                    departAdapter.notifyDataSetChanged();
                }
            }

            // The detail screen opens for read and unread items alike and gets the notice sid as
            // "noticesId".
            Intent intent = new Intent(DeptNoticeActivity.this, DeptNoticeDetailActivity.class);
            intent.putExtra("noticesId", item.getSid());
            startActivity(intent);
        }
    };


    /**
     * Requires selectedDepartVo to be non-null, as handleNotices checks. Copies each listed field
     * from the incoming notice into the selected object, refreshes the list and clears the
     * selection, so only one notice is merged this way per selection.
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
            departAdapter.notifyDataSetChanged();
            selectedDepartVo = null;
        }
    }

    /**
     * Copies the same fields as the one-argument version into a given list item, only when the
     * sids match. It neither notifies the adapter nor touches selectedDepartVo.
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
        // Same request as initData; the list is reloaded when the manager calls onResponse.
        NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.DEPARTMENT, true, TimelineManager.LineType.DEPARTMENT);
    }

    @Override
    public void onLoadMore() {
        // Shows the footer's loading state before the delayed read.
        listView.getFooterView().setVisibility(View.VISIBLE);
        listView.getLoadMoreTv().setText("正在加载...");
        listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
        // The Handler binds to the calling thread's looper, so the page is read and appended on
        // that thread after 1000 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // queryDataFromDB also moves mPageTime to the last row it returns, so repeated
                // load-mores step through the pages.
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
        // Runs the same delayed page load as onLoadMore.
        listView.getFooterView().setVisibility(View.VISIBLE);
        listView.getLoadMoreTv().setText("正在加载...");
        listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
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
            // Ends the pull-down header animation even when the adapter is not yet built.
            listView.onRefreshComplete();
        }
        if (departAdapter != null) {
            // After a refresh, the list is reloaded starting from the current time.
            mPageTime = System.currentTimeMillis();
            List<DepartMentNoticesVo> oldData = departAdapter.getDataSource();
            if (oldData != null) {
                // Clearing the adapter's own list before adding makes the refill replace the old
                // rows instead of appending to them.
                oldData.clear();
            }
            departAdapter.addData(queryDataFromDB(mPageTime));
        }
        changeListViewState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 从DB中取数据
     */
    public List<DepartMentNoticesVo> queryDataFromDB(long pageTime) {


        // The factory returns the notice DAO for the NOTICE type.
        XkmCommonDAO xkmDao = XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
        // Filters by the DEPARTMENT type and departId, using pageTime as the paging position.
        List<NoticesPo> departNotices = xkmDao.queryNextPage(NoticeType.DEPARTMENT.toString(), pageTime, departId);
        List<DepartMentNoticesVo> departNoticeVos = new ArrayList<>();
        for (NoticesPo po : departNotices) {
            // Converts the DB row to NoticesPVo with a JSON round trip, which carries over fields
            // with matching names.
            NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(po), NoticesPVo.class);
            DepartMentNoticesVo departMentNoticeVo = TranslateDBObjToVo.fromNoticesPoToDepartMentNoticesVo(noticesPVo);
            departNoticeVos.add(departMentNoticeVo);
        }

        // If rows have updatetimes 900, 800 and 700, the cursor becomes 700. An empty page leaves
        // the cursor unchanged.
        if (departNotices != null && departNotices.size() > 0) {
            NoticesPo lastNoticePo = departNotices.get(departNotices.size() - 1);
            mPageTime = lastNoticePo.getUpdatetime();
        }
        return departNoticeVos;
    }


    /**
     * Shows "加载更多" in the footer only when more than 20 items are loaded. With 20 items the footer
     * is hidden, and with 21 it shows. An empty list also hides the footer, and a null data source
     * leaves the footer as it is.
     */
    private void changeListViewState() {
        List<DepartMentNoticesVo> data = departAdapter.getDataSource();
        if (data != null) {
            if (data.size() == 0) {
                listView.getFooterView().setVisibility(View.GONE);
            } else if (data.size() > 20) {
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

    /**
     * ListView 的 CallBack
     */

    @Override
    public void jumpToOthersPage(final DepartMentNoticesVo departMentNoticesVo, String param2) {
        // Sets the selection before the request, so a later notice for this sid is merged into
        // this same object.
        selectedDepartVo = departMentNoticesVo;
        final String sid = departMentNoticesVo.sid;
        // Sends the confirm for this notice sid on behalf of the inherited userId.
        Call<ConfirmNoticesVo> confirmNoticesVoCall = getWebService().confirmNotices(sid, userId);
        requestNetwork(confirmNoticesVoCall, true, new NetResponseListener<ConfirmNoticesVo>() {
            @Override
            public void onResponse(ConfirmNoticesVo body) {
                // Only the response message "1" is handled as success; any other message is shown
                // as a toast.
                if (body.getResponseMsg().equals("1")) {
                    if (departMentNoticesVo != null) {
                        if (departMentNoticesVo.sure != null) {
                            // Existing confirm record: bump the count, flag the current user's
                            // entry (adding it when the user is missing) and persist.
                            int confirmNum = departMentNoticesVo.sure.getNum();
                            confirmNum++;
                            departMentNoticesVo.sure.setNum(confirmNum);

                            NoticeBussinessHelper.confirmSure(DeptNoticeActivity.this, sid, departMentNoticesVo.sure,
                                    userId, phone, icon, userName, type);
                        } else {
                            // With no confirm record yet, one is built from the stored notice. Its
                            // total is the size of the notice's "to" list, its count starts at 1,
                            // and its only entry is the current user; 12 recipients give total 12
                            // and num 1.
                            XkmCommonDAO xkmCommonDAO = XkmDAOFactory.getInstance(DeptNoticeActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                            NoticesPo noticesPo = (NoticesPo) xkmCommonDAO.queryItemById(sid);
                            // The stored row's content is a JSON MsgNotice, which is parsed,
                            // changed and written back.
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
                            // Re-serializes the notice so the DB copy carries the new confirm
                            // record.
                            noticesPo.setContent(JSONUtil.toJson(msgNotice));

                            // Confirming also marks the stored notice read.
                            if (!noticesPo.isRead()) {
                                noticesPo.setIsRead(true);
                            }

                            xkmCommonDAO.update(noticesPo);

                        }
                        // Runs after either branch, since both change the item's sure record in
                        // place.
                        departAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.toast(DeptNoticeActivity.this, body.getResponseMsg());
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the dialog and unregisters this activity from the broadcast receiver manager.
        manageDialog = null;
        BroadCastReceiverManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onMenuItemClick(int position, String menuText, String tag, int dataPosition) {
        //删除
        if (position == 0) {

            // The item is read before the request, so the same object is removed on success even
            // if the list changes meanwhile.
            final DepartMentNoticesVo departMentNoticesVo = departAdapter.getDataSource().get(dataPosition);

            Call<BaseVo> call = getWebService().deleteNoticeById(userId, departMentNoticesVo.getSid());
            requestNetwork(call, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    // Local deletion happens only on response "1"; other responses leave the list
                    // and DB untouched, with no message.
                    if ("1".equals(body.getResponseMsg())) {
                        if (departMentNoticesVo.getSid() != null) {
                            NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(DeptNoticeActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                            NoticesPo noticesPo = noticesDao.queryItemById(departMentNoticesVo.getSid());
                            // The local row and the list item are removed only if the row exists,
                            // but the toast shows whenever the sid is non-null.
                            if (noticesPo != null) {
                                noticesPo.delete();
                                departAdapter.getDataSource().remove(departMentNoticesVo);
                                departAdapter.notifyDataSetChanged();
                            }
                            ToastUtils.toast(DeptNoticeActivity.this, "已删除.");
                        }
                    }

                }
            });

        } else if (position == 1) {
            // Cast to NoticesDao for queryUnReadNotice, which the common DAO type does not expose
            // here.
            NoticesDao xkmDao = (NoticesDao) XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
            // Marks every unread DEPARTMENT notice read in the DB and marks the in-memory list
            // items read.
            List<NoticesPo> departNotices = xkmDao.queryUnReadNotice(NoticeType.DEPARTMENT.toString());
            for (NoticesPo noticesPo : departNotices) {
                noticesPo.setIsRead(true);
                xkmDao.update(noticesPo);
            }
            for (DepartMentNoticesVo vo : departAdapter.getDataSource()) {
                vo.isHaveRead = true;
            }
            departAdapter.notifyDataSetChanged();
        }
    }
}
