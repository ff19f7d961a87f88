/*
 * Uploads an image of the department's certification document and submits its URL to the server.
 * Tapping the image or the add button clears any pick and opens the photo chooser.
 * onActivityResult stores the returned file, previews it and enables commit. Commit starts an
 * UploadManager with this activity as its listener. onFinish then calls reCertificate; on success
 * it updates VALFAIL notices, broadcasts "xkm_action_certification_change" and closes.
 * requestMode, taken from the chooser's result, decides whether the picked file is deleted after
 * the upload finishes or fails.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.bumptech.glide.Glide;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.media.UploadManager;
import com.zensara.xkm.ui.db.dao.XkmDAOFactory;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.HospitalDepartmentVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.PublicResponseVo;

import java.io.File;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;

public class DeptCertificationActivity extends XkmBasicTemplateActivity implements
		View.OnClickListener, UploadManager.OnUploadListener {

	private static final String TAG = "DeptCertificationActivity";

	private ImageView ivIcon;
	private TextView tvCommit;
	private TextView tvAdd;

	private File tempFile; // 所提交的图片文件
	private int requestMode; // 选图返回的图片选取方式

	/**
	 * Matches the photo chooser's result in onActivityResult.
	 */
	private static final int IMAGE_REQUEST_CODE = 0x11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_certification);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		// Commit stays disabled until a picked image comes back, and is disabled again whenever a
		// new pick starts.
		tvCommit.setEnabled(false);

		tvCommit.setOnClickListener(this);
		tvAdd.setOnClickListener(this);
		ivIcon.setOnClickListener(this);

		String source = "如需帮助, 请点击此处联系客服";
		int len = source.length();
		SpannableString ss = new SpannableString(source);
		int color = getResources().getColor(R.color.app_text_color);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		// Colours only the last two characters, "客服", because the span runs from len - 2 to len.
		// The whole hint still handles the tap.
		ss.setSpan(colorSpan, len - 2, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView textView = (TextView) findViewById(R.id.tv_hint);
		textView.setText(ss);
		textView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or unrelated result changes nothing. Because starting a pick already cleared
		// tempFile, a cancelled pick leaves commit disabled.
		if (resultCode == RESULT_OK && requestCode == IMAGE_REQUEST_CODE) {
			LogUtil.i(TAG, data.toUri(0));
			String path = data.getStringExtra("data");
			tvAdd.setVisibility(View.VISIBLE);
			// Falls back to -1 when the chooser supplies no mode.
			requestMode = data.getIntExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, -1);
			Glide.with(this).load(new File(path)).placeholder(R.drawable.icon_camera_l)
					.error(R.drawable.place_holder_image).into(ivIcon);

			tempFile = new File(path);
			tvCommit.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_commit:
			// Commit does nothing without a picked file. The loading dialog opened here is
			// dismissed in the reCertificate response or in onFail.
			if (tempFile != null) {
				UploadManager uploadManager = new UploadManager();
				uploadManager.setUploadListener(this);
				uploadManager.uploadCertificate(tempFile, null);
				showLoadingDialog();
			}
			break;
		case R.id.tv_hint:
			String account = "小科秘";
			EServiceContact contact = new EServiceContact(account, 0);
			Intent imIntent = XKMApplication.getInstance().getIMKit()
					.getChattingActivityIntent(contact);
			// The chat intent is marked with "service" = true before it is started.
			imIntent.putExtra("service", true);
			startActivity(imIntent);
			break;
		case R.id.tv_add:
		case R.id.iv_icon:
			// Clearing first keeps a stale file from being submitted if the new pick is cancelled.
			tempFile = null;
			tvCommit.setEnabled(false);
			Intent intent = new Intent(this, ChoosePhotoActivity.class);
			intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE, CynodexConst.VALUE_MODE_SINGLE);
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
			break;
		}
	}

	/**
	 * Runs when the upload completes, with url as the uploaded file's address on the server.
	 */
	@Override
	public void onFinish(String url, File lastFile, String tag) {
		// 信息提交到服务端
		if (requestMode == CynodexConst.VALUE_MODE_CAMERA && lastFile.exists()) {
			lastFile.delete(); // 删除临时图片
		}
		// RegisterDeptActivity hands on its whole form as "data" (with the department id); the
		// other callers send the department id alone.
		HospitalDepartmentVo department = (HospitalDepartmentVo) getIntent().getSerializableExtra("data");
		if (department == null) department = new HospitalDepartmentVo();
		String departId = getIntent().getStringExtra("departId");
		// An explicit "departId" extra takes precedence over the id carried in the form. When no
		// form was passed, an empty one is sent with only the certification info set.
		if (departId == null) departId = department.getDepartid();
		department.setCertificationInfo(url);
		Call<PublicResponseVo> call = getWebService().reCertificate(departId, department);
		requestNetwork(call, true, new NetResponseListener<PublicResponseVo>() {
			@Override
			public void onResponse(PublicResponseVo body) {
				dimissLoadingDialog();
				if ("1".equals(body.getResponseMsg())) {
					// 更新认证失败消息的状态
					NoticesDao noticesDao = (NoticesDao) XkmDAOFactory.getInstance(
							DeptCertificationActivity.this).getFactory(CmnConstants.DaoType.NOTICE);
					// After a successful submit, notices of type VALFAIL are updated so the
					// earlier failure message no longer stands as before.
					noticesDao.updateItemsStateByType(NoticeType.VALFAIL.toString());

					ToastUtils.toast(DeptCertificationActivity.this, "提交认证资料成功...");
					// 广播认证状态变化
					boolean back = getIntent().getBooleanExtra("result", false);
					Intent intent = new Intent("xkm_action_certification_change");
					sendBroadcast(intent);
					if (back) {
						setResult(RESULT_OK);
						finish();
					} else {
						onBackPressed();
					}
				} else {
					// On rejection, the server's responseMsg is shown as the toast text.
					ToastUtils.toast(DeptCertificationActivity.this, body.getResponseMsg());
				}
			}
		});
	}

	@Override
	public void onProgress(long currentLength, long totalLength) {
	}

	@Override
	public void onCancel(File lastFile) {
	}

	@Override
	public void onFail(File lastFile) {
		// Mirrors onFinish: a camera-mode file is removed and the loading dialog is closed before
		// the failure toast is shown.
		if (requestMode == CynodexConst.VALUE_MODE_CAMERA && lastFile.exists()) {
			lastFile.delete(); // 删除临时图片
		}
		LogUtil.i(TAG, "onFail:" + lastFile.getAbsolutePath());
		dimissLoadingDialog();
		ToastUtils.toast(this, "提交认证资料失败...");
	}

}
