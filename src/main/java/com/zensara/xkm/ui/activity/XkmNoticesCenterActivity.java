/*
 * Activity for the message center list. Views and the adapter are set up first, then services and
 * listeners. A conversation change from the IM SDK or a local "UNREAD_SHOTCUT_BROADCAST_RECEIVER"
 * broadcast calls loadData, which queues buildDataForUI on a single background thread. When
 * ContactRefreshManager reports fresh contacts, refreshComplete patches names and avatars into the
 * adapter's rows and asks the main-thread handler to redraw. onDestroy removes the listener and
 * receiver and shuts the executor down.
 */
package com.zensara.xkm.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.adapter.XkmNoticesCenterAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.manager.ContactRefreshManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.ContactDao;
import com.zensara.xkm.ui.widget.XkmRefreshListView;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.vo.ContactItem;
import com.zensara.xkm.vo.ContactsVo;
import com.zensara.xkm.vo.GroupHeader;
import com.zensara.xkm.vo.NoticeCentersVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息中心页面
 */
public class XkmNoticesCenterActivity extends XkmBasicTemplateActivity2 implements ContactRefreshManager.ContactRefreshManagerCallBack{
	
	private XkmNoticesCenterAdapter noticesCenterAdapter;
	
	private XkmRefreshListView noticesCenterList;
	/**
	 * List that handler message 1 hands to the adapter through updateListViewData.
	 */
	List<NoticeCentersVo> noticesCenterData = new ArrayList<NoticeCentersVo>();
	
	/**
	 * 缓存所有的会话的Id
	 */
	private Set<String> imIds = new HashSet<>(); 
	
	/**
	 * 旺旺会话服务，为阿里提供的相关服务，处理和会话（里面可以存放单人会话、群会话）相关的信息的接口
	 */
	private IYWConversationService conversationService;
	private Dialog tipsDialog;
	private IYWTribeService iywTribeService;
	private ContactDao  contactDao;
	/**
	 * Read from shared preferences under key "tribe"; it is 0 when nothing has been saved.
	 */
	private long currentDeparTribeId;
	
	/**
	 * Set to true in initData just before this activity registers as the contact refresh callback.
	 */
	private boolean isRefreshContactsInfo = false;
	
	private ContactRefreshManager contactRefreshManager;//用户信息刷新管理类
	

	/**
	 * Single-thread executor, so loadData tasks run off the UI thread one at a time, in the order
	 * they were submitted.
	 */
	private ExecutorService threadPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isUseDefaultTitleBar = true;
		setContentView(R.layout.activity_xkm_notices_center);
		
		// Must be created before initData, because initData ends with loadData, which submits to
		// this executor; swapping the two calls would throw a NullPointerException.
		this.threadPool = Executors.newSingleThreadExecutor();
		initViews();
		initData();
		
