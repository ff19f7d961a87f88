/*
 * Shows the work notice list and keeps it in step with local storage and incoming notices. Stored
 * notices are read by QueryWorkNoticesTask off the main thread and handed to the adapter. The
 * activity registers with BroadCastReceiverManager, so handleNotices receives new notices, which
 * are matched by sid and copied onto the row already shown. Tapping a row writes the read flag to
 * the database and opens the screen for its notice type. departConfirm sends a confirmation to the
 * server and, on success, records the current user's confirmation in the stored notice content.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.WorkNoticesCenterAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.receiver.BroadCastReceiverManager;
import com.zensara.xkm.ui.receiver.DataRefreshReceiver;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.NoticeBussinessHelper;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.ConfirmNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.SureVo;
import com.zensara.xkm.vo.WorkNoticeCentersVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

/**
 * 工作消息列表
 */
public class WorkNoticesListActivity extends XkmBasicTemplateActivity2 implements DataRefreshReceiver.HandleNoticesInterface{

    private WorkNoticesCenterAdapter noticesCenterAdapter;
    /**
     * The row whose update is awaited: set on tapping an unread row or by departConfirm, and
     * cleared once fromOldToNew applies a notice with the same sid.
     */
    private WorkNoticeCentersVo selectedDepartVo;
    private XkmRefreshListView noticesCenterList;

    /**
     * Replaced wholesale by the background query and read only after it completes, in
     * onPostExecute.
     */
    List<WorkNoticeCentersVo> noticesCenterData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //1.注册广播值
        isUseDefaultTitleBar = true;
        setContentView(R.layout.activity_xkm_notices_center);
        // Registration comes before the data load starts, so a notice can arrive while the adapter
        // is still empty, and setTopToList then finds no row to update.
        BroadCastReceiverManager.getInstance().addCallBack(this);

