/*
 * Shows the user's notices as a list read from the local notices DAO, newest first, and sends each
 * tap to a list or detail screen chosen by notice type. onCreateView registers the fragment with
 * BroadCastReceiverManager, builds the list and its listeners, then starts a background
 * QueryWorkNoticesTask and loads the user fields from SharedPrefenceUtil. Each handleNotices
 * callback reruns that task, and onDestroyView unregisters. Opening a notice of any type outside
 * the four department-keyed ones marks the row read both in the adapter and in its NoticesPo. A
 * long press deletes a row from the database and the list. departConfirm posts a confirmation
 * through the WebService REST interface and stores the current user's confirmation in the notice's
 * JSON content.
 */
package com.zensara.xkm.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.activeandroid.query.Select;
import com.zensara.net.RestService;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.WorkNoticesCenterAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.WebService;
import com.zensara.xkm.ui.activity.AppWebViewActivity;
import com.zensara.xkm.ui.activity.ApproveNoticeActivity;
import com.zensara.xkm.ui.activity.ApproveNoticeDetailActivity;
import com.zensara.xkm.ui.activity.DeptNoticeActivity;
import com.zensara.xkm.ui.activity.ExpectRecordActivity;
import com.zensara.xkm.ui.activity.LookBoardActivity;
import com.zensara.xkm.ui.activity.NewPatientActivity;
import com.zensara.xkm.ui.activity.NotifyPatientDetailActivity;
import com.zensara.xkm.ui.activity.NotifyPatientListActivity;
import com.zensara.xkm.ui.activity.NurseJobPlanActivity;
import com.zensara.xkm.ui.activity.OvertimeManageActivity;
import com.zensara.xkm.ui.activity.PatientCommunicationDetailActivity;
import com.zensara.xkm.ui.activity.PatientInfoCommunicationActivity;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.ui.receiver.DataRefreshReceiver;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.NoticeBussinessHelper;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.ConfirmNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.SureVo;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 消息中心
 */
public class FragmentMsg extends Fragment implements DataRefreshReceiver.HandleNoticesInterface {

    /**
     * Pull-to-refresh list bound to noticesCenterAdapter in initViews; its rows are
     * WorkNoticeCentersVo items.
     */
    private XkmRefreshListView noticesCenterList;
    private WorkNoticesCenterAdapter noticesCenterAdapter;
    private View rootView;
    /**
     * Row that fromOldToNew copies fresher data into. It is set by a tap on an unread row or by
     * departConfirm, and fromOldToNew clears it after a matching copy.
     */
    private WorkNoticeCentersVo selectedDepartVo;

    /**
     * Starts empty and is replaced as a whole by each QueryWorkNoticesTask run on its background
     * thread, then handed to the adapter in onPostExecute.
     */
    List<WorkNoticeCentersVo> noticesCenterData = new ArrayList<WorkNoticeCentersVo>();

