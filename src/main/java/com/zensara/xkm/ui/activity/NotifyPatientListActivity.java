/*
 * Shows patient-type notices in a pull-to-refresh list that is filled page by page from the local
 * notice database. On create, the activity registers itself with the broadcast manager and the
 * notices refresh manager, then asks for a PATIENT refresh. When that refresh answers through
 * onResponse, the list is cleared and reloaded from the database starting at the current time.
 * mPageTime is the paging cursor shared by onResponse, load-more and queryDataFromDB, and each
 * query moves it forward. Pushed notices either update their matching row in place or are inserted
 * at the top, and a long press opens a menu to delete one notice or mark all as read.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.NotifyPatitentAdapter;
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
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NoticesPVo;
import com.zensara.xkm.vo.NotifyPatientVo;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;

public class NotifyPatientListActivity extends XkmBasicTemplateActivity2 implements DataRefreshReceiver.HandleNoticesInterface,XkmRefreshListView.OnRefreshListener,NoticesRefreshManager.NoticesRefreshManagerCallBack,NoticesManagerDialog.OnMenItemClickListener{
	
	private static final String TAG = NotifyPatientListActivity.class.getSimpleName();
	
	public static final String UPDATE_TIME_LINE = "UPDATE_TIME_LINE";
	
	public static final int DEPT_NOTICES_LOADER = 404;
	
	public static final String NOTICE_TYPE = "NOTICE_TYPE";
	
	private XkmRefreshListView listView;
	private NotifyPatitentAdapter mNotifyPatitentAdpater;
	private LinearLayout emptyView;
	/**
	 * Page boundary passed to queryNextPage. Each query moves it to the updatetime of the last row
	 * it returned, so the next load-more continues after that row; onResponse resets it to the
	 * current time to start again from the newest rows.
	 */
	public long mPageTime = System.currentTimeMillis();
	private NoticesManagerDialog manageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isUseDefaultTitleBar = true;
		setContentView(R.layout.activity_deptment_notice);
		// Callbacks are registered before initData starts the first refresh so that its onResponse
		// reaches this activity; views are built before the refresh so onResponse finds the
		// adapter and list view in place.
		initParams();
		initViews();
		initData();
	}
	
	private void initViews(){
		setNavBarTitle("通知患者");
		this.rightNavTv.setVisibility(View.VISIBLE);
		rightNavTv.setBackgroundResource(R.drawable.icon_creat_note_blue);
		listView = (XkmRefreshListView)findViewById(R.id.lv_list);
		this.mNotifyPatitentAdpater = new NotifyPatitentAdapter(this);
		this.listView.setonRefreshListener(this);
		this.listView.setOpertType(2);
		this.listView.setAdapter(mNotifyPatitentAdpater);
		this.listView.setOnItemClickListener(onItemClickListener);
		this.emptyView = (LinearLayout)findViewById(R.id.list_empty_view);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		this.listView.setEmptyView(emptyView);
	}
	@Override
	protected void handleRightNavClick() {
		Intent createNotifyPatient = new Intent(this, CreateNotifyPatientActivity.class);
		startActivity(createNotifyPatient);
	}
	
	private void initParams(){
		BroadCastReceiverManager.getInstance().addCallBack(this);
		NoticesRefreshManager.getInstances(this).setRefresnNoticeCallBack(this);
	}
	
	private void initData(){
		// Results do not come back here; they arrive later through onResponse.
		NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.PATIENT, true,TimelineManager.LineType.PATIENT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public synchronized void handleNotices(NoticesPVo item) {
		LogUtil.d(TAG,"--------------------------------->handleNotice:" + item.getContent());
		if(item.getNtype().equals(NoticeType.PATIENT.toString())){
			setTopToList(item);
		}
	}


	/**
	 * 将通知置顶
	 */
	private void setTopToList(NoticesPVo item) {
		NotifyPatientVo notifyPatientVo = TranslateDBObjToVo.fromNoticesPoToNotifyPatientVo(item);
		// When the new-item flag is false, the pushed notice is treated as an update to a row
		// already in the list, matched by sid. If no row has that sid, nothing changes. When the
		// flag is true, the notice is prepended instead, and the flag is cleared so later pushes
		// go back to in-place updates.
		if(!CommonUtil.isNewCreateItem()){
			CommonUtil.setIsNotNeedToTop(false);
			List<NotifyPatientVo> sourceData = mNotifyPatitentAdpater.getDataSource();
			NotifyPatientVo directionNotice = null;
			for(NotifyPatientVo tempDepartMentVo : sourceData){
					if(notifyPatientVo.sid.equals(tempDepartMentVo.sid)){
						directionNotice = tempDepartMentVo;
						break;
					}
			}
			if(directionNotice != null){
				fromOldToNew(directionNotice,notifyPatientVo);
				this.mNotifyPatitentAdpater.notifyDataSetChanged();
			}
		}else{
			this.mNotifyPatitentAdpater.addToFirst(notifyPatientVo);
			LogUtil.d(TAG,"-------------------------->Notices, 创建一条最新的消息" + item.getContent());
			changeListViewState();
			CommonUtil.setIsNewCreateItem(false);
		}
	}


	/**
	 * Copies fields onto the existing object rather than replacing it, so the adapter keeps the
	 * same reference and the row keeps its position in the list. sid is not copied because it is
	 * the match key.
	 */
	private void fromOldToNew(NotifyPatientVo oldOne,NotifyPatientVo newOne) {
		if(oldOne.sid.equals(newOne.sid)){
			oldOne.isNeedConfirm = newOne.isNeedConfirm;
			oldOne.isHaveRead = newOne.isHaveRead;
			oldOne.sure = newOne.sure;
			oldOne.notificationItems = newOne.notificationItems;
			oldOne.confirmNumber = newOne.confirmNumber;
			oldOne.content = newOne.content;
			oldOne.createTime = newOne.createTime;
			oldOne.imageItems = newOne.imageItems;
			oldOne.imageUrls = newOne.imageUrls;
			oldOne.owner = newOne.owner;
			oldOne.replayComment = newOne.replayComment;
			oldOne.sendCountNumber = newOne.sendCountNumber;
			oldOne.title = newOne.title;
			oldOne.updatetime = newOne.updatetime;
		}
	}


	@Override
	public void onRefresh() {
		NoticesRefreshManager.getInstances(this).refreshNotices(NoticeType.PATIENT, true,TimelineManager.LineType.PATIENT);
	}
	@Override
	public void onLoadMore() {
		this.listView.getLoadMoreTv().setText("正在加载...");
		this.listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
		// Runs after a one-second delay on a Handler created on the UI thread, so the adapter is
		// changed on the main thread. Each run appends the page after mPageTime and advances the
		// cursor.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				List<NotifyPatientVo> nextPage = queryDataFromDB(mPageTime);
				if(mNotifyPatitentAdpater != null){
					mNotifyPatitentAdpater.addData(nextPage);
					changeListViewState();
				}
			}
			
		}, 1 * 1000);
	}
	
	@Override
	public void onAutoLoading() {
		this.listView.getLoadMoreTv().setText("正在加载...");
		this.listView.getLoadMoreProcessBar().setVisibility(View.VISIBLE);
		// Same delayed paging as onLoadMore, except that the footer state is recomputed even when
		// the adapter is null.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				List<NotifyPatientVo> nextPage = queryDataFromDB(mPageTime);
				if(mNotifyPatitentAdpater != null){
					mNotifyPatitentAdpater.addData(nextPage);
				}
				changeListViewState();
			}
			
		}, 1 * 1000);
	}

	@Override
	public void onResponse(Object params) {
		if(listView != null){
			listView.onRefreshComplete();
		}
		if(mNotifyPatitentAdpater != null){
			// Resets the cursor to now so the reload starts from the newest rows. The adapter's
			// live list is cleared before the first page is added, which avoids duplicates after a
			// refresh.
			mPageTime = System.currentTimeMillis();
			List<NotifyPatientVo> current = mNotifyPatitentAdpater.getDataSource();
			if(current != null){
				current.clear();
			}
			mNotifyPatitentAdpater.addData(queryDataFromDB(mPageTime));
		}
		changeListViewState();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			List<NotifyPatientVo> notifyPatientVoList = mNotifyPatitentAdpater.getDataSource();
			// Clicked positions are one ahead of the adapter data because index 0 is not a data
			// row, so position 3 maps to list index 2. Out-of-range positions, such as a footer
			// click, are ignored.
			if(position - 1 < 0 || position - 1 >= notifyPatientVoList.size()){
				return;
			}
			NotifyPatientVo notifyPatientVo = notifyPatientVoList.get(position - 1);
			// Marks the row read only in memory so the list redraws at once, then opens the detail
			// screen using the notice's sid.
			if(notifyPatientVo != null && notifyPatientVo.isHaveRead != true){
				notifyPatientVo.isHaveRead = true;
				mNotifyPatitentAdpater.notifyDataSetChanged();
			}
			Intent startDetailsIntent = new Intent(NotifyPatientListActivity.this, NotifyPatientDetailActivity.class);
			startDetailsIntent.putExtra("noticesId", notifyPatientVo.sid);
			startActivity(startDetailsIntent);
		}
		
	};
	
	/**
	 * Reads one page of PATIENT notices for departId at or after the pageTime boundary. Each
	 * NoticesPo is turned into a NoticesPVo by a JSON round trip and then into a NotifyPatientVo.
	 * As a side effect, mPageTime is set to the last row's updatetime.
	 */
	public List<NotifyPatientVo> queryDataFromDB(long pageTime){
		XkmCommonDAO xkmDao = XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
		List<NoticesPo> notifyPatitentList = xkmDao.queryNextPage(NoticeType.PATIENT.toString(), pageTime,departId);
		List<NotifyPatientVo> notifyPatientVos = new ArrayList<>();
		for(NoticesPo po : notifyPatitentList){
			NoticesPVo noticesPVo = JSONUtil.fromJson(JSONUtil.toJson(po), NoticesPVo.class);
			notifyPatientVos.add(TranslateDBObjToVo.fromNoticesPoToNotifyPatientVo(noticesPVo));
		}
		if(notifyPatitentList != null && notifyPatitentList.size() > 0){
			NoticesPo lastNoticePo = notifyPatitentList.get(notifyPatitentList.size() -  1);
			mPageTime = lastNoticePo.getUpdatetime();
		}
		return notifyPatientVos;
	}
	
	/**
	 * The footer labeled "加载更多" ("load more") shows only when more than 20 items are loaded. For
	 * example, 21 items show the footer, while 20 or 0 hide it. The empty view is handled by
	 * setEmptyView.
	 */
	private void changeListViewState(){
		List<NotifyPatientVo> data = mNotifyPatitentAdpater.getDataSource();
		if(data != null){
			if(data.size() == 0){
				listView.getFooterView().setVisibility(View.GONE);
			}else if(data.size() > 20){
				listView.getLoadMoreProcessBar().setVisibility(View.GONE);
				listView.getLoadMoreTv().setVisibility(View.VISIBLE);
				listView.getLoadMoreTv().setText("加载更多");
				listView.getFooterView().setVisibility(View.VISIBLE);
			}else{
				listView.getFooterView().setVisibility(View.GONE);
			}
		}
	}

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position,
				long id) {
			// Position 0 returns false, so the long press is not consumed.
			if (position == 0) {
				return false;
			} else {
				// itemPosition is the data index. It is handed to the dialog and later comes back
				// as dataPosition in onMenuItemClick; it is also used as the fragment tag.
				final int itemPosition = position-1;
				if (manageDialog == null) {
					manageDialog = new NoticesManagerDialog();
					manageDialog.setCancelable(true);
				}
				manageDialog.setOnMenItemClickListener(NotifyPatientListActivity.this,itemPosition);
				// The order of these items sets the position seen by onMenuItemClick: 0 is "删除"
				// (delete) and 1 is "全部标记为已读" (mark all as read).
				ArrayList<String> menus = new ArrayList<String>();
				menus.add("删除");
				menus.add("全部标记为已读");
				Bundle args = new Bundle();
				args.putStringArrayList("menus", menus);
				manageDialog.setArguments(args);
				manageDialog.show(getSupportFragmentManager(),
						itemPosition+"");
				return true;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.manageDialog = null;
		// Unregisters the broadcast callback so pushed notices no longer reach this destroyed
		// activity.
		BroadCastReceiverManager.getInstance().removeCallBack(this);
	}

	@Override
	public void onMenuItemClick(int position, String menuText, String tag,
			int dataPosition) {
		if (position == 0) {
			final NotifyPatientVo departMentNoticesVo = mNotifyPatitentAdpater.getDataSource().get(dataPosition);
			// The server deletion runs first. The local row and the list item are removed only if
			// the response message is "1". The "已删除." (deleted) toast is shown in that case even
			// when no local row was found.
			final Call<BaseVo> call = getWebService().deleteNoticeById(userId, departMentNoticesVo.sid);
			requestNetwork(call, true, new NetResponseListener<BaseVo>() {
				@Override
				public void onResponse(final BaseVo body) {
					if ("1".equals(body.getResponseMsg())
							&& departMentNoticesVo.sid != null) {
						NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(NotifyPatientListActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
						NoticesPo noticesPo = noticesDao.queryItemById(departMentNoticesVo.sid);
						if (noticesPo != null) {
							noticesPo.delete();
							mNotifyPatitentAdpater.getDataSource().remove(departMentNoticesVo);
							mNotifyPatitentAdpater.notifyDataSetChanged();
						}
						ToastUtils.toast(NotifyPatientListActivity.this,"已删除.");
					}
				}
			});
		} else if (position == 1) {// 全部标记为已读
			XkmCommonDAO xkmDao = XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.NOTICE);
			// Sets isRead in the database for the rows queryNextPage returns at the current time.
			// The items already in the adapter are not changed in this branch.
			List<NoticesPo> departNotices = xkmDao.queryNextPage(NoticeType.PATIENT.toString(), System.currentTimeMillis(), departId);
			for (NoticesPo noticesPo : departNotices) {
				noticesPo.setIsRead(true);
				xkmDao.update(noticesPo);
			}
		}
	}
	

}