        initViews();
        initData();
    }

    private void initViews() {
        setNavBarTitle("工作消息");

        noticesCenterAdapter = new WorkNoticesCenterAdapter(this);
        noticesCenterList = (XkmRefreshListView) findViewById(R.id.notices_center_list);
        noticesCenterList.setAdapter(noticesCenterAdapter);
        noticesCenterAdapter.setIsSupportMultiType(true);

        noticesCenterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WorkNoticeCentersVo workNoticeCentersVo = (WorkNoticeCentersVo) noticesCenterAdapter.getItem(position);
                // Only unread rows are remembered, so a later notice for that sid updates the same
                // object the adapter holds, through fromOldToNew.
                if (!workNoticeCentersVo.isRead()) {
                    selectedDepartVo = workNoticeCentersVo;
                }
                justToJump(workNoticeCentersVo);
            }
        });
    }

    public void justToJump(WorkNoticeCentersVo mNoticeCentersVo){
        if (mNoticeCentersVo != null) {

            // The read flag is saved before dispatch, so it is written even for a type that ends
            // in the unknown-type log branch.
            updateNoticeReadValue(mNoticeCentersVo.getSid());

            // Each known type refreshes the list and opens its own screen; no extras are passed to
            // any target.
            if(mNoticeCentersVo.getNoticeType().equals(NoticeType.DEPARTMENT)){//科室通知
                //已读状态修改
                noticesCenterAdapter.notifyDataSetChanged();
                Intent intent = new Intent(this, DeptNoticeActivity.class);
                startActivity(intent);
            }else if(mNoticeCentersVo.getNoticeType().equals(NoticeType.PATIENT)){//患者通知
                noticesCenterAdapter.notifyDataSetChanged();
                Intent intent = new Intent(this,NotifyPatientListActivity.class);
                startActivity(intent);
            }else if(mNoticeCentersVo.getNoticeType().equals(NoticeType.MEDICALNOTE)){//患者病情通报
                noticesCenterAdapter.notifyDataSetChanged();
                Intent intent = new Intent(this,PatientInfoCommunicationActivity.class);
                startActivity(intent);
            }else if(mNoticeCentersVo.getNoticeType().equals(NoticeType.APPROVE)){//审批消息
                noticesCenterAdapter.notifyDataSetChanged();
                Intent intent = new Intent(this,ApproveNoticeActivity.class);
                startActivity(intent);
            }else{
                LogUtil.d(WorkNoticesListActivity.class.getSimpleName(),"未知类型.");
            }
        }
    }

    private void initData(){
        //1.读取本地数据显示
        QueryWorkNoticesTask queryWorkNoticesTask =  new QueryWorkNoticesTask();
        queryWorkNoticesTask.execute();
    }

    @Override
    public void handleNotices(NoticesPVo item) {

        WorkNoticeCentersVo workNoticeCentersVo;

        // DEPARTMENT, APPROVE and MEDICALNOTE notices use the first translator; every other type,
        // PATIENT included, goes through the second one.
        if(item.getNtype().equals(NoticeType.DEPARTMENT.toString()) || item.getNtype().equals(NoticeType.APPROVE.toString()) || item.getNtype().equals(NoticeType.MEDICALNOTE.toString())){
            workNoticeCentersVo = TranslateDBObjToVo.fromNoticesPoToWorkNoticeCentersVo(item);
        }else{
            workNoticeCentersVo = TranslateDBObjToVo.fromNoticesPoToWorkNoticeCentersVo2(item);
        }

        // While an item is selected, a notice with its sid goes to fromOldToNew. Any other notice
        // goes to setTopToList, and the selection stays until a matching sid arrives.
        if(selectedDepartVo == null || !selectedDepartVo.getSid().equals(workNoticeCentersVo.getSid())){
            setTopToList(workNoticeCentersVo);
        } else{
            fromOldToNew(workNoticeCentersVo);
        }

    }

    private void setTopToList(WorkNoticeCentersVo item) {

        CommonUtil.setIsNotNeedToTop(false);

        List<WorkNoticeCentersVo> sourceData = noticesCenterAdapter.getDataSource();

        WorkNoticeCentersVo directionDptNotice = null;

        // Linear search of the adapter's rows by sid; the first match is updated in place, and a
        // notice with no matching row is dropped rather than added.
        for (WorkNoticeCentersVo tempDepartMentVo : sourceData) {
            if (item.getSid().equals(tempDepartMentVo.getSid())) {
                directionDptNotice = tempDepartMentVo;
                break;
            }
        }
        if (directionDptNotice != null) {
            // fromOldOneToNewOne repeats the sid check, which always passes here because the match
            // was found by sid.
            fromOldOneToNewOne(directionDptNotice,item);
            //notify listView data to changed;
            noticesCenterAdapter.notifyDataSetChanged();
        }
    }

    private void fromOldToNew(WorkNoticeCentersVo newOne){
        // The sid itself is not copied; the listed fields are overwritten on the selected object,
        // which for a tapped row is the adapter's own item, so the refresh shows the change.
        if(selectedDepartVo.getSid().equals(newOne.getSid())){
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
            // Clearing the selection sends later notices for this sid through setTopToList
            // instead.
            selectedDepartVo = null;
        }
    }

    private void fromOldOneToNewOne(WorkNoticeCentersVo oldOne,WorkNoticeCentersVo newOne){
        if(oldOne.getSid().equals(newOne.getSid())){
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

    public void departConfirm(WorkNoticeCentersVo workNoticeCentersVo){
        // The confirmed notice becomes the selection, so the next notice with its sid is applied
        // through fromOldToNew.
        selectedDepartVo = workNoticeCentersVo;
        final String noticeId = workNoticeCentersVo.getSid();
        // userId, phone, icon, userName and type are not declared in this class and are inherited;
        // they describe the current user in the request and in the confirmation record.
        Call<ConfirmNoticesVo> confirmNoticesVoCall = getWebService().confirmNotices(noticeId,userId);
        requestNetwork(confirmNoticesVoCall, true, new NetResponseListener<ConfirmNoticesVo>() {
            @Override
            public void onResponse(ConfirmNoticesVo body) {
                if (body.getResponseMsg().equals("1")) {
                    XkmCommonDAO xkmCommonDAO = XkmDAOFactory.getInstance(WorkNoticesListActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
                    // On success the stored notice is reloaded by id and its JSON content parsed,
                    // so the confirmation record is edited from the database copy, not from the
                    // row on screen.
                    NoticesPo noticesPo = (NoticesPo) xkmCommonDAO.queryItemById(noticeId);
                    MsgNotice msgNotice = JSONUtil.fromJson(noticesPo.getContent(), MsgNotice.class);
                    if (msgNotice.getSure() != null) {
                        // An existing record has its confirmed count raised by one, so 2 of 5
                        // becomes 3 of 5; the record then goes to
                        // NoticeBussinessHelper.confirmSure with the current user's details.
                        int confirmNum = msgNotice.getSure().getNum();
                        confirmNum += 1;
                        msgNotice.getSure().setNum(confirmNum);
                        // 在确认名单中查找当前用户，未找到时加入名单
                        if (!noticesPo.isRead()) {
                            noticesPo.setIsRead(true);
                        }
                        NoticeBussinessHelper.confirmSure(WorkNoticesListActivity.this, noticeId, msgNotice.getSure(),
                                userId, phone, icon, userName, type);
                    } else {
                        // Without a record a new one is built: the total is the number of
                        // recipients in the notice's to list and the count starts at 1, so a
                        // notice to 5 people gives 1 of 5, with the current user as the only
                        // confirmed entry.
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
                        msgNotice.setSure(sure);
                        if (!noticesPo.isRead()) {
                            noticesPo.setIsRead(true);
                        }
                        // The edited notice is serialized back into its content and saved together
                        // with the read flag.
                        noticesPo.setContent(JSONUtil.toJson(msgNotice));
                        xkmCommonDAO.update(noticesPo);
                    }
                } else {
                    ToastUtils.toast(WorkNoticesListActivity.this, "确认失败.");
                }
            }
        });
    }

    public void updateNoticeReadValue(String noticeSid){
        NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
        NoticesPo noticesPo = noticesDao.queryItemById(noticeSid);
        // The row is written only when the flag changes, so opening a notice that is already read
        // costs no update.
        if(!noticesPo.isRead()){
            noticesPo.setIsRead(true);
            noticesDao.update(noticesPo);
        }
    }

    /**
     * Runs the notice query on a background thread and passes the result to the adapter on the
     * main thread; initData starts it once from onCreate.
     */
    protected class QueryWorkNoticesTask extends AsyncTask<Object,Void,Void> {
        @Override
        protected Void doInBackground(Object... objects) {

            NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(WorkNoticesListActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
            noticesCenterData = noticesDao.queryWorkNotice(WorkNoticesListActivity.this);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            noticesCenterAdapter.updateListViewData(noticesCenterData);
        }
    }

}