    /**
     * These five fields and type are filled from SharedPrefenceUtil in initData, with "" as the
     * default and -1 for type. departConfirm sends them as the confirming user's details.
     */
    protected String userId;
    protected String userName;
    protected String phone;
    protected String icon;
    protected String departId;
    protected int type;
    private NormalNoteDialog noteDialog;
    /**
     * Created in initData. departConfirm calls it, so it is only usable after onCreateView has
     * run.
     */
    private WebService restService;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The callback is registered before the views exist, so a handleNotices arriving early
        // would start a query whose onPostExecute uses noticesCenterAdapter; initViews runs right
        // after on the same thread.
        rootView = inflater.inflate(R.layout.activity_xkm_notices_center, container, false);
        //注册处理消息的回调函数
        BroadCastReceiverManager.getInstance().addCallBack(this);
        initViews();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered again by the next onCreateView.
        BroadCastReceiverManager.getInstance().removeCallBack(this);
    }

    /**
     * Wires the adapter and both listeners. It must run before initData, because the query task's
     * onPostExecute writes into noticesCenterAdapter.
     */
    private void initViews() {
        noticesCenterAdapter = new WorkNoticesCenterAdapter(getActivity());
        noticesCenterList = (XkmRefreshListView) rootView.findViewById(R.id.notices_center_list);

        noticesCenterList.setAdapter(noticesCenterAdapter);
        noticesCenterAdapter.setIsSupportMultiType(true);

        noticesCenterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position is passed straight to the adapter, so it is treated as an index into
                // the adapter's data source.
                WorkNoticeCentersVo workNoticeCentersVo = (WorkNoticeCentersVo) noticesCenterAdapter.getItem(position);
                // Only unread rows are remembered in selectedDepartVo. Tapping a read row leaves
                // any earlier selection in place.
                if (workNoticeCentersVo.isRead()) {

                } else {
                    selectedDepartVo = workNoticeCentersVo;
                }
                justToJump(workNoticeCentersVo);
            }
        });

        noticesCenterList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                final WorkNoticeCentersVo workNoticeCentersVo = (WorkNoticeCentersVo) noticesCenterAdapter.getItem(position);
                // Rows of these four types open department-keyed list screens in justToJump and
                // cannot be deleted here. Returning true consumes the long press, so no click is
                // delivered after it.
                if (workNoticeCentersVo.getNoticeType().equals(NoticeType.DEPARTMENT) || workNoticeCentersVo.getNoticeType().equals(NoticeType.APPROVE) || workNoticeCentersVo.getNoticeType().equals(NoticeType.PATIENT) || workNoticeCentersVo.getNoticeType().equals(NoticeType.MEDICALNOTE)) {
                    return true;
                }
                // A new dialog is built on each long press. Its listener captures the pressed row,
                // so the row deleted is the one pressed, not a later one.
                noteDialog = new NormalNoteDialog(getActivity());
                noteDialog.setOnCommitListener(new NormalNoteDialog.OnCommitListener() {

                    @Override
                    public void onCommited(Object tag) {
                        //删除数据库中对应记录，并删除列表中的记录
                        if (workNoticeCentersVo != null) {
                            // The database row is deleted only when a NoticesPo with this sid
                            // exists, but the list row is removed either way.
                            NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(getActivity()).getFactory(CmnConstants.DaoType.NOTICE);
                            NoticesPo po = noticesDao.queryItemById(workNoticeCentersVo.getSid());
                            if (po != null) {
                                noticesDao.deleteItem(po);
                            }
                            // Removal goes through List.remove(Object), so it depends on the
                            // item's equals. Without a custom equals, it removes this exact
                            // instance.
                            noticesCenterAdapter.getDataSource().remove(workNoticeCentersVo);
                            noticesCenterAdapter.notifyDataSetChanged();
                        }
                    }
                });
                noteDialog.show(null, "删除", "确定要删除此消息吗?");
                return true;
            }
        });
    }

    /**
     * 通知JUMP
     */
    public void justToJump(WorkNoticeCentersVo mNoticeCentersVo) {
        // A null argument does nothing. Otherwise the first four type checks open
        // department-scoped list screens keyed by departId and do not touch the read flag. Every
        // other type falls into the last branch, which opens its screen and then marks the row
        // read.
        if (mNoticeCentersVo != null) {
            if (mNoticeCentersVo.getNoticeType().equals(NoticeType.DEPARTMENT)) {//科室消息
                Intent deptNoticeActIntent = new Intent(getActivity(), DeptNoticeActivity.class);
                deptNoticeActIntent.putExtra("departId", mNoticeCentersVo.getDepartId());
                startActivity(deptNoticeActIntent);
            } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.PATIENT)) {
                //病人确认列表
                Intent patientActIntent = new Intent(getActivity(), NotifyPatientListActivity.class);
                patientActIntent.putExtra("departId", mNoticeCentersVo.getDepartId());
                startActivity(patientActIntent);
            } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.MEDICALNOTE)) {//医生交班内容
                Intent communicationActIntent = new Intent(getActivity(), PatientInfoCommunicationActivity.class);
                communicationActIntent.putExtra("departId", mNoticeCentersVo.getDepartId());
                startActivity(communicationActIntent);
            } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.APPROVE)) {// 审批消息
                Intent approveActIntent = new Intent(getActivity(), ApproveNoticeActivity.class);
                approveActIntent.putExtra("departId", mNoticeCentersVo.getDepartId());
                startActivity(approveActIntent);
            } else {
                // A reply row opens the detail screen of its parent notice, using getReplyMsgId as
                // "noticesId". A reply with any other parent type opens nothing but is still
                // marked read below.
                if (mNoticeCentersVo.getNoticeType().equals(NoticeType.COMMENT_REPLY)) {//回复列表
                    if (NoticeType.APPROVE.equals(mNoticeCentersVo.getParentNoticeType())) {// 外出审批
                        Intent approveDetailIntent = new Intent(getActivity(), ApproveNoticeDetailActivity.class);
                        approveDetailIntent.putExtra("noticesId", mNoticeCentersVo.getReplyMsgId());
                        startActivity(approveDetailIntent);
                    } else if (NoticeType.MEDICALNOTE.equals(mNoticeCentersVo.getParentNoticeType())) {//医生交班
                        Intent doctorInHandOver = new Intent(getActivity(), PatientCommunicationDetailActivity.class);
                        doctorInHandOver.putExtra("noticesId", mNoticeCentersVo.getReplyMsgId());
                        startActivity(doctorInHandOver);
                    } else if (NoticeType.PATIENT_CONFIRM.equals(mNoticeCentersVo.getParentNoticeType())) {//病人确认详情
                        Intent notifyPatientDetailIntent = new Intent(getActivity(), NotifyPatientDetailActivity.class);
                        notifyPatientDetailIntent.putExtra("noticesId", mNoticeCentersVo.getReplyMsgId());
                        startActivity(notifyPatientDetailIntent);
                    }
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.PATIENT_CONFIRM)) {//病人确认详情
                    Intent notifyPatientDetailIntent = new Intent(getActivity(), NotifyPatientDetailActivity.class);
                    notifyPatientDetailIntent.putExtra("noticesId", mNoticeCentersVo.getReplyMsgId());
                    startActivity(notifyPatientDetailIntent);
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.WORKPLAN)) {//排班计划
                    // The nurse plan screen gets a "monday" extra cut from the notice title when
                    // the title has a usable "[...~" part.
                    Intent plan = new Intent(getActivity(), NurseJobPlanActivity.class);
                    String title = mNoticeCentersVo.getTitle();
                    if (title != null) {
                        // Takes the text between the first "[" and the first "~" and drops the
                        // dots. For example, "x[12.34~56]" gives "1234". Without "~" after "[",
                        // no "monday" extra is passed (the current week is shown).
                        int start = title.indexOf("[") + 1;
                        int end = title.indexOf("~");
                        // If "[" is missing, start is 0, so the text before the first "~" is used,
                        // for example "a~b" gives "a". If "[" directly precedes "~", start equals
                        // end and an empty "monday" is passed.
                        if (end >= start) {
                            title = title.substring(start, end).replace(".", "");
                            plan.putExtra("monday", title);
                        }
                    }
                    // Launched through getActivity() instead of the fragment's own startActivity,
                    // like the later branches here, so the fragment gets no result callback.
                    getActivity().startActivity(plan);
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.EXTRA)) {//加班核对
                    Intent extra = new Intent(getActivity(), ExpectRecordActivity.class);
                    // ExpectRecordActivity is opened with type 1. Its meaning is defined by that
                    // activity.
                    extra.putExtra("type", 1);
                    getActivity().startActivity(extra);
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.EXTRA_APPROVE)) {
                    // Besides the clicked row, every EXTRA_APPROVE notice of the stored department
                    // whose userId column differs from the stored user id is marked read in the
                    // database. This runs on the UI thread before the overtime screen opens.
                    NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(getActivity()).getFactory(CmnConstants.DaoType.NOTICE);
                    String userId = SharedPrefenceUtil.getString("userId", "");
                    String departId = SharedPrefenceUtil.getString("departId", "");
                    // The query goes straight through ActiveAndroid's Select on the NoticesPo
                    // table with bound parameters for userId and departId. The updatetime ordering
                    // does not affect the updates below.
                    List<NoticesPo> pos = new Select().from(NoticesPo.class)
                            .where("ntype = \"EXTRA_APPROVE\" " + "and " + "userId != ? and departId = ? ", userId, departId)
                            .orderBy("updatetime desc").execute();
                    // Each matching row is written back one at a time. Rows that are already read
                    // are rewritten too.
                    for (NoticesPo noticesPo : pos) {
                        noticesPo.setIsRead(true);
                        noticesDao.update(noticesPo);
                    }
                    getActivity().startActivity(new Intent(getActivity(), OvertimeManageActivity.class));
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.WORKPLAN_CHANGE)) {//计划变更
                    Intent plan = new Intent(getActivity(), NurseJobPlanActivity.class);
                    String title = mNoticeCentersVo.getTitle();
                    if (title != null) {
                        // Same title slicing as the WORKPLAN branch, so a plan change opens the
                        // week named in its title.
                        int start = title.indexOf("[") + 1;
                        int end = title.indexOf("~");
                        if (end >= start) {
                            title = title.substring(start, end).replace(".", "");
                            plan.putExtra("monday", title);
                        }
                    }
                    // A title with no "~", or with "~" before "[", opens the plan screen without a
                    // "monday" extra.
                    getActivity().startActivity(plan);
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.ATTATION_DOC)) {
                    Intent attationdoc = new Intent(getActivity(), NewPatientActivity.class);
                    getActivity().startActivity(attationdoc);
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.TODAY_BOARD)) {
                    Intent lookboard = new Intent(getActivity(), LookBoardActivity.class);
                    getActivity().startActivity(lookboard);
                } else if (mNoticeCentersVo.getNoticeType().equals(NoticeType.ACCESS)) {
                    Intent access = new Intent(getActivity(), AppWebViewActivity.class);
                    access.putExtra("type", 1);
                    getActivity().startActivity(access);
                }
                // Reached for every type in this branch, including ones that matched no screen.
                // The adapter item is flipped first for an instant UI update, then the stored
                // NoticesPo is marked read.
                if (!mNoticeCentersVo.isRead()) {
                    mNoticeCentersVo.setIsRead(true);
                    noticesCenterAdapter.notifyDataSetChanged();
                    updateNoticeReadValue(mNoticeCentersVo.getSid());
                }
            }
        }
    }

    /**
     * The query task starts before the user fields below are read, but it only reads the DAO and
     * writes the adapter, so that order does not matter to it.
     */
    private void initData() {
        QueryWorkNoticesTask queryWorkNoticesTask = new QueryWorkNoticesTask();
        queryWorkNoticesTask.execute();

        // The REST interface is built from the hosting activity, so getActivity() must be non-null
        // here, which holds during onCreateView.
        restService = RestService.getInstance().getCommonService(getActivity(), WebService.class);
        userId = SharedPrefenceUtil.getString("userId", "");
        userName = SharedPrefenceUtil.getString("name", "");
        phone = SharedPrefenceUtil.getString("user_phone", "");
        icon = SharedPrefenceUtil.getString("icon", "");
        departId = SharedPrefenceUtil.getString("departId", "");
        // -1 marks a missing user type. The value is copied as is into the SureVo that
        // departConfirm builds.
        type = SharedPrefenceUtil.getInt("type", -1);
    }

    //实现事务监听的回调
    @Override
    public void handleNotices(NoticesPVo item) {
        //刷新
        QueryWorkNoticesTask queryWorkNoticesTask = new QueryWorkNoticesTask();
        // The pushed item is ignored: any notice triggers a full reload from the database. Each
        // call makes a new AsyncTask, because one AsyncTask instance can only be executed once.
        queryWorkNoticesTask.execute();
    }

    /**
     * 用新数据更新列表中sid相同的项
     */
    private void setTopToList(WorkNoticeCentersVo item) {
        // Clears the CommonUtil flag before updating the matching row.
        CommonUtil.setIsNotNeedToTop(false);
        List<WorkNoticeCentersVo> sourceData = noticesCenterAdapter.getDataSource();
        WorkNoticeCentersVo directionDptNotice = null;
        // Linear search by sid. Only the first row with that sid is updated, and nothing happens
        // if no row matches.
        for (WorkNoticeCentersVo temp : sourceData) {
            if (item.getSid().equals(temp.getSid())) {
                directionDptNotice = temp;
                break;
            }
        }
        if (directionDptNotice != null) {
            fromOldOneToNewOne(directionDptNotice, item);
            noticesCenterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs selectedDepartVo to be non-null. It copies the same twelve fields as
     * fromOldOneToNewOne, but only when the sid matches, and then clears the selection so a later
     * refresh cannot overwrite it again.
     */
    private void fromOldToNew(WorkNoticeCentersVo newOne) {
        if (selectedDepartVo.getSid().equals(newOne.getSid())) {
            selectedDepartVo.setTime(newOne.getTime());
            selectedDepartVo.setIsRead(newOne.isRead());
            selectedDepartVo.setPatientId(newOne.getPatientId());
            selectedDepartVo.setSure(newOne.getSure());
            selectedDepartVo.setIsNeedConfirm(newOne.isNeedConfirm());
            selectedDepartVo.setAccess(newOne.getAccess());
            selectedDepartVo.setDepartId(newOne.getDepartId());
            selectedDepartVo.setDoctorId(newOne.getDoctorId());
            selectedDepartVo.setFromInfo(newOne.getFromInfo());
            selectedDepartVo.setNoticeType(newOne.getNoticeType());
            selectedDepartVo.setIsChecked(newOne.isChecked());
            selectedDepartVo.setTitle(newOne.getTitle());
            noticesCenterAdapter.notifyDataSetChanged();
            selectedDepartVo = null;
        }
    }

    /**
     * Copies every listed field except sid from newOne onto the row the adapter already holds, so
     * the row keeps its place in the list while its contents change. Different sids leave oldOne
     * untouched.
     */
    private void fromOldOneToNewOne(WorkNoticeCentersVo oldOne, WorkNoticeCentersVo newOne) {
        if (oldOne.getSid().equals(newOne.getSid())) {
            oldOne.setTime(newOne.getTime());
            oldOne.setIsRead(newOne.isRead());
            oldOne.setPatientId(newOne.getPatientId());
            oldOne.setSure(newOne.getSure());
            oldOne.setIsNeedConfirm(newOne.isNeedConfirm());
            oldOne.setAccess(newOne.getAccess());
            oldOne.setDepartId(newOne.getDepartId());
            oldOne.setDoctorId(newOne.getDoctorId());
            oldOne.setFromInfo(newOne.getFromInfo());
            oldOne.setNoticeType(newOne.getNoticeType());
            oldOne.setIsChecked(newOne.isChecked());
            oldOne.setTitle(newOne.getTitle());
            noticesCenterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Remembers the row and then sends the confirmation asynchronously. The callback runs later on
     * the main thread and may arrive after the user has left this screen.
     */
    public void departConfirm(WorkNoticeCentersVo workNoticeCentersVo) {
        selectedDepartVo = workNoticeCentersVo;
        final String noticedId = workNoticeCentersVo.getSid();
        // The server is sent the notice sid and the stored userId, which is "" if initData found
        // none.
        final Call<ConfirmNoticesVo> confirmNoticesVoCall = restService.confirmNotices(noticedId, userId);
        confirmNoticesVoCall.enqueue(new Callback<ConfirmNoticesVo>() {
            @Override
            public void onResponse(Response<ConfirmNoticesVo> response, Retrofit retrofit) {
                // Only a body whose responseMsg is exactly "1" counts as success. A null body or
                // any other message shows the failure toast.
                if (response.body() != null && response.body().getResponseMsg().equals("1")) {
                    XkmCommonDAO daoInstance = XkmDAOFactory.getInstance(getActivity()).getFactory(CmnConstants.DaoType.NOTICE);
                    // The notice is loaded again by sid, and its JSON content is parsed into a
                    // MsgNotice so the confirmation data inside it can be changed.
                    NoticesPo noticesPo = (NoticesPo) daoInstance.queryItemById(noticedId);
                    MsgNotice msgNotice = JSONUtil.fromJson(noticesPo.getContent(), MsgNotice.class);
                    // An existing confirmation record has its count raised by one, for example 3
                    // to 4. The current user's entry is flagged sure, or added when missing,
                    // and the helper persists the change.
                    if (msgNotice.getSure() != null) {
                        int confirmNum = msgNotice.getSure().getNum();
                        msgNotice.getSure().setNum(++confirmNum);
                        if (!noticesPo.isRead()) {
                            noticesPo.setIsRead(true);
                        }
                        NoticeBussinessHelper.confirmSure(getActivity(), noticedId, msgNotice.getSure(),
                                userId, phone, icon, userName, type);
                    } else {
                        NoticeSureVo sure = new NoticeSureVo();
                        // Starting a new record sets total to the number of recipients in the
                        // notice's "to" list and num to 1. For example, 3 recipients give total 3
                        // and num 1.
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
                        msgNotice.setSure(sure);
                        if (!noticesPo.isRead()) {
                            noticesPo.setIsRead(true);
                        }
                        // The whole MsgNotice, with its new sure block, is written back as the
                        // row's JSON content together with the read flag.
                        noticesPo.setContent(JSONUtil.toJson(msgNotice));
                        daoInstance.update(noticesPo);
                    }
                } else {
                    ToastUtils.toast(getActivity(), "确认失败.");
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed request can finish after the fragment is detached, so the toast needs a
                // live activity.
                if (getActivity() != null) {
                    ToastUtils.toast(getActivity(), "确认失败.");
                }
            }
        });
    }

    /**
     * Marks a stored notice read by sid. There is no write when the row is missing or already
     * read, so calling it twice costs only a query.
     */
    public void updateNoticeReadValue(String noticeSid) {
        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(getActivity()).getFactory(CmnConstants.DaoType.NOTICE);
        NoticesPo po = noticesDao.queryItemById(noticeSid);
        if (po != null && !po.isRead()) {
            po.setIsRead(true);
            noticesDao.update(po);
        }
    }

    /**
     * 异步查询
     */
    protected class QueryWorkNoticesTask extends AsyncTask<Object, Void, Void> {

        /**
         * Runs off the main thread. It reads through the DAO and replaces noticesCenterData, which
         * is only handed to the adapter later in onPostExecute.
         */
        @Override
        protected Void doInBackground(Object... objects) {
            NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(getActivity()).getFactory(CmnConstants.DaoType.NOTICE);
            noticesCenterData = noticesDao.queryWorkNotice(getActivity());

            // Sorts newest first by getTime. For example, times 5 and 9 come out as 9, 5, and
            // equal times return 0 so their order is kept.
            Collections.sort(noticesCenterData, new Comparator<WorkNoticeCentersVo>() {
                @Override
                public int compare(WorkNoticeCentersVo b1, WorkNoticeCentersVo b2) {
                    // Uses comparisons instead of subtraction, so large time values cannot
                    // overflow the int result.
                    return b2.getTime() > b1.getTime() ? 1 : (b2.getTime() < b1.getTime() ? -1 : 0);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground, so the adapter only ever gets a fully
            // sorted list.
            noticesCenterAdapter.updateListViewData(noticesCenterData);
        }
    }
}
