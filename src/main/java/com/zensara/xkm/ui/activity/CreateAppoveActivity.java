/*
 * Lets the user compose an approval request with a title, content text, up to six images and
 * receivers picked in another screen, then sends it and stores a local copy. onCreate builds the
 * views and then initParams, which creates the receiver collections and registers the upload
 * listener field with ImageHandlerHelper. The receivers row opens MembersChooseActivity, and its
 * result fills toUserIdSet and sureVoList; the "+" grid cell opens ChoosePhotoActivity, and its
 * result rebuilds the image list. The right nav validates the input, strips the placeholder and
 * uploads each image; the listener counts completions and, once all are done, calls submitMsg. The
 * left nav and the back key go through a cancel dialog, whose confirm sets exit so that back
 * really leaves.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;

public class CreateAppoveActivity extends XkmBasicTemplateActivity2 implements View.OnClickListener, NormalNoteDialog.OnCommitListener {

	/**
	 * Request code for the members picker; onActivityResult matches on it to read the receiver
	 * result.
	 */
	public static final int REQUEST_CHOOSE_DEPT_MEMEBERS = 0x01;

	private static final String TAG = CreateAppoveActivity.class.getSimpleName();
	/**
	 * Used both to hand the previous selection to the picker and to read the new one back from its
	 * result, so reopening the picker starts from the last choice.
	 */
	public static final String KEY_ORIGIN_GROUPS = "groups";
	public static final String KEY_ORIGIN_MEMBERS = "members";


	protected GridView mGridView;
	private EditText subobjectTitleEtv;
	private EditText subobjectContentEtv;

	private RelativeLayout receiverContainer;
	private TextView selectedDoctorsResult;

	/**
	 * Ids of the chosen receivers, rebuilt from scratch on every picker result;
	 * handleRightNavClick refuses to send while it is empty.
	 */
	private HashSet<String> toUserIdSet;

	/**
	 * Last group and member lists returned by the picker, null until the first pick; they are only
	 * passed back to the picker when non-null.
	 */
	private ArrayList<DoctorModel> orginDoctorModels;
	private ArrayList<GroupModel> orginGroupModels;

	// 图片显示的adapter
	private ImageSelectedAdapter mImageSelectedAdapter;

	// 上传成功的图片的集合
	private List<String> imageUploadPaths = new ArrayList<String>();
	/**
	 * Pairs of upload tag and returned URL, filled in completion order and sorted before the URLs
	 * are copied into imageUploadPaths.
	 */
	private List<ImgUploaded> uploadedResult = new ArrayList<ImgUploaded>();
	private TakePhotoPresenter mTakePhotoPresenter;

	protected UMImageLoader mImageLoader;
	/**
	 * Completed uploads for the current send; reset to 0 before each upload round so a retry does
	 * not count earlier completions.
	 */
	private int imageHaveUploadCount = 0;

	private int REQUEST_IMAGE = 10001;

    /**
     * Receivers as SureVo, kept in step with toUserIdSet; submitMsg uses it for the confirmation
     * summary and the "to" list of the stored copy.
     */
    private List<SureVo> sureVoList;

	private LinearLayout leftNavLl;
	private LinearLayout rightNavLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isUseDefaultTitleBar = false;
		setContentView(R.layout.activity_create_approve_notice);
		initViews();
		// Runs after initViews because it creates toUserIdSet and sureVoList, which the click and
		// result handlers need. The listener it passes is a field initialised at construction, so
		// it is already set here.
		initParams();
	}

	private void initViews() {
		mGridView = (GridView) findViewById(R.id.xkm_comm_prev_images_gv);
		initSelectedImageAdapter();
		subobjectTitleEtv = (EditText) findViewById(R.id.subobject_title_etv);
		subobjectContentEtv = (EditText) findViewById(R.id.subobject_content_etv);

		//设置多行自动换行EditView
		setEditTextViewAutoChangeLine(subobjectTitleEtv);
		setEditTextViewAutoChangeLine(subobjectContentEtv);

		receiverContainer = (RelativeLayout) findViewById(R.id.notice_receivers);
		receiverContainer.setOnClickListener(this);
		selectedDoctorsResult = (TextView) findViewById(R.id.selected_doctors_result);

		leftNavLl = (LinearLayout) findViewById(R.id.left_nav_ll);
		leftNavLl.setOnClickListener(this);
		rightNavLl = (LinearLayout) findViewById(R.id.right_nav_ll);
		rightNavLl.setOnClickListener(this);

	}


	public void initParams() {
		mTakePhotoPresenter = new TakePhotoPresenter();
		mImageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
		DefaultImagePicker imagePicker = new DefaultImagePicker();
		ImagePickerManager.getInstance().addAndUse(imagePicker);

		toUserIdSet = new HashSet<String>();
		sureVoList = new ArrayList<>();
		ImageHandlerHelper.getInstance().init(this, listener);
	}

	// 初始化图片显示的adapter
	private void initSelectedImageAdapter() {
		mImageSelectedAdapter = new ImageSelectedAdapter(this);
		// The placeholder string marks the "+" cell and is kept as the last entry while fewer than
		// six images are chosen.
		mImageSelectedAdapter.getDataSource().add("add_image_path_sample");
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setAdapter(mImageSelectedAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String clickImageUrl = mImageSelectedAdapter.getItem(position);
				boolean isAddImage = "add_image_path_sample".equals(clickImageUrl);
				if (isAddImage) {
					Intent intent = new Intent();
					intent.setClass(CreateAppoveActivity.this, ChoosePhotoActivity.class);
					// The placeholder is present whenever this branch runs, so size minus one is
					// the number of real images, e.g. 3 images plus "+" gives 4 - 1 = 3 already
					// chosen against a maximum of 6.
					int limit = mImageSelectedAdapter.getDataSource().size() - 1;
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
					intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
					startActivityForResult(intent, REQUEST_IMAGE);
				}
			}
		});
	}

	private void pickImages() {
		((ImagePicker) ImagePickerManager.getInstance().getCurrentSDK())
				.jumpToPickImagesPage(this,
						(ArrayList<String>) mImageSelectedAdapter.getDataSource());
	}

    /**
     * Only RESULT_OK results are handled, and only they reach super; a cancelled pick leaves
     * receivers and images as they were.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (subobjectTitleEtv != null) {
			hideInputMethod(subobjectContentEtv);
		}
		if (subobjectTitleEtv != null) {
			hideInputMethod(subobjectTitleEtv);
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CHOOSE_DEPT_MEMEBERS && resultCode == RESULT_OK) {
				//返回接收人结果
				toUserIdSet.clear();
				sureVoList.clear();
				ArrayList<DoctorModel> doctorModels = (ArrayList<DoctorModel>) data.getSerializableExtra("data");
				String chooseResult = data.getStringExtra("choose_result");
				orginGroupModels = (ArrayList<GroupModel>) data.getSerializableExtra(KEY_ORIGIN_GROUPS);
				orginDoctorModels = (ArrayList<DoctorModel>) data.getSerializableExtra(KEY_ORIGIN_MEMBERS);
				for (DoctorModel doctorModel : doctorModels) {
					toUserIdSet.add(doctorModel.getDoctorId());
					sureVoList.add(TranslateDBObjToVo.translateDoctorModelVoToSure(doctorModel));
				}
				// The label changes only for a non-blank result string; otherwise the previous
				// text stays.
				if (chooseResult != null && !chooseResult.trim().equals("")) {
					selectedDoctorsResult.setText(chooseResult);
				}

			} else if (requestCode == REQUEST_IMAGE) {
				// Rebuilt as the current real paths plus the new ones, e.g. 2 existing and 3
				// picked gives 5 paths, and since 5 < 6 the adapter then appends the "+" cell.
				List<String> newPaths = new ArrayList<String>();
				newPaths.addAll(mImageSelectedAdapter.getDataSource());
				newPaths.remove("add_image_path_sample");
				// The mode defaults to multi; camera mode returns one path string under "data",
				// while any other mode returns a string list under the same key.
				if (data.getIntExtra("mode", CynodexConst.VALUE_MODE_MULTI) == CynodexConst.VALUE_MODE_CAMERA) {
					String url = data.getStringExtra("data");
					newPaths.add(url);
				} else {
					List<String> selectedList = data.getStringArrayListExtra("data");
					newPaths.addAll(selectedList);
				}
				mImageSelectedAdapter.appendAddImageIfLessThanNine(newPaths);
				mImageSelectedAdapter.updateListViewData(newPaths);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
    }

    /**
     * Replaces the whole grid with the list parsed by the picker SDK and re-adds "+" if there is
     * room; only requests with the pick code and non-empty extras are handled.
     */
    private void onPickedImages(int requestCode, Intent data) {
		if (requestCode == CmnConstants.PICK_IMAGE_REQ_CODE && data != null && data.getExtras() != null) {
			mImageSelectedAdapter.getDataSource().clear();
			List<String> selectedList = ((ImagePicker) ImagePickerManager.getInstance().getCurrentSDK()).parsePickedImageList(data);
			appendAddImageIfLessThanNine(selectedList);
			mImageSelectedAdapter.updateListViewData(selectedList);
		}
	}

	/**
	 * Request code 123 adds one photo from the presenter: with 5 images it becomes the sixth and
	 * no "+" is re-added; with 6 already, the photo is dropped with a toast.
	 */
	protected void onTakedPhoto(int requestCode) {
		if (requestCode == 123) {

			String imgUri = mTakePhotoPresenter.updateImageToMediaLibrary();
			List<String> selectedList = mImageSelectedAdapter.getDataSource();
			selectedList.remove("add_image_path_sample");
			if (selectedList.size() < 6) {
				selectedList.add(imgUri);
				appendAddImageIfLessThanNine(selectedList);
			} else {
				Toast.makeText(this, "image overflow", Toast.LENGTH_LONG).show();
			}
			// The data source is edited in place, so the adapter only needs a refresh.
			mImageSelectedAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 如果图片数据集小于6个则末尾另添 +号 图片
	 */
	private void appendAddImageIfLessThanNine(List<String> selectedList) {
		// At six entries the "+" cell is not added, which is what stops the grid from offering
		// more picks.
		if (selectedList.size() < 6) {
			selectedList.add("add_image_path_sample");
		}
	}

	protected void onResume() {
		super.onResume();
		mImageLoader.resume();
		// The presenter is attached on every resume.
		mTakePhotoPresenter.attach(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_nav_ll:
				leftNavClick();
				break;

			case R.id.right_nav_ll:
				handleRightNavClick();
				break;

			case R.id.notice_receivers:
                Intent startActForReceiver = new Intent(this, MembersChooseActivity.class);
                if (orginGroupModels != null) {
                    startActForReceiver.putExtra(KEY_ORIGIN_GROUPS, orginGroupModels);
                }
                if (orginDoctorModels != null) {
                    startActForReceiver.putExtra(KEY_ORIGIN_MEMBERS, orginDoctorModels);
                }
                startActForReceiver.putExtra("showSelf", false);
                startActForReceiver.putExtra("single", true);
                startActivityForResult(startActForReceiver, REQUEST_CHOOSE_DEPT_MEMEBERS);
				break;
		}
	}

	@Override
	protected void handleRightNavClick() {
        // Checks run in order title, content, receivers; the first missing one shows a toast and
        // nothing is uploaded or sent.
        if (subobjectTitleEtv.getText().toString().equals("")) {
            ToastUtils.toast(this, "请输入申请类别.");
        } else if (subobjectContentEtv.getText().toString().equals("")) {
            ToastUtils.toast(this, "请输入申请内容.");
        } else if (toUserIdSet.isEmpty()) {
            ToastUtils.toast(this, "请选择接收人.");
        } else {
            List<String> selectedList = mImageSelectedAdapter.getDataSource();
            // Placeholders are collected first and removed afterwards, since removing while
            // iterating would throw. This edits the adapter's own list, and the upload listener
            // compares its count with the size left here.
            List<String> delete = new ArrayList<String>();
            for (String imagePath : selectedList) {
                if (imagePath.equals("add_image_path_sample")) {
                    delete.add(imagePath);
                }
            }
            selectedList.removeAll(delete);

            // 开始上传图片,先把数量和已经上传的置零
            imageHaveUploadCount = 0;
            imageUploadPaths.clear();
            uploadedResult.clear();
            mHandler.sendEmptyMessage(100);
            if (selectedList.size() > 0) {
                for (String imagePath : selectedList) {
                    Log.d(CreateAppoveActivity.class.getSimpleName(), "上传图片路径： " + imagePath);
                    // Each path is uploaded separately, and results arrive through the listener in
                    // whatever order they complete.
                    ImageHandlerHelper.getInstance().uploadFile(imagePath, true);
                }
            } else {
                // With no images the notice is sent at once with an empty image URL list.
                submitMsg();
            }
        }
    }


	/**
	 * Sends the notice with the current user id from preferences, the receiver ids, and the title,
	 * content and image URLs serialised as JSON. A response message of "1" is treated as success:
	 * a local notice built from the response id is stored as read and the screen closes. Any other
	 * message is shown as a toast and the screen stays open.
	 */
	private void submitMsg() {
		final SendMsgNotice mNotice = new SendMsgNotice();
		final String userId = SharedPrefenceUtil.getString("userId", "");
		mNotice.setFrom(userId);
		mNotice.setTo(toUserIdSet);
		mNotice.setFlag(true);

		DepartMentNoticesVo departVo = new DepartMentNoticesVo();
		if (subobjectTitleEtv != null) {
			departVo.title = subobjectTitleEtv.getEditableText().toString();
		}
		if (subobjectContentEtv != null) {
			departVo.content = subobjectContentEtv.getEditableText().toString();
		}
		departVo.imageUrls = imageUploadPaths;
		mNotice.setMessage(JSONUtil.toJson(departVo));

        mNotice.setType(NoticeType.APPROVE);
        mNotice.setDepartId(departId);

        mNotice.setFlag(true);
        Call<NoticeResponseBaseVo> call = getWebService().sendNotice(mNotice);
		requestNetwork(call, false, new NetResponseListener<NoticeResponseBaseVo>() {
			@Override
			public void onResponse(NoticeResponseBaseVo noticeResultResponse) {
				String responseMsg = noticeResultResponse.getResponseMsg();
				if (responseMsg.equals("1")) {
					mNotice.setType(NoticeType.APPROVE);
					mNotice.setId(noticeResultResponse.getId());

					MsgNotice msgNotice = TranslateDBObjToVo.translateSendMsgNoticeToMsgNotice(mNotice);

					MsgUserVo from = new MsgUserVo();
					from.id=userId;
					// userName, phone, icon and departId are inherited fields; they fill the
					// sender shown in the local copy.
					from.name=userName;
					from.phone=phone;
					from.icon=icon;
					msgNotice.setFrom(from);
                    NoticeSureVo noticeSureVo = new NoticeSureVo();
                    // The total equals the number of receivers, and the count starts at 0.
                    noticeSureVo.setTotal(sureVoList.size());
                    noticeSureVo.setNum(0);
                    noticeSureVo.setSures(sureVoList);
                    msgNotice.setSure(noticeSureVo);

					List<MsgUserVo> tos = new ArrayList<MsgUserVo>();
					for (SureVo sureVo : sureVoList) {
						tos.add(TranslateDBObjToVo.fromSureVoToMsgUserVo(sureVo));
					}

					msgNotice.setTo(tos);

					XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(CreateAppoveActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
					NoticesPo noticePo = TranslateDBObjToVo.translateMsgNoticeToNoticesPo(msgNotice);
					noticePo.setIsRead(true);
					// The server id is stored as sid so the local row refers to the sent notice.
					noticePo.setSid(noticeResultResponse.getId());
					noticePo.setDepartId(departId);

					CommonUtil.setIsNewCreateItem(true);
					xkmCommonDao.create(noticePo);

					Toast.makeText(CreateAppoveActivity.this, "已发布.", Toast.LENGTH_LONG).show();
					CreateAppoveActivity.this.finish();
				} else {
					Toast.makeText(CreateAppoveActivity.this, noticeResultResponse.getResponseMsg(), Toast.LENGTH_LONG).show();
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

	/**
	 * Created on first use and reused for later cancel prompts.
	 */
	private CancelDialog cancelDialog;

	private void leftNavClick() {
		showCancelDialog();
	}

	private void showCancelDialog() {
		if (cancelDialog == null) {
			cancelDialog = new CancelDialog(this);
			cancelDialog.setOnCommitListener(this);
		}
		cancelDialog.show("cancel");
	}

	/**
	 * Stays false until the cancel dialog is confirmed; while false, back only shows the dialog.
	 */
	private boolean exit;

	@Override
	public void onCommited(Object tag) {
		// Setting exit first makes the following onBackPressed take the leaving branch instead of
		// reopening the dialog.
		exit = true;
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (exit) {
			// 隐藏软键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			super.onBackPressed();
		} else {
			showCancelDialog();
		}
	}

	/**
	 * One instance serves every upload of this screen, so its callbacks share the counters and
	 * lists above.
	 */
	UploadListener listener = new UploadListener() {
		@Override
		public void onUploading(UploadTask uploadTask) {
			LogUtil.e(CreateAppoveActivity.class.getSimpleName(),
					"onUploading :" + uploadTask.getTag());
		}

		@Override
		public void onUploadComplete(UploadTask uploadTask) {

			// The tag is kept with the URL so the results can be put back in order once all
			// uploads finish.
			uploadedResult.add(new ImgUploaded(uploadTask.getTag(), uploadTask.getResult().url));
			imageHaveUploadCount++;
			Log.d(CreateAppoveActivity.class.getSimpleName(), "已经上传图片个数：" + imageHaveUploadCount);
			// Compared with the adapter size after the placeholder was removed. Failed or
			// cancelled uploads are never counted, so the notice is sent only when every image has
			// completed.
			if (imageHaveUploadCount == mImageSelectedAdapter.getDataSource().size()) {
				// Sorting makes the URL order follow ImgUploaded's ordering rather than completion
				// order.
				Collections.sort(uploadedResult);
				for (ImgUploaded uploaded : uploadedResult) {
					imageUploadPaths.add(uploaded.getUrl());
				}
				submitMsg();
			}
		}

		@Override
		public void onUploadCancelled(UploadTask uploadTask) {
			LogUtil.e(CreateAppoveActivity.class.getSimpleName(),
					"onUploadCancelled---->" + uploadTask.getTag());
		}

		@Override
		public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {

			LogUtil.e(CreateAppoveActivity.class.getSimpleName(),
					"onUploadFailed :" + failReason.getCode());
			// The progress dialog is hidden and a toast shown; the count is not advanced, so this
			// round does not submit, and pressing send again resets the counters.
			mHandler.sendEmptyMessage(HIDDEN_PROCESS_IDALOG);
			ToastUtils.toast(CreateAppoveActivity.this, "发布失败...");
		}
	};
}
