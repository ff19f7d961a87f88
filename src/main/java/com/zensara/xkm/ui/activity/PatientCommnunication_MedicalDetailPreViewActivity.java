/*
 * Shows a read-only preview of a patient-communication notice before it is sent. initData reads a
 * SendMsgNotice and a receiver list from the launching intent and parses the notice's JSON message
 * into PatientCommunicationNoticeContent. initView then fills a list header with the doctor,
 * receivers, title, content, images and the optional medical note, and lists the note's items in
 * an ExpandableListView with every group expanded. The right nav button only returns a "submit"
 * result to the caller and finishes. Long-pressing a group title can delete that item through the
 * web service and from the local ActiveAndroid table.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.umeng.comm.core.sdkmanager.ImageLoaderManager;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.FeedImageAdapter;
import com.zensara.xkm.adapter.PatientCommunication_MedicalDetailAdapter;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.ui.fragment.ContextMenuDelete;
import cynodex.com.tools.image.widget.CircleImageView;
import com.zensara.xkm.ui.widget.WrapperGridView;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.DateUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.ImageItem;
import com.zensara.xkm.vo.MedicalNoteVo;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.PatientCommunicationNoticeContent;
import com.zensara.xkm.vo.SendMsgNotice;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Call;

/**
 * Implements the adapter's expand-click callbacks, so the adapter reports content clicks to
 * onContentClick and title long presses to onTitleLongClick.
 */
