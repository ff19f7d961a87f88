/*
 * Lets the user write a department notice with a title, body text, up to nine images and a set of
 * recipient doctors, then sends it to the server and stores a copy locally. Images are held in the
 * grid adapter's data source, and the sentinel path "add_image_path_sample" marks the add tile.
 * The member chooser and photo picker return through onActivityResult, which updates the recipient
 * set and the image list. Submitting removes the sentinel, uploads each image through
 * ImageHandlerHelper, and the upload listener calls submitMsg once every upload has completed;
 * with no images, submitMsg is called directly. Back presses stay behind the cancel dialog until
 * it is committed.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.ImgUploaded;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.presenter.TakePhotoPresenter;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.ImageHandlerHelper;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DepartMentNoticesVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticeSureVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.SendMsgNotice;
import com.zensara.xkm.vo.SureVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;

/**
 * 创建科室公告
 */
public class CreateDeptNoticeActivity extends XkmBasicTemplateActivity2 implements View.OnClickListener, NormalNoteDialog.OnCommitListener{
	
	protected UMImageLoader mImageLoader;
	
	protected GridView  mGridView;
	
	/**
	 * One SureVo per doctor model returned by the member chooser; its size becomes the notice's
	 * sure total.
	 */
	private List<SureVo> sureVoList;
	private TakePhotoPresenter mTakePhotoPresenter;
	private ImageSelectedAdapter mImageSelectedAdapter;
	
	private RelativeLayout receiverContainer; //接受者
	
	private EditText subobjectTitleEtv, subobjectContentEtv;
	
	/**
	 * Rebuilt from scratch on every chooser result; being a set, a doctor id that appears twice is
	 * sent only once.
	 */
	private HashSet<String> toUserIdSet;  // 接收人
	
	private TextView selectedDoctorsResult;//已选择的医生，在'新公告'中显示
	
	/**
	 * Server URLs of the uploaded images, filled in sorted order just before submitMsg and sent as
	 * the notice's imageUrls.
	 */
	private List<String> imageUploadPaths = new ArrayList<String>();
	/**
	 * Number of completed uploads for the current submit, reset to 0 each time submit starts.
	 */
	private int imageHaveUploadCount = 0;
	
	private LinearLayout leftNavLl, rightNavLl;
	
	private int REQUEST_IMAGE = 10001; // 图片的请求码
	
	public static final String KEY_ORIGIN_GROUPS = "groups";
	public static final String KEY_ORIGIN_MEMBERS = "members";
	
	private ArrayList<GroupModel> orginGroupModels; // 之前已经选择的接受人，可能是多个组
	
