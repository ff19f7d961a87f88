/*
 * Runs the screen where a user composes a notice to patients, with a title, body text, up to six
 * images, chosen recipients, chosen library items and an optional confirmation flag. Recipient and
 * library choices come back through onActivityResult and are kept in the sets, lists and
 * mNotificationItems. Sending first validates the form, then uploads any images through
 * ImageHandlerHelper. The upload listener counts completions and calls submitMsg once every image
 * is done, or submitMsg runs at once when there are no images. A successful server reply is also
 * stored locally before the screen finishes, and leaving goes through a cancel dialog that sets
 * exit.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.zensara.xkm.entity.ImgUploaded;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.manager.GuidanceShowManager;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.widget.SwitchButton;

/**
 * 通知患者.
 */
public class CreateNotifyPatientActivity extends XkmBasicTemplateActivity2 implements View.OnClickListener,NormalNoteDialog.OnCommitListener{
	/**
	 * The tag comes from CreateDeptNoticeActivity's simple name, so this screen's log lines appear
	 * under that name.
	 */
	private static final String TAG =  CreateDeptNoticeActivity.class.getSimpleName();

	/**
	 * Request code for the patient chooser, matched in onActivityResult to rebuild the three
	 * recipient collections.
	 */
	public static final int REQUEST_CHOOSE_PATIENT = 1;
	/**
	 * Request code for the library item chooser, whose result replaces mNotificationItems and
	 * redraws the item rows.
	 */
	public static final int REQUEST_CHOOSE_NOTIFICATION_ITEM = 2;
	/*此处存id,发送*/
	private HashSet<String> toUserIdSet;
	/*在此处存id#@#name#@#phone#@#icon*/
	private HashSet<String> toUserInfoSet;
	/**  我的患者列表 */
	private List<PatientInfo> myPatientModelList;
	/**  最近患者列表 */
	private List<PatientInfo> patientModelList;
	/**
	 * Rebuilt on every patient selection with one entry per matched patient; its size later
	 * becomes the confirmation total of the locally stored notice.
	 */
	private List<SureVo> surevosList;
	
	private SwitchButton switchButton;
	private TextView selectedPatientResult;
	/*上传图片*/
	private List<ImgUploaded> imageUploadPaths = new ArrayList<ImgUploaded>();
	/**
	 * Reset to 0 before each send and raised by onUploadComplete; submitMsg runs when it reaches
	 * the number of image paths being uploaded.
	 */
	private int imageHaveUploadCount = 0;
	/**
	 * Mirrors the switch state and is sent as the notice flag.
	 */
	private boolean isNeedConfirm;
	
	/*头部*/
	private LinearLayout leftNavLl,rightNavLl;
	/*资料库*/
	private RelativeLayout obtainZiliaokuRl;
	private LinearLayout notificationItemContainers;
	