public class PatientCommnunication_MedicalDetailPreViewActivity extends XkmBasicTemplateActivity2 implements
		PatientCommunication_MedicalDetailAdapter.OnExpandClickListener {
	private static final String TAG = PatientCommnunication_MedicalDetailPreViewActivity.class.getSimpleName();
	private PatientCommunication_MedicalDetailAdapter detailAdapter;
	private ExpandableListView listView;

	private TextView tvAge, tvSex, tvName, tvTime, tvHosId;
	private TextView tvOutDescribe, tvInDescribe;
	private SimpleDateFormat dateFormat;
	private LinearLayout baseInfoLl;
	private LinearLayout in_out_container_ll;
	private RelativeLayout rl_out, rl_in;

	private LinearLayout patientDocumentLl;
	private TextView doctorName;
	private TextView deptName;
	private TextView createTime;
	private TextView receiverMembers;
	private TextView docTitle;
	private TextView patientContentInfo;
	private List<String> imageList;
	private TextView item_name_tv;
	private CircleImageView item_name_img;
	private PatientInfo mPatientInfo;
	private MedicalNoteVo documentMedicalNoteVo;
	private MedicalNote medicalNote;
	private List<MedicalNoteItem> medicalNoteItems;
	private PatientCommunicationNoticeContent patientNoticeContent;
	private WrapperGridView mImageGv;
	private ViewStub msgImagesGvViewstub;
	private List<String> uploadImagePaths;
	private SendMsgNotice msgNotice;
	private TextView isjiajiTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUseDefaultTitleBar = true;
		setContentView(R.layout.patient_communication_activity_medical_detail_preview);
		navBarTitle.setText("预览");
		rightNavTv.setText("发送");
		rightNavTv.setVisibility(View.VISIBLE);
		rightNavTv.setTextColor(getResources().getColor(R.color.app_text_color));
		// initData must run before initView, because the view code reads patientNoticeContent,
		// receiver, documentMedicalNoteVo and the note fields that initData sets.
		initData();
		initView();
	}

	/**
	 * Receivers passed in under the "receiver" extra; used for the header summary and passed on
	 * unchanged to the members list screen.
	 */
	private List<MsgUserVo> receiver;

	private void initData() {
		msgNotice = (SendMsgNotice) getIntent().getSerializableExtra("data");
		receiver = (List<MsgUserVo>) getIntent().getSerializableExtra("receiver");
		// The notice carries its payload as a JSON string in its message, so every header field
		// below depends on this parse.
		patientNoticeContent = JSONUtil.fromJson(msgNotice.getMessage(), PatientCommunicationNoticeContent.class);
		mPatientInfo = patientNoticeContent.getPatient();
		imageList = patientNoticeContent.getImageUrls();
		// 判断如果有添加按钮，则去除
		if (imageList != null) {
			// Matches are gathered first and removed afterwards with removeAll, because removing
			// inside the for-each loop would throw ConcurrentModificationException; removeAll also
			// drops every duplicate of the placeholder entry.
			List<String> delete = new ArrayList<String>();
			for (String imagePath : imageList) {
				if (imagePath.equals("add_image_path_sample")) {
					delete.add(imagePath);
				}
			}
			imageList.removeAll(delete);
		}

		// The documents part is optional; when it is absent, medicalNote and medicalNoteItems stay
		// null, which hides the document block and skips the note and item section in initView.
		documentMedicalNoteVo = patientNoticeContent.getDocuments();
		if (documentMedicalNoteVo != null) {
			medicalNote = documentMedicalNoteVo.getNote();
			medicalNoteItems = documentMedicalNoteVo.getItems();
		}
	}

	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.lv_list);
		View header = getLayoutInflater().inflate(R.layout.patient_communication_preview_header_medical_detail, null);
		patientDocumentLl = (LinearLayout) header.findViewById(R.id.patient_document_ll);
		baseInfoLl = (LinearLayout) header.findViewById(R.id.base_info);
		in_out_container_ll = (LinearLayout) header.findViewById(R.id.ll_in_out);
		if (documentMedicalNoteVo != null) {
			patientDocumentLl.setVisibility(View.VISIBLE);
		} else {
			patientDocumentLl.setVisibility(View.GONE);
		}
		// The base patient info block needs a note that has a name; a note without a name keeps
		// the block hidden even though the document block is shown.
		if (documentMedicalNoteVo != null && documentMedicalNoteVo.getNote() != null
				&& documentMedicalNoteVo.getNote().getName() != null) {
			baseInfoLl.setVisibility(View.VISIBLE);
		} else {
			baseInfoLl.setVisibility(View.GONE);
		}
		tvAge = (TextView) header.findViewById(R.id.tv_age);
		tvSex = (TextView) header.findViewById(R.id.tv_sex);
		tvName = (TextView) header.findViewById(R.id.tv_name);
		tvTime = (TextView) header.findViewById(R.id.tv_time);
		tvHosId = (TextView) header.findViewById(R.id.tv_id);

		tvOutDescribe = (TextView) header.findViewById(R.id.tv_out_describe);
		tvInDescribe = (TextView) header.findViewById(R.id.tv_in_describe);

		rl_out = (RelativeLayout) header.findViewById(R.id.rl_out);
		rl_in = (RelativeLayout) header.findViewById(R.id.rl_in);
		doctorName = (TextView) header.findViewById(R.id.person_name);
		deptName = (TextView) header.findViewById(R.id.dept_name);
		createTime = (TextView) header.findViewById(R.id.create_time);
		receiverMembers = (TextView) header.findViewById(R.id.receiver_tv);
		docTitle = (TextView) header.findViewById(R.id.notice_title);
		item_name_tv = (TextView) header.findViewById(R.id.item_name_tv);
		item_name_img = (CircleImageView) header.findViewById(R.id.item_name_img);
		isjiajiTv = (TextView) header.findViewById(R.id.jiaji);
		if (patientNoticeContent != null) {
			CommonUtil.inflatHeaderIcon(patientNoticeContent.getDoctorIcon(), patientNoticeContent.getDoctorName(),
					item_name_tv, item_name_img, ImageLoaderManager.getInstance().getCurrentSDK(), this);
		}

		if (patientNoticeContent != null) {
			doctorName.setText(patientNoticeContent.getDoctorName());
			deptName.setText(patientNoticeContent.getDepartName());
		}
		if (patientNoticeContent != null) {
			createTime.setText(DateUtil.getDateString(patientNoticeContent.getSendtime(), 3));
		}

		if (receiver != null) {
			MsgUserVo msgUserVo = null;
			String receiverInfos = "";
			// 最多显示前三个接收人
			for (int i = 0; i < receiver.size(); i++) {
				if (i == 3) {
					break;
				}
				msgUserVo = receiver.get(i);
				receiverInfos += msgUserVo.name + ",";
			}
			// Drops the trailing comma left by the loop, so "A,B,C," becomes "A,B,C".
			receiverInfos = receiverInfos.substring(0, receiverInfos.length() - 1);
			receiverMembers.setText(receiverInfos);
			// The header shows at most three names, so tapping it opens the full list.
			receiverMembers.setOnClickListener(onItemClickListener);
		}

		if (patientNoticeContent != null) {
			docTitle.setText(patientNoticeContent.getTitle());

			if (patientNoticeContent.isJiaji()) {
				isjiajiTv.setVisibility(View.VISIBLE);
			} else {
				isjiajiTv.setVisibility(View.GONE);
			}
		}
		patientContentInfo = (TextView) header.findViewById(R.id.notices_content);
		patientContentInfo.setText(patientNoticeContent.getContent());
		// 初始化图片列表
		msgImagesGvViewstub = (ViewStub) header.findViewById(R.id.msg_images_gv_viewstub);
		// Calling setVisibility(VISIBLE) on a ViewStub inflates its layout, and only after that
		// can the grid be found by id inside the header.
		if (patientNoticeContent.getImageUrls() != null && patientNoticeContent.getImageUrls().size() > 0) {
			msgImagesGvViewstub.setVisibility(View.VISIBLE);
			mImageGv = (WrapperGridView) header.findViewById(R.id.umeng_comm_msg_gridview);
			mImageGv.setBackgroundColor(Color.TRANSPARENT);
			mImageGv.setVisibility(View.VISIBLE);
			FeedImageAdapter gridviewAdapter = new FeedImageAdapter(this);
			uploadImagePaths = patientNoticeContent.getImageUrls();
			List<ImageItem> imgItems = new ArrayList<ImageItem>();
			// Each URL is used as thumbnail, middle and original image alike, so the grid shows
			// the same source at every size.
			for (String imagePath : uploadImagePaths) {
				ImageItem imageItem = new ImageItem();
				imageItem.setThumbnail(imagePath);
				imageItem.setOriginImageUrl(imagePath);
				imageItem.setMiddleImageUrl(imagePath);
				imgItems.add(imageItem);
			}
			gridviewAdapter.addDatasOnly(imgItems);
			mImageGv.setAdapter(gridviewAdapter);
			// 设置gravidView的列数
			mImageGv.updateColumns(3);

			mImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

						}
					});
		} else {
			msgImagesGvViewstub.setVisibility(View.GONE);
		}
		// The adapter is created and attached before the note section, because
		// findInAndOutPatientRecord fills it.
		detailAdapter = new PatientCommunication_MedicalDetailAdapter(this, false);
		listView.setAdapter(detailAdapter);
		detailAdapter.setOnExpandClickListener(this);

		if (medicalNote != null) {
			tvName.setText(medicalNote.getName());
			if (medicalNote.getAge() != null) {
				// The age is stored as a numeric string, parsed to a long and formatted for
				// display by DateUtil.getAgeShow.
				tvAge.setText(DateUtil.getAgeShow(Long.parseLong(medicalNote.getAge())));
			}
			// A missing hospital id shows the placeholder text instead of an empty field.
			tvHosId.setText(medicalNote.getHosid() != null ? medicalNote.getHosid() : "暂无");
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// intime is epoch milliseconds shown as a yyyy-MM-dd date; dateFormat is kept in a
			// field because onActivityResult reuses it.
			tvTime.setText(dateFormat.format(new Date(medicalNote.getIntime())));
			tvSex.setText(medicalNote.getSex());
			findInAndOutPatientRecord();
		}
		// The header is added as not selectable, so list clicks are not delivered for it.
		listView.addHeaderView(header, null, false);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Only logs; no task is started here.
		LogUtil.i(TAG, "onPostResume, start task....");
	}

	private void findInAndOutPatientRecord() {
		// Without items, neither the list nor the in/out section is filled.
		if (medicalNoteItems != null) {
			detailAdapter.update(medicalNoteItems);
			// Every group is expanded, so all items are visible without tapping.
			for (int i = 0; i < detailAdapter.getGroupCount(); i++) {
				listView.expandGroup(i);
			}
			flateInAndOutMedicalView();
		}
	}

	/**
	 * The in and out blocks are each shown only when their text is non-empty, and their shared
	 * container is hidden only when both are empty.
	 */
	private void flateInAndOutMedicalView() {

		if (!TextUtils.isEmpty(medicalNote.getIns())) {
			rl_in.setVisibility(View.VISIBLE);
			tvInDescribe.setText(medicalNote.getIns());
		} else {
			rl_in.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(medicalNote.getOut())) {
			rl_out.setVisibility(View.VISIBLE);
			tvOutDescribe.setText(medicalNote.getOut());
		} else {
			rl_out.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(medicalNote.getIns()) && TextUtils.isEmpty(medicalNote.getOut())) {
			in_out_container_ll.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 22, whose result carries a MedicalNoteModel under "data", and
		// refreshes the header fields from it; the age is shown as stored rather than through
		// getAgeShow.
		if (resultCode == RESULT_OK && requestCode == 22) {
			MedicalNoteModel noteModel = (MedicalNoteModel) data.getSerializableExtra("data");
			LogUtil.i(TAG, JSONUtil.toJson(noteModel));
			tvName.setText(noteModel.getName());
			tvAge.setText("" + noteModel.getAge());
			tvHosId.setText(noteModel.getHosid());
			tvTime.setText(dateFormat.format(new Date(noteModel.getIntime())));
			tvSex.setText(noteModel.getSex());
		}
	}

	@Override
	public void onContentClick(int groupPosition, int childPosition) {
		// Each group is treated as a MedicalItemModel, and that item is handed to
		// NewMedicalNoteActivity under "data".
		MedicalItemModel item = (MedicalItemModel) detailAdapter.getGroup(groupPosition);
		if (item != null) {
			Intent intent = new Intent(this, NewMedicalNoteActivity.class);
			intent.putExtra("data", item);
			startActivity(intent);
		}
	}

	private ContextMenuDelete menuDelete;
	/**
	 * The delete menu is created once and reused, so its single click listener reads this field to
	 * find the group from the latest long press.
	 */
	private int menuGroupPosition;

	@Override
	public void onTitleLongClick(final int groupPosition) {
		menuGroupPosition = groupPosition;
		if (menuDelete == null) {
			menuDelete = new ContextMenuDelete(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuDelete.dimiss();
					// Copied into a final local because the network callback runs later and uses
					// it for both the adapter and the database lookup.
					final int position = menuGroupPosition;
					MedicalItemModel item = (MedicalItemModel) detailAdapter.getGroup(position);
					if (item != null) {
						Call<BaseVo> call = getWebService().deleteMedicalItem(item.getItemId());
						requestNetwork(call, true, new NetResponseListener<BaseVo>() {

									@Override
									public void onResponse(BaseVo body) {
										// A delete counts as successful only when the response
										// message is "1"; the row is then removed from the
										// adapter, the local record matching both item_id and
										// note_id is deleted if present, and a toast is shown.
										if ("1".equals(body.getResponseMsg())) {
											detailAdapter.remove(position);
											MedicalItemModel medicalItemModel = new Select().from(MedicalItemModel.class)
													.where("item_id = ? and note_id = ?", item.getItemId(), item.getNoteId())
													.executeSingle();
											if (medicalItemModel != null)
												medicalItemModel.delete();
											ToastUtils.toast(PatientCommnunication_MedicalDetailPreViewActivity.this, "删除成功...");
										}
									}
								});
					}
				}
			});
		}
		menuDelete.show();
	}

	@Override
	protected void handleRightNavClick() {
		// Sending is left to the caller, which gets RESULT_OK with "submit" under "data".
		Intent intent = new Intent();
		intent.putExtra("data", "submit");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Opens PCInvitedMembersListActivity with the whole receiver list and "doctor" under "from".
	 */
	View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent invitedIntent = new Intent(PatientCommnunication_MedicalDetailPreViewActivity.this, PCInvitedMembersListActivity.class);
			invitedIntent.putExtra("data", (Serializable) receiver);
			invitedIntent.putExtra("from", "doctor");
			startActivity(invitedIntent);
		}
	};
}