		IntentFilter intentFilter = new IntentFilter("UNREAD_SHOTCUT_BROADCAST_RECEIVER");
		// Paired with unregisterReceiver in onDestroy; every such broadcast triggers loadData.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void initData() {
		currentDeparTribeId = SharedPrefenceUtil.getLong("tribe", 0L);
		// The factory builds a new ContactDao for the CONTACT type, which is what makes this cast
		// hold.
		contactDao = (ContactDao) XkmDAOFactory.getInstance(this).getFactory(CmnConstants.DaoType.CONTACT);
		iywTribeService = XKMApplication.getInstance().getIMKit().getTribeService();
		conversationService = XKMApplication.getInstance().getIMKit().getConversationService();
		// Removed again in onDestroy; otherwise the SDK would keep calling loadData on a destroyed
		// activity.
		conversationService.addConversationListener(mConversationListener);
		isRefreshContactsInfo = true;
		contactRefreshManager = ContactRefreshManager.getInstances(this);
		// Lets the manager call back into refreshComplete with the loaded contacts.
		contactRefreshManager.setRefreshContactsCallBack(this);
		loadData();
	}
	
	public void getConversationsData(){
		
		
	}
	
	
	public void buildDataForUI(){
		
		
	}
	
	


	@Override
	public void refreshComplete(ContactsVo contactsVo) {
		
		if(contactsVo != null){
			List<NoticeCentersVo> sourceData = noticesCenterAdapter.getDataSource();
			List<ContactItem> contactItems = contactsVo.getUsers();
			for(NoticeCentersVo noticeCentersVo: sourceData){
				
				//如果tribeId不为0,说明这是一个群
				if(noticeCentersVo.getTribeId() != 0){
					List<GroupHeader> groupHeaders = noticeCentersVo.getGroupHeaders();
					if(groupHeaders != null){
						for(GroupHeader groupHeader : groupHeaders){
							for(ContactItem contactItem : contactItems){
								if(groupHeader.getgImId().equals(contactItem.getImid())){
									groupHeader.setgHeadIcon(contactItem.getIcon());
								}
							}
						}
					}
					
				}else{
					for(ContactItem contactItem : contactItems){
						// The null check is on the row's id only, because equals is called on it.
						if(noticeCentersVo.getImId() != null && noticeCentersVo.getImId().equals(contactItem.getImid())){
							// Nickname wins; name is the fallback, e.g. nickname "Nick" and name
							// "X" gives "Nick".
							noticeCentersVo.setUserName(contactItem.getNickname() != null ? contactItem.getNickname() : contactItem.getName());
							noticeCentersVo.setHeadIcon(contactItem.getIcon());
						}
					}
				}
			}
			
			// The rows were changed in place, so message 2 only needs notifyDataSetChanged. Going
			// through the handler makes that call run on the main thread.
			handler.sendEmptyMessage(2);
			
		}
		
	}
	
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * activity. Message 1 replaces the adapter data with noticesCenterData; message 2 redraws the
	 * rows already there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				LogUtil.d(XkmNoticesCenterActivity.class.getSimpleName(), "刷新头像,昵称完成.");
				if (noticesCenterAdapter != null) {
					noticesCenterAdapter.updateListViewData(noticesCenterData);
				}
			}else if(msg.what == 2){
				LogUtil.d(XkmNoticesCenterActivity.class.getSimpleName(), "刷新头像,昵称完成.");
				if (noticesCenterAdapter != null) {
					noticesCenterAdapter.notifyDataSetChanged();
				}
			}
		};
	};
	
	/**
	 * 监听会话变化，有更新时重新加载数据。
	 */
	IYWConversationListener mConversationListener = new IYWConversationListener() {
		@Override
		public void onItemUpdated() {
			// Any conversation update reloads the whole list.
			loadData();
		}
	};
	
	
	/**
	 * 监听未读消息广播，收到后刷新页面数据<p>
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("XkmNoticesCenterActivity", "消息中心页面刷新数据.");
			loadData();
		}
	};


	private void initViews() {
		setNavBarTitle("消息中心");
		noticesCenterAdapter = new XkmNoticesCenterAdapter(this);
		noticesCenterList = (XkmRefreshListView) findViewById(R.id.notices_center_list);
		noticesCenterList.setAdapter(noticesCenterAdapter);
		noticesCenterList.setOnItemLongClickListener(onItemLongClickListener);
		noticesCenterList.setOnItemClickListener(onItemClickListener);
		// Allows the adapter to use more than one row layout, such as single and group
		// conversations.
		noticesCenterAdapter.setIsSupportMultiType(true);
	}
	
	
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};
	
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		
		if (conversationService != null) {
			// Listener and receiver are removed before the executor shuts down, so they cannot
			// submit to it afterwards.
			conversationService.removeConversationListener(mConversationListener);
		}
		
		if(broadcastReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);;
		}
		
		if (threadPool != null) {
			// Already queued tasks still run, but a loadData call after this is rejected by the
			// executor.
			threadPool.shutdown();
		}
		
		super.onDestroy();
	}
	
	/**
	 *  显示确认删除会话的对话框
	 * @param userName 用户名称或者群名称
	 * 
	 */
	private void showDialog(String userName, final YWConversation conversation) {
		// Each call builds a new dialog and overwrites the field, which the click handlers below
		// read when dismissing.
		tipsDialog = new Dialog(this,R.style.xkmkdialogstyle);
		tipsDialog.setContentView(R.layout.dialog_confirm_delete_msg_item);
		TextView content_tip = (TextView) tipsDialog.findViewById(R.id.content_tip);
		String  tips = getString(R.string.notice_center_content_tip);
		
		// Fills the format specifier in the resource text with the user or group name.
		tips = String.format(tips, userName);
	
		content_tip.setText(tips);
		TextView select_no = (TextView)tipsDialog.findViewById(R.id.select_no);
		TextView select_yes = (TextView)tipsDialog.findViewById(R.id.select_yes);
		
		select_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tipsDialog.dismiss();
			}
		});
		select_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With a null conversation, Yes only closes the dialog.
				if(conversation != null){
					 //调用IMKit，删除会话
					conversationService.deleteConversation(conversation);
				}
				tipsDialog.dismiss();
			}
		});
		
		tipsDialog.show();
	}



	/**
	 * synchronized covers only the submission; the work itself runs later on the executor thread.
	 */
	public synchronized void loadData(){
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				buildDataForUI();
			}
			
		});
	}

}