	private ArrayList<DoctorModel> orginDoctorModels; // 之前已经选择的接受人(用以重新选择时的初始化)
	public static final int REQUEST_CHOOSE_DEPT_MEMEBERS = 1;
	private static final String TAG = CreateDeptNoticeActivity.class.getSimpleName();
	/**
	 * Upload results paired with their task tag, so they can be sorted before their URLs are
	 * copied into imageUploadPaths.
	 */
	private List<ImgUploaded> uploadedResult = new ArrayList<ImgUploaded>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = false;
		setContentView(R.layout.activity_create_deptment_notice);
		initViews();
		initParams();
	}

	private void initViews(){
		mGridView =  (GridView) findViewById(R.id.xkm_comm_prev_images_gv);
			
		initSelectedImageAdapter();
		
		subobjectTitleEtv = (EditText) findViewById(R.id.subobject_title_etv);
		subobjectContentEtv = (EditText) findViewById(R.id.subobject_content_etv);
		
		setEditTextViewAutoChangeLine(subobjectTitleEtv);
		setEditTextViewAutoChangeLine(subobjectContentEtv);
		
		receiverContainer = (RelativeLayout) findViewById(R.id.notice_receivers);
		
		receiverContainer.setOnClickListener(this);
		
		leftNavLl = (LinearLayout) findViewById(R.id.left_nav_ll);
		rightNavLl = (LinearLayout) findViewById(R.id.right_nav_ll);
		
		leftNavLl.setOnClickListener(this);
		rightNavLl.setOnClickListener(this);
		
		selectedDoctorsResult = (TextView) findViewById(R.id.selected_doctors_result);
	}
	
	public void initParams() {
		mTakePhotoPresenter = new TakePhotoPresenter();
		
		mImageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
		
		ImagePickerManager.getInstance().addAndUse(new DefaultImagePicker());
		
		toUserIdSet = new HashSet<String>();
		sureVoList = new ArrayList<SureVo>();
		// Routes upload callbacks for this screen to the listener field, which is already assigned
		// by its field initializer at this point.
		ImageHandlerHelper.getInstance().init(this, listener);
	}
	/**
	 * 初始化图片选择按钮
	 */
	private void initSelectedImageAdapter(){
		
		// The data source starts with only the sentinel "add_image_path_sample", which is the add
		// tile; every path list is stripped of it before upload so the sentinel never reaches the
		// server.
		mImageSelectedAdapter = new ImageSelectedAdapter(this);
		
		//添加默认显示的图片（add）
		mImageSelectedAdapter.getDataSource().add("add_image_path_sample");
		
		// A transparent selector, so tapping a grid cell shows no highlight.
		mGridView.setSelector(new ColorDrawable(0));
		
		mGridView.setAdapter(mImageSelectedAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String clickImageUrl = mImageSelectedAdapter.getItem(position);
				
				boolean isAddImage = "add_image_path_sample".equals(clickImageUrl);
				if (isAddImage) {
					Intent intent = new Intent();
					intent.setClass(CreateDeptNoticeActivity.this, ChoosePhotoActivity.class);
					
					// The data source holds the chosen images plus the add tile, so 3 images and
					// the tile give a limit of 3 already chosen, with a maximum of 6.
					int limit = mImageSelectedAdapter.getDataSource().size() - 1;
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
					startActivityForResult(intent, REQUEST_IMAGE);
				}
			}
		});
	}
		
	/**
	 * 选取图片
	 */
	private void pickImages(){
		((ImagePicker)ImagePickerManager.getInstance().getCurrentSDK())
				.jumpToPickImagesPage(this, (ArrayList<String>)mImageSelectedAdapter.getDataSource());
	}
		
	
	
	/**
	 * Hides the keyboard for both fields, then handles only RESULT_OK results; super is called
	 * only in that case.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (subobjectTitleEtv != null) {
			hideInputMethod(subobjectContentEtv);
		}
		if (subobjectTitleEtv != null) {
			hideInputMethod(subobjectTitleEtv);
		}
		
		if(resultCode ==  Activity.RESULT_OK){
			
			if (requestCode == REQUEST_CHOOSE_DEPT_MEMEBERS && resultCode == Activity.RESULT_OK) {
				// A chooser result replaces the previous recipients instead of adding to them.
				toUserIdSet.clear();
				sureVoList.clear();
				ArrayList<DoctorModel> doctorModels = (ArrayList<DoctorModel>) data.getSerializableExtra("data");
				for(DoctorModel doctorModel : doctorModels){
					toUserIdSet.add(doctorModel.getDoctorId());
					sureVoList.add(TranslateDBObjToVo.translateDoctorModelVoToSure(doctorModel));
				}
				
				// The chooser's original group and member selections are kept so the next tap on
				// the receivers row reopens the chooser with the same choices.
				orginGroupModels = (ArrayList<GroupModel>) data.getSerializableExtra(KEY_ORIGIN_GROUPS);
				orginDoctorModels = (ArrayList<DoctorModel>) data.getSerializableExtra(KEY_ORIGIN_MEMBERS);
				String chooseResult = data.getStringExtra("choose_result");
				if (selectedDoctorsResult != null) {
					selectedDoctorsResult.setText(chooseResult);
				}
			}else if (requestCode == REQUEST_IMAGE) {
				// Builds the new list from the current images without the add tile, then appends
				// either the single camera path or the album selection before handing it back to
				// the adapter.
				List<String> newPaths = new ArrayList<String>();
				newPaths.addAll(mImageSelectedAdapter.getDataSource());
				newPaths.remove("add_image_path_sample"); // 移除本地路径的‘add_image_path_sample’ 不走服务器
				
				// The picker reports its mode; when no mode is given it is treated as
				// multi-select, so "data" is read as a string list.
				if(data.getIntExtra("mode", CynodexConst.VALUE_MODE_MULTI)==CynodexConst.VALUE_MODE_CAMERA){
					String url = data.getStringExtra("data");  // 拍照返回的图片地址
					newPaths.add(url);
				}else {
					List<String> selectedList = data.getStringArrayListExtra("data");// 相册选取返回的图片集合
					newPaths.addAll(selectedList);
				}
				// 更新列表控件中的数据源
				mImageSelectedAdapter.appendAddImageIfLessThanNine(newPaths);
				mImageSelectedAdapter.updateListViewData(newPaths);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
		
	private void onPickedImages(int requestCode, Intent data){
		if(requestCode == CmnConstants.PICK_IMAGE_REQ_CODE
				&&
				data != null && data.getExtras() != null){
			
			// 每次添加，先清除原有的数据
			mImageSelectedAdapter.getDataSource().clear();
			
			List<String> selectedList =
					((ImagePicker)ImagePickerManager.getInstance().getCurrentSDK())
						.parsePickedImageList(data);
			
			// 更新列表控件中的数据源
			mImageSelectedAdapter.appendAddImageIfLessThanNine(selectedList);
			mImageSelectedAdapter.updateListViewData(selectedList);
		}
	}
	
	/**
	 * 拍照成功后触发，
	 */
	protected void onTakedPhoto(int requestCode){
		// Runs only for request code 123 and edits the adapter's own list in place: the add tile
		// is removed first, then the new photo is added when fewer than 9 images are present.
		if(requestCode == 123){
			
			String imgUri = mTakePhotoPresenter.updateImageToMediaLibrary();
			File imgFile = new File(imgUri);
			LogUtil.e(CreateDeptNoticeActivity.class.getSimpleName(),
					"----------->"+imgFile.length());
			
			List<String> selectedList = mImageSelectedAdapter.getDataSource();
			selectedList.remove("add_image_path_sample"); // 移除add_image_path_sample, 以免上传本地图片路径到服务器
			
			// With 8 images the photo becomes the 9th; with 9 the photo is dropped and a toast is
			// shown, and the list stays without the add tile.
			if(selectedList.size() < 9){
				selectedList.add(imgUri);
				// 更新列表控件中的数据源
				mImageSelectedAdapter.appendAddImageIfLessThanNine(selectedList);
			}else{
				Toast.makeText(this, "图片已经超过9张.", Toast.LENGTH_LONG).show();
			}
			
			// 刷新列表控件
			mImageSelectedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageLoader.resume();
		mTakePhotoPresenter.attach(this); // 和VU进行绑定
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_nav_ll:
			leftNavClick();
			break;
		case R.id.right_nav_ll:
			handleRightNavClick();
			break;
		case R.id.notice_receivers:
			// 接收人
			Intent startActForIntent = new Intent(this, MembersChooseActivity.class);
			// Prior selections are passed only when they exist, that is after at least one chooser
			// result.
			if (orginGroupModels != null) {
				startActForIntent.putExtra(KEY_ORIGIN_GROUPS, orginGroupModels);
			}
			if (orginDoctorModels != null) {
				startActForIntent.putExtra(KEY_ORIGIN_MEMBERS, orginDoctorModels);
			}
			startActForIntent.putExtra("showSelf", false); // 接收人中不应该包含自己
			startActivityForResult(startActForIntent, REQUEST_CHOOSE_DEPT_MEMEBERS);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks title, content and recipients in that order and stops at the first empty one; only an
	 * exactly empty string fails, so whitespace passes.
	 */
	@Override
	protected void handleRightNavClick() {
		// 提交，校验
		if (subobjectTitleEtv.getText().toString().equals("")) {
			ToastUtils.toast(CreateDeptNoticeActivity.this, "请输入标题.");
			return;
		}
		if (subobjectContentEtv.getText().toString().equals("")) {
			ToastUtils.toast(CreateDeptNoticeActivity.this, "请输入内容.");
			return;
		}
		if (toUserIdSet.isEmpty()) {
			ToastUtils.toast(CreateDeptNoticeActivity.this, "请选择接收人.");
			return ;
		} else {
			//首先移除加号图片
			List<String> selectedList = mImageSelectedAdapter.getDataSource();
			List<String> removeImgedPathList = new ArrayList<String>();
			// Removes the sentinel in place from the adapter's list, so afterwards the list size
			// equals the number of real images, which the upload listener compares against.
			for (String imagePath : selectedList) {
				if (imagePath.equals("add_image_path_sample")) 
					removeImgedPathList.add(imagePath);
			}
			selectedList.removeAll(removeImgedPathList);
			
			// Clears the counters and results of any earlier attempt so a retry after a failed
			// upload starts from zero.
			imageHaveUploadCount = 0;
			imageUploadPaths.clear();
			uploadedResult.clear();
			mHandler.sendEmptyMessage(100);
			
			
			// Each path is uploaded separately; submitMsg then runs from the listener after the
			// last completion, or right away when there are no images.
			if(selectedList.size()>0){
				for (String imagePath : selectedList) {
					Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "上传图片路径： " + imagePath);
					ImageHandlerHelper.getInstance().uploadFile(imagePath, true);
				}
			}else{
				submitMsg();
			}
		}
	}
	
	
	/**
	 * The message body is the JSON of a DepartMentNoticesVo carrying the title, content and
	 * uploaded image URLs, sent from the stored userId to the recipient set.
	 */
	private void submitMsg() {
		// 发送数据
		final SendMsgNotice mNotice = new SendMsgNotice();
		
		final String userId = SharedPrefenceUtil.getString("userId", "");
		mNotice.setFrom(userId);
		mNotice.setTo(toUserIdSet);
		//创建科室信息的json
		DepartMentNoticesVo departVo = new DepartMentNoticesVo();
		if (subobjectTitleEtv != null) {
			departVo.title = subobjectTitleEtv.getEditableText().toString();
		}
		if (subobjectContentEtv != null) {
			departVo.content = subobjectContentEtv.getEditableText().toString();
		}
		// An empty list when the notice has no images, because imageUploadPaths is cleared at the
		// start of each submit.
		departVo.imageUrls = imageUploadPaths;
		mNotice.setMessage(JSONUtil.toJson(departVo));
		mNotice.setType(NoticeType.DEPARTMENT);
		mNotice.setDepartId(departId);
		mNotice.setFlag(true);
		

		Call<NoticeResponseBaseVo> call = getWebService().sendNotice(mNotice);
		requestNetwork(call, false, new NetResponseListener<NoticeResponseBaseVo>() {
			@Override
			public void onResponse(final NoticeResponseBaseVo baseVo) {
				// A response message of "1" means published; the notice is converted to a local
				// record with the server id and the screen finishes.
				if (baseVo.getResponseMsg().equals("1")) {
					// 发布成功，保存到本地数据库
					mNotice.setType(NoticeType.DEPARTMENT);
					mNotice.setId(baseVo.getId());
					final MsgNotice msgNotice = TranslateDBObjToVo.translateSendMsgNoticeToMsgNotice(mNotice);
					final MsgUserVo from = new MsgUserVo();
					from.id = userId; from.name = userName; from.phone = phone; from.icon = icon;
					msgNotice.setFrom(from);
					final NoticeSureVo noticeSureVo = new NoticeSureVo();
					// Every recipient starts as not yet confirmed: total is the number of chosen
					// doctor models and the count is 0.
					noticeSureVo.setTotal(sureVoList.size());
					noticeSureVo.setNum(0);
					noticeSureVo.setSures(sureVoList);
					msgNotice.setSure(noticeSureVo);
					XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(CreateDeptNoticeActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
					NoticesPo noticePo = TranslateDBObjToVo.translateMsgNoticeToNoticesPo(msgNotice);
					noticePo.setIsRead(true); // 此人发布的公告，自动设置为已读
					// The server id is stored as sid so the local record matches the server's
					// notice.
					noticePo.setSid(baseVo.getId());
					noticePo.setDepartId(departId);
					CommonUtil.setIsNewCreateItem(true);
					xkmCommonDao.create(noticePo);
					Toast.makeText(CreateDeptNoticeActivity.this, "已发布.", Toast.LENGTH_LONG).show();
					finish(); // 当前界面结束
				}else {
					// Any other response message is shown to the user as is, and the screen stays
					// open with its inputs.
					Toast.makeText(CreateDeptNoticeActivity.this, baseVo.getResponseMsg(), Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		hideInputMethod(subobjectTitleEtv);
		hideInputMethod(subobjectContentEtv);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void leftNavClick() {
		showCancelDialog();
	}
	

	private CancelDialog cancelDialog;
	private boolean exit;
	
	/**
	 * The dialog is created once and reused, with this activity as its commit listener.
	 */
	private void showCancelDialog() {
		if (cancelDialog == null) {
			cancelDialog = new CancelDialog(this);
			cancelDialog.setOnCommitListener(this);
		}
		cancelDialog.show("cancel");
	}

	

	
	/**
	 * Upload callbacks for the images sent by handleRightNavClick.
	 */
	private UploadListener listener = new UploadListener() {
		@Override
		public void onUploadCancelled(UploadTask task) {
			LogUtil.e(CreateDeptNoticeActivity.class.getSimpleName(),
					"onUploadCancelled...");
		}
		@Override
		public void onUploadComplete(UploadTask task) {
			uploadedResult.add(new ImgUploaded(task.getTag(), task.getResult().url));
			// The notice is sent only when the completed count equals the adapter's list size; one
			// failed upload keeps the count below it, so nothing is sent for that attempt.
			imageHaveUploadCount ++;
			Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "已经上传图片个数："+imageHaveUploadCount);
			
			// 若是被上传的图片数量等于当前选择的图片数量，则认为本次选择的所有图片都已经被上传
			if(imageHaveUploadCount == mImageSelectedAdapter.getDataSource().size()){
				
				// Uploads finish in any order, so the results are sorted with ImgUploaded's own
				// ordering before their URLs are copied in that order.
				Collections.sort(uploadedResult);
				for(ImgUploaded uploaded : uploadedResult){
					imageUploadPaths.add(uploaded.getUrl());
				}
				
				submitMsg();
			}
		}
		@Override
		public void onUploadFailed(UploadTask task, FailReason reason) {
			LogUtil.e(CreateDeptNoticeActivity.class.getSimpleName(),
					"onUploadFailed :"+reason.getCode());
			// Sends HIDDEN_PROCESS_IDALOG to the handler and tells the user publishing failed.
			mHandler.sendEmptyMessage(HIDDEN_PROCESS_IDALOG);
			ToastUtils.toast(CreateDeptNoticeActivity.this, "发布失败...");
		}
		@Override
		public void onUploading(UploadTask task) {
			LogUtil.e(CreateDeptNoticeActivity.class.getSimpleName(),
					"onUploading....");
		}
	};
	
	/**
	 * Setting exit before calling onBackPressed lets the second pass go to the normal back
	 * handling instead of showing the dialog again.
	 */
	@Override
	public void onCommited(Object tag) {
		exit = true;
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Until the cancel dialog has been committed, back only shows the dialog.
		if (exit) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			super.onBackPressed();
		} else {
			showCancelDialog();
		}
	}
}
