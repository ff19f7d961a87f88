/*
 * Lets the user forward a patient notice. The notice arrives as a NotifyPatientVo in the intent
 * and prefills the form, and the user picks patient receivers, images and notification items
 * before sending it. onCreate reads the intent through initParams before initViews fills the
 * title, content, image grid and item area. Results from the patient chooser and the image chooser
 * rebuild the receiver collections and the adapter's path list, which ends with an add-tile
 * marker. On send, handleRightNavClick checks the input, keeps remote image URLs and uploads local
 * ones, and the upload listener calls submitMsg once enough URLs are collected; submitMsg posts
 * the notice, stores a local copy on response and finishes the screen.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.umeng.comm.core.imageloader.UMImageLoader;
import com.umeng.comm.core.imagepicker.ImagePicker;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.umeng.comm.core.sdkmanager.ImagePickerManager;
import com.umeng.comm.ui.imagepicker.controller.DefaultImagePicker;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.ImageSelectedAdapter;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.presenter.TakePhotoPresenter;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DisplayUtil;
import com.zensara.xkm.util.ImageHandlerHelper;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.ImageItem;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NotificationItem_subVo;
import com.zensara.xkm.vo.NotifyPatientVo;
import com.zensara.xkm.vo.SendMsgNotice;
import com.zensara.xkm.vo.SureVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.widget.SwitchButton;

public class ForwardNotifyPatientActivity extends XkmBasicTemplateActivity2 implements
		View.OnClickListener, NormalNoteDialog.OnCommitListener{
	/**
	 * Log tag taken from CreateDeptNoticeActivity's simple name, so LogUtil output from this
	 * screen carries that class's tag.
	 */
	private static final String TAG = CreateDeptNoticeActivity.class.getSimpleName();
	/**
	 * Request codes matched in onActivityResult; they must stay distinct from each other and from
	 * REQUEST_IMAGE (10001).
	 */
	public static final int REQUEST_CHOOSE_PATIENT = 1;
	public static final int REQUEST_CHOOSE_NOTIFICATION_ITEM = 2;
	private LinearLayout rightNavLl;
	private LinearLayout leftNavLl;
	private EditText subobjectTitleEtv;
	private EditText subobjectContentEtv;
	private RelativeLayout receiverContainer;
	private LinearLayout notificationItemContainers;
	/**
	 * 患者列表
	 */
	List<PatientInfo> patientinfos;
	
	private SwitchButton switchButton;
	/**
	 * Starts false and is changed only by the switch listener; submitMsg sends it as the notice
	 * flag.
	 */
	private boolean isNeedConfirm = false;
	/**
	 * 所有的通知附件集合
	 */
	public List<NotificationItem_subVo> mNotificationItems;
	
	/**
	 * Created in initParams, attached in every onResume and read by onTakedPhoto for the captured
	 * image.
	 */
	private TakePhotoPresenter mTakePhotoPresenter;
	/**
	 * 接收者的ID集合；
	 */
	private HashSet<String> toUserIdSet;
	/**
	 * 接收者的发送体Vo；
	 */
	private List<SureVo> surevosList;
	/**
	 * 接收者信息，格式为 id#@#name#@#phone#@#icon;
	 */
	private HashSet<String> toUserInfoSet;
	/**
	 * “我的患者”列表；
	 */
	private List<PatientInfo> myPatientModelList;
	/**
	 * “科室患者”列表；
	 */
	private List<PatientInfo> patientModelList;
	
	private CancelDialog cancelDialog;
	/**
	 * Set only when the cancel dialog is confirmed; onBackPressed leaves the screen only while it
	 * is true and otherwise shows the dialog.
	 */
	private boolean exit;
	
	protected GridView mGridView;
	private ImageSelectedAdapter mImageSelectedAdapter;
	protected UMImageLoader mImageLoader;
	/**
	 * Remote URLs for the notice: existing http paths go in first, then uploaded URLs as each
	 * upload completes. It is cleared at each send and becomes imageUrls in submitMsg.
	 */
	private List<String> imageUploadPaths = new ArrayList<>();
	private NotifyPatientVo mNotifyPatientVo;
	/**
	 * Reset at each send and incremented per completed upload for the log line in the listener.
	 */
	private int imageHaveUploadCount = 0;
	private TextView selectedPatientResult;
	/**
	 * Request code for the ChoosePhotoActivity launched from the grid's add tile.
	 */
	private int REQUEST_IMAGE = 10001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isUseDefaultTitleBar=false;
		setContentView(R.layout.activity_create_notify_patitent_notice);
		// initParams must run first, because initViews fills its fields from mNotifyPatientVo. A
		// missing notice finishes the screen there, and no view is filled.
		initParams();
		if (isFinishing()) {
			return;
		}
		initViews();

	}
	
	/**
	 * Binds views and fills them from mNotifyPatientVo, so initParams must already have set that
	 * field. Notification items are drawn only when the notice carries them; otherwise
	 * mNotificationItems stays null until the item chooser returns.
	 */
	private void initViews() {
		leftNavLl = (LinearLayout) findViewById(R.id.left_nav_ll);
		rightNavLl = (LinearLayout) findViewById(R.id.right_nav_ll);
		leftNavLl.setOnClickListener(this);
		rightNavLl.setOnClickListener(this);
		mGridView= (GridView) findViewById(R.id.xkm_comm_prev_images_gv);
		initSelectedImageAdapter();
		subobjectTitleEtv = (EditText) findViewById(R.id.subobject_title_etv);
		subobjectContentEtv = (EditText) findViewById(R.id.subobject_content_etv);
		setEditTextViewAutoChangeLine(subobjectTitleEtv);
		setEditTextViewAutoChangeLine(subobjectContentEtv);
		subobjectTitleEtv.setText(mNotifyPatientVo.title);
		subobjectContentEtv.setText(mNotifyPatientVo.content);
		receiverContainer = (RelativeLayout) findViewById(R.id.notice_receivers);
		receiverContainer.setOnClickListener(this);
		switchButton = (SwitchButton) findViewById(R.id.icon_selection);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LogUtil.i(TAG, "is need to confirm:"+isChecked);
				// Only stored here; nothing reacts to it until submitMsg reads it.
				isNeedConfirm = isChecked;
			}
			
		});
		notificationItemContainers = (LinearLayout) findViewById(R.id.notification_container);
		//如果有通知项目，初始化;
		if(mNotifyPatientVo.notificationItems!=null){
			mNotificationItems = mNotifyPatientVo.notificationItems;
			// Must follow the lookup of notificationItemContainers above, because the redraw adds
			// rows to that container.
			reDrawNotificationArea();
		}
		selectedPatientResult = (TextView) findViewById(R.id.selected_patient_result);
	}
	
	/**
	 * Reads the notice under the key "noticesItem". On null it toasts, finishes and returns before
	 * any field below is created, which is why onCreate checks isFinishing. Otherwise it creates
	 * the presenter, takes the current image loader, registers a DefaultImagePicker, makes empty
	 * receiver collections and hands listener to ImageHandlerHelper for upload callbacks.
	 */
	public void initParams(){
		mNotifyPatientVo = (NotifyPatientVo)getIntent().getSerializableExtra("noticesItem");
		if(mNotifyPatientVo==null){
			ToastUtils.toast(this, "\u521d\u59cb\u5316\u6570\u636e\u5931\u8d25.");
			finish();
			return;
		}
		mTakePhotoPresenter = new TakePhotoPresenter();
		mImageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
		DefaultImagePicker imagePicker = new DefaultImagePicker();
		ImagePickerManager.getInstance().addAndUse(imagePicker);
		
		toUserIdSet = new HashSet<String>();
		surevosList = new ArrayList<SureVo>();
		toUserInfoSet = new HashSet<String>();

		// listener is a field initialiser, so it is already set when this runs inside onCreate.
		ImageHandlerHelper.getInstance().init(this, listener);
	}
	/***
	 * 初始化用户已经选择的图片并显示到适配器，末尾追加添加按钮
	 */
	private void initSelectedImageAdapter() {
		// Adds each prefilled image's origin URL, then appends the marker "add_image_path_sample"
		// that the grid shows as the add tile; for example, 2 images give a list of 3 entries.
		mImageSelectedAdapter = new ImageSelectedAdapter(this);
	    if (mNotifyPatientVo.imageItems.size()>0) {
		  for (ImageItem imageItem: mNotifyPatientVo.imageItems) {
		  	mImageSelectedAdapter.getDataSource().add(imageItem.getOriginImageUrl());
		  }
	    }
		mImageSelectedAdapter.getDataSource().add("add_image_path_sample");
		
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mImageSelectedAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String clickImageUrl = mImageSelectedAdapter.getItem(position);
				// Only the marker entry reacts; taps on real images do nothing.
				boolean isAddImage = "add_image_path_sample".equals(clickImageUrl);
				if (isAddImage) {
					Intent intent = new Intent();
					intent.setClass(ForwardNotifyPatientActivity.this, ChoosePhotoActivity.class);

					// The limit is the list size minus the marker, that is, the count of real
					// images, sent with a maximum of 6; for example, 4 images plus the tile give a
					// size of 5 and a limit of 4.
					int limit = mImageSelectedAdapter.getDataSource().size()-1;
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
					startActivityForResult(intent, REQUEST_IMAGE);

				}
			}
		});
	}
	/***
	 * 跳转到图片选择界面，选择图片
	 */
	private void pickImages(){
		((ImagePicker) ImagePickerManager.getInstance().getCurrentSDK()).jumpToPickImagesPage(this,(ArrayList<String>)mImageSelectedAdapter.getDataSource());
	}
	/**
	 * Hides the keyboard on every return, then acts only on RESULT_OK. The super call sits inside
	 * that branch, so cancelled results never reach the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//每次从另一个Activity返回后，收起键盘；
		hideInputMethod(subobjectTitleEtv);
		hideInputMethod(subobjectContentEtv);
		if (resultCode == RESULT_OK) {
			 if (requestCode == REQUEST_CHOOSE_PATIENT) {
				// All three receiver collections are rebuilt from scratch so that deselected
				// patients drop out; the chooser returns both whole lists with their checked
				// flags.
				toUserIdSet.clear();
				surevosList.clear();
				toUserInfoSet.clear();
				// Kept so that the next chooser launch gets the same lists back with their checks.
				myPatientModelList = (List<PatientInfo>)data.getSerializableExtra("mypatient");
				patientModelList = (List<PatientInfo>)data.getSerializableExtra("dptpatient");
				if (myPatientModelList!=null) {
					for (PatientInfo myPatientModel : myPatientModelList) {
						if(myPatientModel.isChecked()){
							toUserIdSet.add(myPatientModel.getId());
							surevosList.add(TranslateDBObjToVo.translatePatientToSureVo(myPatientModel));
							// These strings are turned back into MsgUserVo by
							// TranslateDBObjToVo.getFromVo in submitMsg's response handler.
							toUserInfoSet.add(myPatientModel.getId()+"#@#"+myPatientModel.getName()+"#@#"+myPatientModel.getPhone()+"#@#"+myPatientModel.getIcon());
						}
					}
				}
				if (patientModelList!=null) {
					for (PatientInfo patientModel : patientModelList) {
						if(patientModel.isChecked()){
							toUserIdSet.add(patientModel.getId());
							surevosList.add(TranslateDBObjToVo.translatePatientToSureVo(patientModel));
							toUserInfoSet.add(patientModel.getId()+"#@#"+patientModel.getName()+"#@#"+patientModel.getPhone()+"#@#"+patientModel.getIcon());
						}
					}
				}
				// Builds a label from at most three names, comma separated with the trailing comma
				// cut; four or more receivers add " ...". For example, A, B, C and D give "A,B,C
				// ...", and no receivers give an empty label.
				int s = 0;
				String patientNames = "";
				for (SureVo sureVo : surevosList) {
					if(s == 3){
						break;
					}
					patientNames += (sureVo.getName()+",");
					s++;
				}
				// For one receiver named "A" the label is "A," with length 2, which is cut to "A";
				// an empty label is left as it is.
				if(patientNames.length()>1){
					patientNames = patientNames.substring(0,patientNames.length()-1);
				}
				if(selectedPatientResult != null){
					if(surevosList.size()>3){
						selectedPatientResult.setText(patientNames + " ...");
					}else{
						selectedPatientResult.setText(patientNames);
					}
				}
			}else if(requestCode == REQUEST_CHOOSE_NOTIFICATION_ITEM){
				// Replaces the item list wholesale with the chooser's list and redraws the checked
				// items.
				mNotificationItems = (List<NotificationItem_subVo>)data.getSerializableExtra("data");
				reDrawNotificationArea();
			}else if(requestCode == REQUEST_IMAGE){
				// Copies the current paths without the marker, appends the new picks, lets the
				// adapter re-add the marker when there are fewer than 6 paths, and swaps the
				// result in.
				List<String> newPaths=new ArrayList<>();
				newPaths.addAll(mImageSelectedAdapter.getDataSource());
				newPaths.remove("add_image_path_sample");
				// Camera mode returns one path under "data"; any other mode, multi by default,
				// returns a string list under the same key.
				int mode = data.getIntExtra("mode", CynodexConst.VALUE_MODE_MULTI);
				if(mode == CynodexConst.VALUE_MODE_CAMERA){
					String url = data.getStringExtra("data");
					newPaths.add(url);
				}else{
					List<String> selectedList = data.getStringArrayListExtra("data");
					 newPaths.addAll(selectedList);
				}
				mImageSelectedAdapter.appendAddImageIfLessThanNine(newPaths);
				mImageSelectedAdapter.updateListViewData(newPaths);
			}
			 super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/***
	 * 图片选择界面返回后，获取选择的图片并添加到适配器
	 * @param requestCode
	 * @param data
	 */
	private void onPickedImages(int requestCode ,Intent data){
		// Acts only for PICK_IMAGE_REQ_CODE with extras. The adapter list is cleared first, so the
		// picker's list replaces the current images instead of extending them, and the marker is
		// then appended when there are fewer than 6 paths.
		if(requestCode == CmnConstants.PICK_IMAGE_REQ_CODE&&data!=null&&data.getExtras()!=null){
			mImageSelectedAdapter.getDataSource().clear();
			List<String> selectedList = ((ImagePicker) ImagePickerManager.getInstance().getCurrentSDK()).parsePickedImageList(data);
			appendAddImageIfLessThanNine(selectedList);
			mImageSelectedAdapter.updateListViewData(selectedList);
		}
	}
	/***
	 *当采用拍照回来的图片后的操作
	 * @param requestCode
	 */
	protected void onTakedPhoto(int requestCode ){
		// Runs only for request code 123. The marker is removed before the count check so that the
		// limit of 6 counts real images; at 6 the photo is dropped with a toast and no marker is
		// re-added.
		if(requestCode == 123){
			String imgUri = mTakePhotoPresenter.updateImageToMediaLibrary();
			List<String> selectedList = mImageSelectedAdapter.getDataSource();
			selectedList.remove("add_image_path_sample");
			if(selectedList.size()<6){
				selectedList.add(imgUri);
				appendAddImageIfLessThanNine(selectedList);
			}else{
				Toast.makeText(this,"image overflow", Toast.LENGTH_LONG).show();
			}
			mImageSelectedAdapter.notifyDataSetChanged();
		}
	}
	/***
	 * 如果图片数不足6，向适配器的数据集合中添加add_image_path_sample
	 * @param selectedList
	 */
	private void appendAddImageIfLessThanNine(List<String> selectedList){
		// For example, 5 paths get the marker as a sixth entry, and 6 paths stay unchanged.
		if(selectedList.size()<6){
			selectedList.add("add_image_path_sample");
		}
	}
	/**
	 * Resumes the image loader and attaches the presenter each time the screen comes to the front;
	 * both are created in initParams.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mImageLoader.resume();
		mTakePhotoPresenter.attach(this);
	}
	@Override
	public void onClick(View v) {
		// Routes the two nav bars and the receiver row; any other id falls through.
		switch (v.getId()) {
		case R.id.left_nav_ll:
			leftNavClick();
			break;
		case R.id.right_nav_ll:
			handleRightNavClick();
			break;
		case R.id.notice_receivers:
			//跳转到选择患者联系人界面;
			Intent startActForIntent = new Intent(this, CpnChoosePatientsActivity.class);
			// Lists returned earlier are passed back so the chooser can show previous checks; on
			// the first open neither extra is set.
			if(myPatientModelList!=null){
				startActForIntent.putExtra("mypatient",(Serializable)myPatientModelList);
			}
			if(patientModelList!=null){
				startActForIntent.putExtra("dptpatient",(Serializable)patientModelList);
			}
			startActForIntent.putExtra("CHOOSE_PATIENT_SELECTION_TYPE", 2);
			startActivityForResult(startActForIntent,REQUEST_CHOOSE_PATIENT);
			break;	
		default:
			break;
		}
	}
	
	/**
	 * Checks title, content and receivers in that order and toasts at the first gap, so images are
	 * gathered only after all three pass. The text checks compare against an empty string, so
	 * whitespace-only text passes.
	 */
	@Override
	protected void handleRightNavClick() {
		if(subobjectTitleEtv.getText().toString().equals("")){
			ToastUtils.toast(this,"\u8bf7\u8f93\u5165\u6807\u9898.");
		}else if(subobjectContentEtv.getText().toString().equals("")){
			ToastUtils.toast(this,"\u8bf7\u8f93\u5165\u5185\u5bb9.");
		}else if(toUserIdSet.isEmpty()){
			ToastUtils.toast(this,"\u8bf7\u9009\u62e9\u63a5\u6536\u8005.");
		}else{
			// Reset here so that a retry after a failed upload starts with an empty URL list and
			// count.
			imageHaveUploadCount = 0;
			imageUploadPaths.clear();
			// The removal below acts on the list returned by getDataSource(), and the upload
			// listener compares the collected URLs against that same list's size.
			List<String> selectedList = mImageSelectedAdapter.getDataSource();
			List<String> delete = new ArrayList<>();
			// Markers are collected during the loop and removed after it, since removing from the
			// list being iterated would throw ConcurrentModificationException.
			for (String imagePath : selectedList) {
				if (imagePath.equals("add_image_path_sample"))
					delete.add(imagePath);
				// Paths starting with "http" are already remote. They go straight into
				// imageUploadPaths and stay in the list, so a second send still carries them.
				if (imagePath.startsWith("http"))//省去不必要的上传过程;
					imageUploadPaths.add(imagePath);
			}
			selectedList.removeAll(delete);
			// Message 100 goes to mHandler before any upload or send starts; a successful send
			// later posts 101.
			mHandler.sendEmptyMessage(100);
			// With no local images, the notice is sent at once. Otherwise submitMsg is left to
			// the upload listener.
			if (selectedList.size() > imageUploadPaths.size()) {
				// Each local path is uploaded; the listener receives the completions and may then
				// call submitMsg.
				for (String imagePath : selectedList) {
					if (imagePath.startsWith("http"))
						continue;
					Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "\u4e0a\u4f20\u56fe\u7247\u8def\u5f84\uff1a " + imagePath);
					ImageHandlerHelper.getInstance().uploadFile(imagePath, true);
				}
			} else
				submitMsg();
			}
	}
	
	/**
	 * Builds a SendMsgNotice from the stored user id, receiver ids, patient type, confirm flag and
	 * departId. Its message is the JSON of a new NotifyPatientVo holding the current title,
	 * content, imageUploadPaths and the checked non-auto items. On response it stores a local copy
	 * and closes the screen.
	 */
	private void submitMsg() {
		final SendMsgNotice mNotice = new SendMsgNotice();
		// Falls back to an empty string when no user id is stored.
		final String userId=SharedPrefenceUtil.getString("userId", "");
		mNotice.setFrom(userId);//设置来自
		mNotice.setTo(toUserIdSet);//设置接收人的ID集合;
		mNotice.setType(NoticeType.PATIENT);//通知患者;
		mNotice.setFlag(isNeedConfirm);
		mNotice.setDepartId(departId);
		NotifyPatientVo notifyPatientContent = new NotifyPatientVo();
		if(subobjectTitleEtv!=null){
			notifyPatientContent.title = subobjectTitleEtv.getEditableText().toString();
		}
		
		if(subobjectContentEtv!=null){
			notifyPatientContent.content = subobjectContentEtv.getEditableText().toString();
		}
		// imageUrls refers to the imageUploadPaths list itself, not to a copy.
		notifyPatientContent.imageUrls = imageUploadPaths;
		
		List<NotificationItem_subVo> checkedNotificationVo = new ArrayList<NotificationItem_subVo>();
		if(mNotificationItems!=null){
			for (NotificationItem_subVo subvo : mNotificationItems) {
				// Same filter as reDrawNotificationArea, so the items sent are the ones shown on
				// screen.
				if(!subvo.auto&&subvo.isChecked){
					checkedNotificationVo.add(subvo);
				}
			}
		}
		notifyPatientContent.notificationItems=checkedNotificationVo;
		mNotice.setMessage(JSONUtil.toJson(notifyPatientContent));
		LogUtil.d(ForwardNotifyPatientActivity.class.getSimpleName(), "\u901a\u77e5\u60a3\u8005\u6570\u636e\u7ed3\u6784:"+ JSONUtil.toJson(mNotice));
		mNotice.setDepartId(departId);
		Call<NoticeResponseBaseVo> call = getWebService().sendNotice(mNotice);
		
		requestNetwork(call, false,new NetResponseListener<NoticeResponseBaseVo>() {
			@Override
			public void onResponse(NoticeResponseBaseVo baseVo) {
				mHandler.sendEmptyMessage(101);
				
				/** 入库操作 */
				final XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(ForwardNotifyPatientActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
				// The type is set again before the send body is translated into the MsgNotice used
				// for display.
				mNotice.setType(NoticeType.PATIENT);
			    MsgNotice msgNotice = TranslateDBObjToVo.translateSendMsgNoticeToMsgNotice(mNotice);
				//设置msgNotice的发送者;msgNotice是用于界面上显示一条通知;SendMsgNotice是用于发送一条通知;
				MsgUserVo from=new MsgUserVo();
				from.id=userId;
				from.name=userName;
				from.phone=phone;
				from.icon=icon;
				msgNotice.setFrom(from);
				//设置确认信息
				NoticeSureVo noticeSureVo=new NoticeSureVo();
				// Confirmation starts at 0 out of the receiver count, with the SureVo list as the
				// entries awaiting confirmation.
				noticeSureVo.setTotal(surevosList.size());
				noticeSureVo.setNum(0);
				noticeSureVo.setSures(surevosList);
				msgNotice.setSure(noticeSureVo);
				//设置接收人信息
				List<MsgUserVo> toSetVos = new ArrayList<MsgUserVo>();
				// Each info string becomes a MsgUserVo through getFromVo; HashSet iteration order
				// is unspecified, so the order of the stored receivers is as well.
				for (Iterator iterators = toUserInfoSet.iterator(); iterators.hasNext();) {
					toSetVos.add(TranslateDBObjToVo.getFromVo((String)iterators.next()));
				}
				msgNotice.setTo(toSetVos);
				NoticesPo noticePo = TranslateDBObjToVo.translateMsgNoticeToNoticesPo(msgNotice);
				// The local row is stored as read, with the response's id as its sid and the
				// current departId.
				noticePo.setIsRead(true);//设置为已读;
				noticePo.setSid(baseVo.getId());
				noticePo.setDepartId(departId);
				CommonUtil.setIsNewCreateItem(true);
				xkmCommonDao.create(noticePo);
				Toast.makeText(ForwardNotifyPatientActivity.this,"\u5df2\u53d1\u9001.",Toast.LENGTH_LONG).show();
				// The screen closes only after the row is written and the toast is shown.
				finish();
			}
		});
		
		
	}
	
	/**
	 * 重画通知项目，由于初次加载的时候，有可能默认是已选择状态的;
	 */
	private void reDrawNotificationArea(){
		// Clears the container, then adds one row for each item with auto false and isChecked
		// true. Each delete tap unchecks its item and calls this again, so the area shows the
		// current checked set.
		if(notificationItemContainers!=null){
			notificationItemContainers.removeAllViewsInLayout();
			notificationItemContainers.requestLayout();
		}
		for (final NotificationItem_subVo subVo : mNotificationItems) {
			if(!subVo.auto&&subVo.isChecked==true){
				notificationItemContainers.addView(relayoutRelativeLayout(subVo));
			}
		}
	}
	/**
	 * Builds one row: a vertical layout holding a 1dp divider inset 10dp on each side, then a
	 * padded RelativeLayout with the attachment icon, the item title to its right and a delete
	 * icon aligned right. The delete tap marks the item unchecked, which also keeps it out of what
	 * submitMsg sends.
	 */
	private LinearLayout relayoutRelativeLayout(final NotificationItem_subVo svo){
		LinearLayout.LayoutParams notificationItemLllayoutparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout mnotificationItemLl = new LinearLayout(this);
		//设置布局方向为垂直;
		mnotificationItemLl.setOrientation( LinearLayout.VERTICAL);
		
		mnotificationItemLl.setLayoutParams(notificationItemLllayoutparams);

		LinearLayout.LayoutParams linerTvlayoutparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 1));
		linerTvlayoutparams.setMargins(DisplayUtil.dip2px(this, 10), 0,
				DisplayUtil.dip2px(this, 10), 0);
		TextView linerTv = new TextView(this);
		linerTv.setBackgroundResource(R.color.line_color);
		linerTv.setLayoutParams(linerTvlayoutparams);
		mnotificationItemLl.addView(linerTv);
		
		LinearLayout.LayoutParams rllayoutparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setPadding(DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 5), DisplayUtil.dip2px(this, 5));
		rl.setLayoutParams(rllayoutparams);
		mnotificationItemLl.addView(rl);
		//================设置附件图标;==============//
		RelativeLayout.LayoutParams icon_fujian_tvlayoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	icon_fujian_tvlayoutparams.setMargins(DisplayUtil.dip2px(this, 15), 0, 0, 0);
        TextView icon_fujian_tv = new TextView(this);
        icon_fujian_tv.setBackgroundResource(R.drawable.icon_fujian_green);
        // The icon needs an id so that the title can be placed RIGHT_OF it; each row uses the same
        // id, and the rule resolves within that row's own RelativeLayout.
        icon_fujian_tv.setId(R.id.icon_fujian_tv);
        icon_fujian_tv.setLayoutParams(icon_fujian_tvlayoutparams);
		rl.addView(icon_fujian_tv);
		//==============设置通知项目内容===================//
        RelativeLayout.LayoutParams notificationItemsLayoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		notificationItemsLayoutParams.setMargins(DisplayUtil.dip2px(this, 15), 0, 0, 0);
		notificationItemsLayoutParams.addRule(RelativeLayout.RIGHT_OF, icon_fujian_tv.getId());
	    TextView notificationItems = new TextView(this);
	    notificationItems.setTextSize(15);
	    notificationItems.setLayoutParams(notificationItemsLayoutParams);
	    notificationItems.setText(svo.title);
	    rl.addView(notificationItems);
	  //================设置删除；==============//
		RelativeLayout.LayoutParams shanchuItemsLayoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		shanchuItemsLayoutParams.setMargins(0,0,DisplayUtil.dip2px(this, 26),0);
		shanchuItemsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    TextView shanchuItems = new TextView(this);
	    shanchuItems.setLayoutParams(shanchuItemsLayoutParams);
	    shanchuItems.setBackgroundResource(R.drawable.icon_shanchuku);
	    rl.addView(shanchuItems);
		shanchuItems.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				svo.isChecked = false;
				reDrawNotificationArea();
			}
		});
		
		return mnotificationItemLl;
	}

	
	private void leftNavClick() {
		showCancelDialog();
	}
	
	/**
	 * Creates the dialog once, with this activity as its commit listener, and reuses it on later
	 * calls.
	 */
	private void showCancelDialog() {
		if(cancelDialog==null){
			cancelDialog = new CancelDialog(this);
			cancelDialog.setOnCommitListener(this);
		}
		cancelDialog.show("cancel");
	}
	/**
	 * Confirming sets exit before calling onBackPressed, so that call leaves the screen instead of
	 * reopening the dialog.
	 */
	@Override
	public void onCommited(Object tag) {
		exit = true;
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		if(exit){
			// Hides the soft keyboard before the screen is left.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			super.onBackPressed();
		}else{
			showCancelDialog();
		}
	}

	/**
	 * Upload callbacks registered in initParams. A failure posts HIDDEN_PROCESS_IDALOG and toasts,
	 * and the notice is not sent; imageUploadPaths keeps the URLs collected so far until the next
	 * send clears it.
	 */
	UploadListener listener = new UploadListener() {
		@Override
		public void onUploadFailed(UploadTask task, FailReason error) {
			mHandler.sendEmptyMessage(HIDDEN_PROCESS_IDALOG);
			ToastUtils.toast(ForwardNotifyPatientActivity.this, "\u53d1\u9001\u5931\u8d25...");
		}

		@Override
		public void onUploadComplete(UploadTask task) {
			imageUploadPaths.add(task.getResult().url);
			imageHaveUploadCount++;
			Log.d(CreateDeptNoticeActivity.class.getSimpleName(),"\u5df2\u7ecf\u4e0a\u4f20\u56fe\u7247\u4e2a\u6570\uff1a"+imageHaveUploadCount );
			// Submission waits until the collected URLs match the adapter's list size. By this
			// point that list holds the remote and local paths, because only the add tile was
			// removed from it before uploading. For example, 2 remote and 3 local images leave 5
			// entries, so submitMsg runs on the third completion with 5 URLs.
			if (imageUploadPaths.size() == mImageSelectedAdapter.getDataSource().size())
				submitMsg();
		}

		@Override
		public void onUploading(UploadTask task) {

		}

		@Override
		public void onUploadCancelled(UploadTask task) {

		}
	};
}