	/*要提交的资料库的data,用于与选择界面的data链接使用*/
	public List<NotificationItem_subVo> mNotificationItems;
	private RelativeLayout receiverContainer;
	private EditText subobjectTitleEtv,subobjectContentEtv;
	/*gridview*/
	protected GridView mGridView;
	private ImageSelectedAdapter mImageSelectedAdapter;
	private TakePhotoPresenter mTakePhotoPresenter;
	protected UMImageLoader mImageLoader;
	private CancelDialog cancelDialog;
	/**
	 * Set only by onCommited, so onBackPressed finishes the screen only after the cancel dialog
	 * was confirmed.
	 */
	private boolean exit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = false;
		setContentView(R.layout.activity_create_notify_patitent_notice);
		initViews();
		initParams();
		//show user guidance
		GuidanceShowManager mgr = GuidanceShowManager.getInstance(this);
		// The guidance flag defaults to true. The first launch stores false and opens
		// GuidanceActivity with type 9, so later launches skip the guide.
		boolean value = mgr.getBoolean("notification", true);
		if (value){
			mgr.saveBoolen("notification", false);
			Intent intent = new Intent(this,GuidanceActivity.class);
			intent.putExtra("type", 9);
			startActivity(intent);
		}
	}
	
	private void initViews(){
		// Views are bound before initParams, and none of these setup steps touch the recipient
		// sets that initParams creates.
		leftNavLl = (LinearLayout) findViewById(R.id.left_nav_ll);
		rightNavLl = (LinearLayout) findViewById(R.id.right_nav_ll);
		leftNavLl.setOnClickListener(this);
		rightNavLl.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.xkm_comm_prev_images_gv);
		initSelectedImageAdapter();
		
		subobjectTitleEtv = (EditText) findViewById(R.id.subobject_title_etv);
		subobjectContentEtv = (EditText) findViewById(R.id.subobject_content_etv);
		
		// Both edit fields get the same line-wrapping setup from the base class.
		setEditTextViewAutoChangeLine(subobjectTitleEtv);
		setEditTextViewAutoChangeLine(subobjectContentEtv);

		receiverContainer = (RelativeLayout) findViewById(R.id.notice_receivers);
		receiverContainer.setOnClickListener(this);
		
		switchButton = (SwitchButton) findViewById(R.id.icon_selection);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LogUtil.i(TAG, "is need to confirm:"+ isChecked);
				isNeedConfirm = isChecked;
			}
		});
		notificationItemContainers = (LinearLayout) findViewById(R.id.notification_container);
		//资料库
		obtainZiliaokuRl = (RelativeLayout) findViewById(R.id.obtain_ziliaoku);
		obtainZiliaokuRl.setOnClickListener(this);
		
		selectedPatientResult = (TextView) findViewById(R.id.selected_patient_result); 
		
	}

	
	public void initParams(){
		// The upload listener is a field initializer, so it already exists before onCreate and can
		// be handed to ImageHandlerHelper here.
		mTakePhotoPresenter = new TakePhotoPresenter();
		mImageLoader= ImageLoaderManager.getInstance().getCurrentSDK();
		
		DefaultImagePicker imagePicker = new DefaultImagePicker();
		// Registers and selects the default picker, so the cast to ImagePicker in pickImages and
		// onPickedImages gets this SDK.
		ImagePickerManager.getInstance().addAndUse(imagePicker);
		// The recipient collections must exist before any chooser result arrives, because
		// onActivityResult clears them unchecked.
		toUserIdSet = new HashSet<String>();
		surevosList = new ArrayList<SureVo>();
		toUserInfoSet = new HashSet<String>();
		ImageHandlerHelper.getInstance().init(this,listener);
	}
	
	
	
	/**
	 * Request code for ChoosePhotoActivity, handled in the REQUEST_IMAGE branch of
	 * onActivityResult.
	 */
	private int REQUEST_IMAGE = 10001;
	
	
	private void initSelectedImageAdapter() {
		mImageSelectedAdapter = new ImageSelectedAdapter(this);
		// The sentinel path "add_image_path_sample" stands for the add-image tile and is kept as
		// the last entry while fewer than six images are chosen.
		mImageSelectedAdapter.getDataSource().add("add_image_path_sample");
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mImageSelectedAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the sentinel tile reacts to clicks. Tapping a real image does nothing.
				String clickImageUrl = mImageSelectedAdapter.getItem(position);
				boolean isAddImage = "add_image_path_sample".equals(clickImageUrl);
				if (isAddImage) {
					Intent intent = new Intent();
					intent.setClass(CreateNotifyPatientActivity.this, ChoosePhotoActivity.class);
					// The sentinel is present whenever its tile is tapped, so size minus one is
					// the number of real images; for example three photos plus the tile gives size
					// 4 and limit 3, with 6 as the overall maximum.
					int limit = (mImageSelectedAdapter.getDataSource().size()-1);
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
					// 设置最多可以添加多少个
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
					startActivityForResult(intent ,REQUEST_IMAGE);
				} 
			}
		});
	}
	
	/**
	 * Opens the picker page with the adapter's current list. The cast needs that list to be an
	 * ArrayList, or a ClassCastException is thrown.
	 */
	private void pickImages() {
		((ImagePicker)ImagePickerManager.getInstance().getCurrentSDK()).jumpToPickImagesPage(this, 
				(ArrayList<String>)mImageSelectedAdapter.getDataSource());
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both keyboards are hidden on every return, even when the result is not RESULT_OK.
		hideInputMethod(subobjectTitleEtv);
		hideInputMethod(subobjectContentEtv);
		
		// Only successful results are handled, and super.onActivityResult is reached only on this
		// path.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CHOOSE_PATIENT) {
				// A new selection fully replaces the old one, so all three collections start
				// empty.
				toUserIdSet.clear();
				surevosList.clear();
				toUserInfoSet.clear();
				myPatientModelList = (List<PatientInfo>) data
						.getSerializableExtra("mypatient");
				patientModelList = (List<PatientInfo>) data
						.getSerializableExtra("dptpatient");
				if (myPatientModelList != null) {
					for (PatientInfo myPatientModel : myPatientModelList) {
						if (myPatientModel.isChecked()) {
							// HashSet keeps an id once even when the same patient is checked in
							// both lists.
							toUserIdSet.add(myPatientModel.getId());
							toUserInfoSet.add(myPatientModel.getId() + "#@#" + myPatientModel.getName()+"#@#" + myPatientModel.getPhone() + "#@#" + myPatientModel.getIcon());
						}
					}
				}
				if (patientModelList != null) {
					for (PatientInfo patientModel : patientModelList) {
						if (patientModel.isChecked()) {
							toUserIdSet.add(patientModel.getId());
							toUserInfoSet.add(patientModel.getId() + "#@#" + patientModel.getName()+"#@#" + patientModel.getPhone()+ "#@#" + patientModel.getIcon());
						}
					}
				}
				// For each selected id, the department list (when returned) is searched first. The
				// personal list is searched only when the id was not found there.
				if(!toUserIdSet.isEmpty()) {
					// 这里已经过滤出了选择的病人的id, 可以根据这些id进行请求.
					for (String patientId : toUserIdSet) {
						boolean isHaveFind = false;
						// An id can match more than one entry here, and each match adds its own
						// SureVo.
						for (PatientInfo patientInfo : patientModelList != null ? patientModelList : Collections.<PatientInfo>emptyList()) {
							if (patientId.equals(patientInfo.getId())) {
								surevosList.add(TranslateDBObjToVo.translatePatientToSureVo(patientInfo));
								isHaveFind = true;
							}
						}
						if (!isHaveFind) {
							// This list is non-null here, because any id not found in the
							// department list must have come from it.
							for (PatientInfo patientInfo : myPatientModelList) {
								if (patientId.equals(patientInfo.getId())) {
									surevosList.add(TranslateDBObjToVo.translatePatientToSureVo(patientInfo));
								}
							}
						}
					}
				}
				// Builds a preview of at most three names. For A,B,C,D the loop gives "A,B,C,",
				// the trailing comma is cut to "A,B,C", and the size above 3 adds " ..." to give
				// "A,B,C ...". The order follows HashSet iteration, not the order of selection.
				String patientNames = "";
				int s = 0;
				for (SureVo sureVo : surevosList) {
					if (s == 3) {
						break;
					}
					patientNames += sureVo.getName() + ",";
					s++;
				}
				// With no recipients the string stays empty, and the length check avoids calling
				// substring on it.
				if (patientNames.length() > 1) {
					patientNames = patientNames.substring(0, patientNames.length() - 1);
				}
				if (selectedPatientResult != null) {
					if (surevosList.size() > 3) {
						selectedPatientResult.setText(patientNames + " ...");
					} else {
						selectedPatientResult.setText(patientNames);
					}
					
				}
			}else if(requestCode == REQUEST_CHOOSE_NOTIFICATION_ITEM){
				mNotificationItems = (List<NotificationItem_subVo>)data.getSerializableExtra("data");
				reDrawNotificationArea();
			}else if (requestCode == REQUEST_IMAGE){
        // Works on a copy without the sentinel, so new paths land after the existing images and
        // the tile can be re-added at the end.
        List<String> newPaths = new ArrayList<String>();
        newPaths.addAll(mImageSelectedAdapter.getDataSource());
        newPaths.remove("add_image_path_sample");
				// A missing mode counts as multi-select. Camera mode returns one path, and album
				// mode returns a list.
				if (data.getIntExtra("mode", CynodexConst.VALUE_MODE_MULTI)==CynodexConst.VALUE_MODE_CAMERA){//拍照
					String url = data.getStringExtra("data");
          newPaths.add(url);
				}else{//相册
					List<String> selectedList = data.getStringArrayListExtra("data");
          newPaths.addAll(selectedList);
				}
        mImageSelectedAdapter.appendAddImageIfLessThanNine(newPaths);
        mImageSelectedAdapter.updateListViewData(newPaths);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void onPickedImages(int requestCode,Intent data) {
		// Replaces the whole image list with the picker's result and then re-adds the add tile
		// when fewer than six images are chosen.
		if (requestCode == CmnConstants.PICK_IMAGE_REQ_CODE) {
			if(data != null && data.getExtras() != null){
				mImageSelectedAdapter.getDataSource().clear();
				List<String> selectedList = ((ImagePicker)ImagePickerManager.getInstance().getCurrentSDK()).parsePickedImageList(data);
				appendAddImageIfLessThanNine(selectedList);
				mImageSelectedAdapter.updateListViewData(selectedList);
			}	
		}
	}
	/**
	 * 拍取照片完毕处理
	 * @param requestCode
	 */
	protected void onTakedPhoto(int requestCode) {
		// Request code 123 marks a camera capture from mTakePhotoPresenter.
		if (requestCode == 123) {
			String imgUri = mTakePhotoPresenter.updateImageToMediaLibrary();
			// The adapter's own list is changed in place, which is why notifyDataSetChanged
			// follows instead of updateListViewData.
			List<String> selectedList = mImageSelectedAdapter.getDataSource();
			selectedList.remove("add_image_path_sample");
			// The sentinel is removed first, so the size counts real images only; at six the photo
			// is refused with a toast.
			if (selectedList.size()<6) {
				selectedList.add(imgUri);
				appendAddImageIfLessThanNine(selectedList);
			}else {
				Toast.makeText(this, "image overflow", Toast.LENGTH_LONG).show();
			}
			mImageSelectedAdapter.notifyDataSetChanged(); 
		}
	}
	
	/**
	 * Despite the name, the limit is six. The sentinel is added only when the list holds fewer
	 * than six entries, so a full list shows no add tile.
	 */
	private void appendAddImageIfLessThanNine(List<String> selectedList){
		int length = selectedList.size();
    if (length<6) {
    	selectedList.add("add_image_path_sample");//最多选择6个
    }	
	}
	
  @Override
  protected void onResume() {
  	super.onResume();
  	// Resumes the image loader and re-attaches the photo presenter every time the screen returns
  	// to the foreground.
  	mImageLoader.resume();
		mTakePhotoPresenter.attach(this);
  }
  

  UploadListener listener = new UploadListener() {
    @Override
    public void onUploadCancelled(UploadTask task) {

    }

    @Override
    public void onUploadComplete(UploadTask task) {
    	// The task's tag is stored next to the uploaded URL so the list can be sorted after all
    	// uploads end.
    	ImgUploaded iu = new ImgUploaded(task.getTag(),task.getResult().url);
    	imageUploadPaths.add(iu);
    	imageHaveUploadCount++;
    	Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "已经上传图片个数：" +imageHaveUploadCount);
    	// handleRightNavClick removed the sentinel from the data source in place, so its size
    	// equals the number of uploads started. Completions can arrive in any order, so the list
    	// is sorted by ImgUploaded's natural ordering before sending.
    	if (imageHaveUploadCount == mImageSelectedAdapter.getDataSource().size()){
    		Collections.sort(imageUploadPaths);
    		submitMsg();
    	}
    }

    @Override
    public void onUploadFailed(UploadTask task, FailReason reason) {
    	// A failure does not raise the counter, so submitMsg is not reached for this attempt.
    	// Sending again resets the counter and the URL list.
    	mHandler.sendEmptyMessage(HIDDEN_PROCESS_IDALOG);
    	ToastUtils.toast(CreateNotifyPatientActivity.this, "发送失败...");
    }

    @Override
    public void onUploading(UploadTask task) {

    }
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_nav_ll:
			leftNavClick();
			break;
		case R.id.right_nav_ll:
			handleRightNavClick();
			break;
		case R.id.notice_receivers:
			// Passes the previous lists so the chooser can show earlier checks, with selection
			// type 2.
			Intent startActForIntent = new Intent(CreateNotifyPatientActivity.this,CpnChoosePatientsActivity.class);
			if (myPatientModelList != null) {
				startActForIntent.putExtra("mypatient", (Serializable)myPatientModelList);
			}
			if (patientModelList != null) {
				startActForIntent.putExtra("dptpatient", (Serializable)patientModelList);
			}
			startActForIntent.putExtra("CHOOSE_PATIENT_SELECTION_TYPE", 2);
			startActivityForResult(startActForIntent,REQUEST_CHOOSE_PATIENT);
			break;
		case R.id.obtain_ziliaoku:
			Intent notificatonsItems  = new Intent(CreateNotifyPatientActivity.this,NotifyPatient_NotificationsItemsActivity.class);
			// mNotificationItems may still be null on the first visit, and it is passed as is.
			notificatonsItems.putExtra("data", (Serializable)mNotificationItems);
			startActivityForResult(notificatonsItems, REQUEST_CHOOSE_NOTIFICATION_ITEM);
			break;
		}
	}
	
	@Override
	protected void handleRightNavClick(){
			// Checks run in this order: the title is present, the title is at most 15 characters,
			// the content is present, and at least one recipient is chosen. Only the first failing
			// check shows a toast.
			if (subobjectTitleEtv.getText().toString().equals("")) {
				ToastUtils.toast(CreateNotifyPatientActivity.this, "请输入标题.");
			} else if (subobjectTitleEtv.getText().toString().length() > 15) {
				ToastUtils.toast(CreateNotifyPatientActivity.this, "标题字数长度超过15个.");
			} else if (subobjectContentEtv.getText().toString().equals("")) {
				ToastUtils.toast(CreateNotifyPatientActivity.this, "请输入通知详情.");
			} else if (toUserIdSet.isEmpty()) {
				ToastUtils.toast(CreateNotifyPatientActivity.this, "请选择接收者.");
			} else {
				// 去掉地址为 "add_image_path_sample" 的图片
				List<String> selectedList = mImageSelectedAdapter.getDataSource();
				// Matches are collected first and removed afterwards, because removing while the
				// for-each loop runs would throw ConcurrentModificationException.
				List<String> delete = new ArrayList<String>();
				for (String imagePath : selectedList) {
					if(imagePath.equals("add_image_path_sample")) {
						delete.add(imagePath);
					}
				}
				selectedList.removeAll(delete);
				
				// The upload state is reset so that a retry after a failed upload starts from
				// zero.
				imageHaveUploadCount = 0;
				imageUploadPaths.clear();
				// Handler message 100 is sent before any upload starts. Message 101 is sent later,
				// when the server response arrives.
				mHandler.sendEmptyMessage(100);
				if (!selectedList.isEmpty()) {
					for (String imagePath : selectedList) {
						Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "上传图片路径： "+imagePath);
						// Each completion or failure comes back through the listener passed to
						// ImageHandlerHelper in initParams.
						ImageHandlerHelper.getInstance().uploadFile(imagePath,true);
					}
				} else {
					// With no images nothing needs uploading, so the notice is sent at once.
					submitMsg();
				}
			}		
	}
										
	private void submitMsg() {
		final SendMsgNotice mNotice = new SendMsgNotice();
		// The sender id falls back to an empty string when no userId is stored.
		final String userId = SharedPrefenceUtil.getString("userId", "");
		mNotice.setFrom(userId);
		mNotice.setTo(toUserIdSet);
		mNotice.setType(NoticeType.PATIENT);
		mNotice.setFlag(isNeedConfirm);
		mNotice.setDepartId(departId);
		NotifyPatientVo notifyPatientContent = new NotifyPatientVo();
		if (subobjectTitleEtv != null ) {
			notifyPatientContent.title = subobjectTitleEtv.getEditableText().toString();
		}
		if (subobjectContentEtv != null) {
			notifyPatientContent.content = subobjectContentEtv.getEditableText().toString();
		}
		List<String> images = new ArrayList<String>();
		for (ImgUploaded path : imageUploadPaths) {
			images.add(path.getUrl());
		}
		// Image URLs keep the sorted order of imageUploadPaths.
		notifyPatientContent.imageUrls = images;
		List<NotificationItem_subVo> checkedNotificationVo = new ArrayList<NotificationItem_subVo>();
		if (mNotificationItems != null) {
			for(NotificationItem_subVo subvo:mNotificationItems){
				// Uses the same filter as reDrawNotificationArea: only items that are checked and
				// not auto are sent.
				if (!subvo.auto && subvo.isChecked) {
					checkedNotificationVo.add(subvo);
				}
			}
		}
		notifyPatientContent.notificationItems = checkedNotificationVo;
		// The message body is the JSON form of the title, content, image URLs and chosen items.
		mNotice.setMessage(JSONUtil.toJson(notifyPatientContent));
		LogUtil.d(CreateNotifyPatientActivity.class.getSimpleName(), "通知患者数据结构:" + JSONUtil.toJson(mNotice));
		mNotice.setDepartId(departId);
		Call<NoticeResponseBaseVo> call =getWebService().sendNotice(mNotice);
		requestNetwork(call,false, new NetResponseListener<NoticeResponseBaseVo>() {

			@Override
			public void onResponse(NoticeResponseBaseVo baseVo) {

				// Message 101 is sent on every response, before the result is checked.
				mHandler.sendEmptyMessage(101);
				// A response message of "1" counts as success. Any other text is shown to the user
				// as it stands.
				if (baseVo.getResponseMsg().equals("1")) {
					XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(CreateNotifyPatientActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
					mNotice.setId(baseVo.getId());
					mNotice.setFrom(userId);
					mNotice.setType(NoticeType.PATIENT);
					// The local copy is built from the sent notice plus the server id, with the
					// sender filled from the userName, phone and icon fields.
					MsgNotice msgNotice = TranslateDBObjToVo.translateSendMsgNoticeToMsgNotice(mNotice);
					MsgUserVo from = new MsgUserVo();
					from.id = userId;
					from.name = userName;
					from.phone = phone;
					from.icon = icon;
					msgNotice.setFrom(from);
					NoticeSureVo noticeSureVo = new NoticeSureVo();
					// No patient has confirmed yet, so num starts at 0 against a total equal to
					// the number of matched patients.
					noticeSureVo.setTotal(surevosList.size());
					noticeSureVo.setNum(0);
					noticeSureVo.setSures(surevosList);
					msgNotice.setSure(noticeSureVo);

					List<MsgUserVo> toSetVos = new ArrayList<MsgUserVo>();
					Iterator<String> iterators = toUserInfoSet.iterator();
					while (iterators.hasNext()) {
						// Each entry holds id, name, phone and icon joined by "#@#", and getFromVo
						// turns it into a recipient.
						toSetVos.add(TranslateDBObjToVo.getFromVo(iterators.next()));
					}
					msgNotice.setTo(toSetVos);
					NoticesPo noticePo = TranslateDBObjToVo.translateMsgNoticeToNoticesPo(msgNotice);
					// The sender's own copy is stored as already read and carries the server id as
					// its sid.
					noticePo.setIsRead(true);
					noticePo.setSid(baseVo.getId());
					noticePo.setDepartId(departId);
					CommonUtil.setIsNewCreateItem(true);
					xkmCommonDao.create(noticePo);

					Toast.makeText(CreateNotifyPatientActivity.this, "已发送.", Toast.LENGTH_LONG).show();
					// The screen closes only after the local record is saved.
					finish();
				} else {
					Toast.makeText(CreateNotifyPatientActivity.this, baseVo.getResponseMsg(), Toast.LENGTH_LONG).show();
				}
				
			}
		});
	}
	
	/**
	 * 重新绘制通知患者中的资料库
	 */
	private void reDrawNotificationArea(){
		if (notificationItemContainers != null) {
			// Every row is removed and rebuilt, so this runs both after a chooser result and after
			// a single row is deleted.
			notificationItemContainers.removeAllViewsInLayout();
			notificationItemContainers.requestLayout();
		}
		for(final NotificationItem_subVo svo : mNotificationItems){
			if (!svo.auto) {
				if (svo.isChecked) {
					notificationItemContainers.addView(relayoutRelativeLayout(svo));
				}
			} 
		}
	}
	
	/**
	 * Builds one row: a 1dp divider with 10dp side margins, then a box holding a 15dp attachment
	 * icon, the item title to its right and a 20dp delete icon aligned to the right.
	 */
	private LinearLayout relayoutRelativeLayout(final NotificationItem_subVo svo){
		LinearLayout.LayoutParams notificationItemLllayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout notificationItemLl = new LinearLayout(this);
		notificationItemLl.setOrientation(LinearLayout.VERTICAL);
		notificationItemLl.setLayoutParams(notificationItemLllayoutparams);
		
		//add line
		LinearLayout.LayoutParams lineTvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 1));
		lineTvLayoutParams.setMargins(DisplayUtil.dip2px(this, 10), 0,DisplayUtil.dip2px(this, 10), 0);
		TextView linerTv = new TextView(this);
		linerTv.setBackgroundResource(R.color.line_color);
		linerTv.setLayoutParams(lineTvLayoutParams);
		notificationItemLl.addView(linerTv);
		
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setPadding(DisplayUtil.dip2px(this, 5),DisplayUtil.dip2px(this, 5),DisplayUtil.dip2px(this, 5),DisplayUtil.dip2px(this, 5));
		relativeLayout.setLayoutParams(relativeLayoutParams);
		notificationItemLl.addView(relativeLayout);
		
		RelativeLayout.LayoutParams iconFujianTvLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 15),DisplayUtil.dip2px(this, 15));
		iconFujianTvLayoutParams.setMargins(DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 5), 0, 0);
		TextView icon_fujian_tv = new TextView(this);
		icon_fujian_tv.setBackgroundResource(R.drawable.icon_fujian_green);
		// The icon needs an id here, because the title's RIGHT_OF rule refers to it.
		icon_fujian_tv.setId(R.id.icon_fujian_tv);
		icon_fujian_tv.setLayoutParams(iconFujianTvLayoutParams);
		relativeLayout.addView(icon_fujian_tv);
		
		RelativeLayout.LayoutParams notificationItemsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		notificationItemsLayoutParams.setMargins(DisplayUtil.dip2px(this, 5), 0, 0, 0);
		notificationItemsLayoutParams.addRule(RelativeLayout.RIGHT_OF,icon_fujian_tv.getId());
		TextView notificationItems = new TextView(this);
		notificationItems.setTextSize(15);
		notificationItems.setLayoutParams(notificationItemsLayoutParams);
		notificationItems.setText(svo.title);
		relativeLayout.addView(notificationItems);
		
		RelativeLayout.LayoutParams shanchuItemsLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 20), DisplayUtil.dip2px(this, 20));
		shanchuItemsLayoutParams.setMargins(0,DisplayUtil.dip2px(this, 3), DisplayUtil.dip2px(this, 30), 0);
		
		shanchuItemsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		TextView shanchuItems = new TextView(this);
		shanchuItems.setLayoutParams(shanchuItemsLayoutParams);
		shanchuItems.setBackgroundResource(R.drawable.icon_shanchuku);
		relativeLayout.addView(shanchuItems);
		
		shanchuItems.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag on the shared item also drops it from submitMsg and sends it
				// back unchecked the next time the chooser opens.
				svo.isChecked = false;
				reDrawNotificationArea();
			}
		});
		return notificationItemLl;
	}

	private void leftNavClick() {
		showCancelDialog();
	}

	private void showCancelDialog(){
		// The dialog is built once and reused, with this activity receiving the confirmation.
		if (cancelDialog == null){
			cancelDialog = new CancelDialog(CreateNotifyPatientActivity.this);
			cancelDialog.setOnCommitListener(this);
		}
		cancelDialog.show("cancel");
	}
	
	@Override
	public void onCommited(Object tag) {
		// exit is set before calling onBackPressed so the call finishes the screen instead of
		// reopening the dialog.
		exit = true;
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		if (exit){
			// The soft keyboard is hidden before the screen finishes.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			super.onBackPressed();
		}else{
			showCancelDialog();
		}
	}
}
