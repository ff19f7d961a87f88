/*
 * Composes and sends a patient condition message: one patient, free text, images, an optional
 * medical record note and a set of doctor recipients. Child screens return their choices through
 * onActivityResult, keyed by the REQUEST_ constants, and fill fields such as mPatientInfo,
 * medicalNoteSelected, the two recipient sets and the adapter's image list;
 * buildPatientCommunicationNotice reads those fields later. Sending runs submit, which uploads
 * local images through ImageHandlerHelper and waits on the upload listener. submitNoticeMsg and
 * saveToServer then post either a plain notice or a combined record update plus notice, and on
 * success store a local copy and close the screen. A notice passed in as forwarddata pre-fills the
 * form and adds a forward history entry when the notice is built.
 */
package com.zensara.xkm.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zensara.xkm.db.model.DoctorModel;
import com.zensara.xkm.db.model.GroupModel;
import com.zensara.xkm.entity.ImgUploaded;
import com.zensara.xkm.entity.MedicalNote;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PatientInfo;
import com.zensara.xkm.entity.PublicContent;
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
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.util.TranslateDBObjToVo;
import com.zensara.xkm.vo.DeptMembersGroup;
import com.zensara.xkm.vo.ForwardHistoryVo;
import com.zensara.xkm.vo.MedicalAndNoticeVo;
import com.zensara.xkm.vo.MedicalNoteVo;
import com.zensara.xkm.vo.MsgNotice;
import com.zensara.xkm.vo.MsgUserVo;
import com.zensara.xkm.vo.NoticeResponseBaseVo;
import com.zensara.xkm.vo.NoticeType;
import com.zensara.xkm.vo.NotificationItem_subVo;
import com.zensara.xkm.vo.PatientCommunicationNoticeContent;
import com.zensara.xkm.vo.PatientInfoCommunicationNoticesVo;
import com.zensara.xkm.vo.SendMsgNotice;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.widget.SwitchButton;

/**
 * Handles clicks for every view that initViews registers with this, and implements
 * NormalNoteDialog.OnCommitListener so the cancel dialog can report a confirmed exit through
 * onCommited.
 */
public class CreatePatientInfosCommunicationsActivity extends XkmBasicTemplateActivity2 implements
        View.OnClickListener, NormalNoteDialog.OnCommitListener {
    private static final String TAG = CreateDeptNoticeActivity.class.getSimpleName();
    private CancelDialog cancelDialog;
    /**
     * Set only by onCommited; while it is false, onBackPressed shows the cancel dialog instead of
     * closing the screen.
     */
    private boolean exit;
    /**
     * Request codes for the child screens, each matched in onActivityResult;
     * REQUEST_SENDING_PATIENTMEDICAL belongs to the preview screen, whose result may ask for the
     * message to be sent.
     */
    public static final int REQUEST_CHOOSE_PATIENT = 1;
    public static final int REQUEST_CHOOSE_PATIENT_INFO_ITEM = 2;
    public static final int REQUEST_CHOOSE_DEPT_MEMEBERS = 3;
    public static final int REQUEST_SENDING_PATIENTMEDICAL = 4;

    /**
     * Extra keys under which the last recipient choice is handed back to MembersChooseActivity, so
     * the earlier selection goes with each new request.
     */
    public static final String KEY_ORIGIN_MEMBERS = "members";
    public static final String KEY_ORIGIN_GROUPS = "groups";
    private EditText subobjectContentEtv;
    private LinearLayout leftNavLl, rightNavigationBtn;
    private RelativeLayout previewBtnRl, receiverContainer;

    private TextView selectedDoctorsResult;
    private TextView selectedPatientResultTv;
    protected GridView mGridView;

    /**
     * Saves photos taken with the camera; it is attached in onResume and read by onTakedPhoto for
     * request code 123.
     */
    private TakePhotoPresenter mTakePhotoPresenter;
    protected UMImageLoader mImageLoader;
    /**
     * Mirrors the switch and is sent as the content's jiaji flag; a forwarded notice also sets it
     * in initParams.
     */
    private boolean isNeedBusy;

    private RelativeLayout patientSelectionRl;
    private ImageSelectedAdapter mImageSelectedAdapter;
    /**
     * The last patient lists returned by the chooser, passed back into it on the next open; the
     * first checked entry in these lists becomes mPatientInfo.
     */
    private List<PatientInfo> myPatientModelList;
    private List<PatientInfo> patientModelList;
    private LinearLayout patientRecodesRl;
    private LinearLayout patientRecodesContainerll;
    private TextView patitentItemTv;

    private PatientInfo mPatientInfo;
    private List<DeptMembersGroup> mGroups;

    /**
     * Recipient doctor ids placed in the outgoing notice.
     */
    private HashSet<String> toUserIdSet;
    /**
     * The same recipients as id#@#name#@#phone#@#icon strings, turned into MsgUserVo entries for
     * the preview and for the locally stored copy.
     */
    private HashSet<String> toUserInfoSet;
    /**
     * Remote image URLs for the notice: http paths already in the grid, then the uploaded URLs
     * appended once the last upload completes.
     */
    private List<String> imageUploadPaths = new ArrayList<>();

    /**
     * Count of uploads finished in the current send; submit resets it to 0 and onUploadComplete
     * advances it.
     */
    private int imageHaveUploadCount = 0;
    /**
     * Last groups and members returned by the recipient chooser, sent back with the next chooser
     * request.
     */
    private ArrayList<GroupModel> orginGroupModels;
    private ArrayList<DoctorModel> orginDoctorModels;
    /**
     * Text, final image URLs and sender name of the current send; updateMedicalAndMsg serialises
     * it as the record message.
     */
    private PublicContent publicContent;
    /**
     * Set by the confirmation dialog, or to false when only a note is attached; when true,
     * saveToServer sends through updateMedicalAndMsg instead of the plain notice call.
     */
    private boolean isNeedUpdateMedical = false;
    /**
     * The record note attached to the message. Its per-section checked flags decide what
     * buildPatientCommunicationNotice copies. It is cleared when the patient changes or the
     * attachment is deleted.
     */
    private MedicalNoteVo medicalNoteSelected;
    private TextView deletePatientItemTv;

    /**
     * The latest confirmation dialog; each showDialog call replaces it with a new one.
     */
    private Dialog tipsDialog;

    private SwitchButton switchButton;
    /**
     * Request code for the photo chooser started from the grid's add tile.
     */
    private int REQUEST_IMAGE = 10001;
    /**
     * The notice being forwarded, or null for a new message; when set it pre-fills the form and
     * adds forward history at build time.
     */
    private PatientInfoCommunicationNoticesVo forwardPatientInfoCn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseDefaultTitleBar = false;
        setContentView(R.layout.activity_create_patitentinfo_communication_notice);
        initViews();
        initParams();
    }

    /**
     * Binds the views and routes their clicks to onClick; the switch listener keeps isNeedBusy in
     * step with the switch state.
     */
    private void initViews() {
        patientSelectionRl = (RelativeLayout) findViewById(R.id.patient_selection_rl);
        patientSelectionRl.setOnClickListener(this);

        subobjectContentEtv = (EditText) findViewById(R.id.subobject_content_etv);
        setEditTextViewAutoChangeLine(subobjectContentEtv);

        mGridView = (GridView) findViewById(R.id.xkm_comm_prev_images_gv);
        // The adapter is created here so that initParams can later fill it from a forwarded
        // notice.
        initSelectedImageAdapter();

        patientRecodesRl = (LinearLayout) findViewById(R.id.patient_recodes_rl);
        patientRecodesRl.setOnClickListener(this);

        patientRecodesContainerll = (LinearLayout) findViewById(R.id.patient_recodes_container_ll);
        patitentItemTv = (TextView) findViewById(R.id.patitent_item);
        deletePatientItemTv= (TextView) findViewById(R.id.delete_patient_item);
        patitentItemTv.setOnClickListener(this);
        deletePatientItemTv.setOnClickListener(this);

        receiverContainer = (RelativeLayout) findViewById(R.id.notice_receivers);
        receiverContainer.setOnClickListener(this);

        previewBtnRl = (RelativeLayout) findViewById(R.id.preview_btn);
        previewBtnRl.setOnClickListener(this);

        rightNavigationBtn = (LinearLayout) findViewById(R.id.right_nav_ll);
        rightNavigationBtn.setOnClickListener(this);
        switchButton = (SwitchButton) findViewById(R.id.icon_selection);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNeedBusy = isChecked;
            }
        });

        selectedDoctorsResult = (TextView) findViewById(R.id.selected_doctors_result);
        selectedPatientResultTv = (TextView) findViewById(R.id.selected_patient_result);

        leftNavLl = (LinearLayout) findViewById(R.id.left_nav_ll);
        rightNavLl = (LinearLayout) findViewById(R.id.right_nav_ll);

        leftNavLl.setOnClickListener(this);
        rightNavLl.setOnClickListener(this);
    }

    /**
     * Sets up image loading, the picker SDK and the recipient sets, then fills the form from the
     * intent extras. patientInfoJson only chooses the patient. forwarddata is read second and also
     * fills the text, images, record note and jiaji switch.
     */
    public void initParams() {
        mTakePhotoPresenter = new TakePhotoPresenter();
        mImageLoader = ImageLoaderManager.getInstance().getCurrentSDK();
        DefaultImagePicker imagePicker = new DefaultImagePicker();
        // The default picker is registered and made current; pickImages and onPickedImages reach
        // it through getCurrentSDK.
        ImagePickerManager.getInstance().addAndUse(imagePicker);

        toUserIdSet = new HashSet<>();
        toUserInfoSet = new HashSet<>();

        // ImageHandlerHelper receives the upload listener here; the uploadFile calls made in
        // submit report back through it.
        ImageHandlerHelper.getInstance().init(this, listener);
        // A blank or missing extra leaves mPatientInfo null, so any send attempt first asks for a
        // patient. The label is the bed followed by 床 and two spaces, then the name, or just the
        // name when the bed is null.
        String patientInfoJson = getIntent().getStringExtra("patientInfoJson");
        if (patientInfoJson != null && !patientInfoJson.trim().equals("")) {
            mPatientInfo = JSONUtil.fromJson(patientInfoJson, PatientInfo.class);
            if (mPatientInfo != null) {
                if (mPatientInfo.getBed() == null) {
                    selectedPatientResultTv.setText(mPatientInfo.getName());
                } else {
                    selectedPatientResultTv.setText(mPatientInfo.getBed() + "床" + "  "
                            + mPatientInfo.getName());
                }
            }
        }
        // Read after patientInfoJson, so a non-null patient in the forwarded content replaces the
        // one parsed above and locks patient selection.
        forwardPatientInfoCn = (PatientInfoCommunicationNoticesVo) getIntent().
                getSerializableExtra("forwarddata");
        if (forwardPatientInfoCn != null) {
            if (forwardPatientInfoCn.patientinfoContent != null) {
                mPatientInfo = forwardPatientInfoCn.patientinfoContent.getPatient();
                if (mPatientInfo != null) {
                    if (mPatientInfo.getBed() == null) {
                        selectedPatientResultTv.setText(mPatientInfo.getName());
                    } else {
                        selectedPatientResultTv.setText(mPatientInfo.getBed() + "床" + "  "
                                + mPatientInfo.getName());
                    }
                    // 不能再去选择病人了.
                    patientSelectionRl.setOnClickListener(null);
                }

                if (forwardPatientInfoCn.patientinfoContent.getContent() != null) {
                    subobjectContentEtv
                            .setText(forwardPatientInfoCn.patientinfoContent.getContent());
                }

                // Forwarded image URLs replace the grid list, and the add tile is appended after
                // them whatever their count; in submit, entries starting with http are kept as
                // remote paths rather than uploaded.
                if (forwardPatientInfoCn.patientinfoContent.getImageUrls() != null &&
                        forwardPatientInfoCn.patientinfoContent.getImageUrls().size() > 0) {
                    mImageSelectedAdapter.getDataSource().clear();
                    mImageSelectedAdapter.getDataSource().
                            addAll(forwardPatientInfoCn.patientinfoContent.getImageUrls());
                    mImageSelectedAdapter.getDataSource().add("add_image_path_sample");
                }
                // A forwarded note shows the attachment row and tags the container true, which
                // buildPatientCommunicationNotice reads as include the note. Its sections are
                // marked checked from what is present: base info when the name is set, in info
                // when ins is set, out info when the inner note text is set, and every item.
                if (forwardPatientInfoCn.patientinfoContent.getDocuments() != null) {
                    medicalNoteSelected = forwardPatientInfoCn.patientinfoContent.getDocuments();
                    patientRecodesRl.setVisibility(View.INVISIBLE);
                    patientRecodesContainerll.setVisibility(View.VISIBLE);
                    patientRecodesContainerll.setTag(true);

                    if (medicalNoteSelected.getNote() != null) {
                        if (medicalNoteSelected.getNote().getName() != null) {
                            medicalNoteSelected.getNote().setIsBaseInfoChecked(true);
                        }

                        if (medicalNoteSelected.getNote().getIns() != null) {
                            medicalNoteSelected.getNote().setIsInInfoChecked(true);
                        }

                        if (medicalNoteSelected.getNote().getNote() != null) {

                            medicalNoteSelected.getNote().setIsOutInfoChecked(true);
                        }

                        if (medicalNoteSelected.getItems() != null) {
                            for (MedicalNoteItem medicalNoteItem : medicalNoteSelected.getItems()) {
                                medicalNoteItem.setIsChecked(true);
                            }
                        }
                    }

                }

                // The forwarded jiaji flag is stored in the field and also shown on the switch.
                isNeedBusy = forwardPatientInfoCn.patientinfoContent.isJiaji();
                switchButton.setChecked(forwardPatientInfoCn.patientinfoContent.isJiaji());
            }

        }
    }

    /**
     * The grid list starts with only the add tile sentinel string, and the send checks elsewhere
     * treat a list size of 1 as no image chosen.
     */
    private void initSelectedImageAdapter() {
        mImageSelectedAdapter = new ImageSelectedAdapter(this);
        mImageSelectedAdapter.getDataSource().add("add_image_path_sample");
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mImageSelectedAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile reacts to a tap; taps on real images do nothing here.
                String clickImageUrl = mImageSelectedAdapter.getItem(position);
                boolean isAddImage = "add_image_path_sample".equals(clickImageUrl);
                if (isAddImage) {
                    Intent intent = new Intent();
                    intent.setClass(CreatePatientInfosCommunicationsActivity.this, ChoosePhotoActivity.class);
                    // The limit is the count of images already chosen. For example, two images
                    // plus the tile give size 3, so 2 is passed as the limit, alongside a fixed
                    // max of 6.
                    int limit = mImageSelectedAdapter.getDataSource().size() - 1;
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
                    // 此次最大可选图片个数
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
    }

    /**
     * Opens the picker SDK's page with the current grid list; the cast requires the adapter's list
     * to be an ArrayList.
     */
    private void pickImages() {
        ((ImagePicker) ImagePickerManager.getInstance().getCurrentSDK()).jumpToPickImagesPage(this,
                (ArrayList<String>) mImageSelectedAdapter.getDataSource());
    }

    /**
     * Dispatches each child screen's result by request code. Results that are not RESULT_OK change
     * nothing, and super.onActivityResult is reached only for RESULT_OK, since it sits inside that
     * check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The keyboard is hidden for every returning result, whether OK or not.
        hideInputMethod(subobjectContentEtv);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_PATIENT) {
                myPatientModelList = (List<PatientInfo>) data
                        .getSerializableExtra("mypatient");
                patientModelList = (List<PatientInfo>) data
                        .getSerializableExtra("dptpatient");

                // The dept-patient list is scanned after the own-patient list, so when both hold a
                // checked entry the dept one wins; with none checked, the earlier patient stays.
                if (myPatientModelList != null) {
                    for (PatientInfo myPatientModel : myPatientModelList) {
                        if (myPatientModel.isChecked()) {
                            mPatientInfo = myPatientModel;
                            break;
                        }
                    }
                }

                if (patientModelList != null) {
                    for (PatientInfo patientModel : patientModelList) {
                        if (patientModel.isChecked()) {
                            mPatientInfo = patientModel;
                            break;
                        }
                    }
                }

                if (null != mPatientInfo) {
                    if (mPatientInfo.getBed() != null) {
                        selectedPatientResultTv.setText(mPatientInfo.getBed() + "床" + "  "
                                + mPatientInfo.getName());
                    } else {
                        selectedPatientResultTv.setText(mPatientInfo.getName());
                    }
                }
                // A note chosen for the earlier patient is dropped whenever a patient result comes
                // back.
                medicalNoteSelected= null;
            } else if (requestCode == REQUEST_CHOOSE_DEPT_MEMEBERS) {
                // Both sets are rebuilt from scratch on each return, so they hold only the latest
                // choice. The origin lists are kept to hand back to the chooser next time.
                toUserIdSet.clear();
                toUserInfoSet.clear();
                ArrayList<DoctorModel> doctorModels = (ArrayList<DoctorModel>) data
                        .getSerializableExtra("data");
                String chooseResult = data
                        .getStringExtra("choose_result");
                 orginGroupModels = (ArrayList<GroupModel>) data
                        .getSerializableExtra("groups");
                 orginDoctorModels = (ArrayList<DoctorModel>) data
                        .getSerializableExtra("members");
                for (DoctorModel doctorModel : doctorModels) {
                    toUserIdSet.add(doctorModel.getDoctorId());
                    toUserInfoSet.add(doctorModel.getDoctorId() + "#@#"
                            + doctorModel.getName() + "#@#" + doctorModel.getPhone()
                            + "#@#" + doctorModel.getIcon());
                }

                // A blank label from the chooser leaves the previous text on screen.
                if (chooseResult != null && !chooseResult.trim().equals("")) {
                    selectedDoctorsResult.setText(chooseResult);
                }

            } else if (requestCode == REQUEST_CHOOSE_PATIENT_INFO_ITEM) {
                // The container tag set to true marks the note as attached for
                // buildPatientCommunicationNotice.
                medicalNoteSelected = (MedicalNoteVo) data.getSerializableExtra("data");
                patientRecodesRl.setVisibility(View.INVISIBLE);
                patientRecodesContainerll.setVisibility(View.VISIBLE);
                patientRecodesContainerll.setTag(true);
            } else if (requestCode == REQUEST_SENDING_PATIENTMEDICAL) {
                // The preview returns submit in its data extra. The checks below repeat the send
                // button's checks in onClick, so a send from the preview follows the same rules
                // and order.
                String result = data.getStringExtra("data");
                if (result != null && result.trim().equals("submit")) {
                    if (mPatientInfo == null) {
                        ToastUtils.toast(this, "请选择患者.");
                        return;
                    } else if (subobjectContentEtv.getText().toString().equals("")
                            && mImageSelectedAdapter.getDataSource().size() == 1
                            && medicalNoteSelected == null) {
                        ToastUtils.toast(this, "请至少填写病情内容, 图片, 病情备忘一项.");
                        return;
                    } else if (toUserIdSet.size() == 0) {
                        ToastUtils.toast(this, "请选择接收者.");
                        return;
                    } else if (TextUtils.isEmpty(subobjectContentEtv.getText().toString())
                            && mImageSelectedAdapter.getDataSource().size() == 1) {
                        // No text and only the add tile means the note alone is sent, so there is
                        // nothing to add to the record and the confirmation dialog is skipped.
                        isNeedUpdateMedical = false;
                        submit();
                    } else {
                        // 是否将病情更新到病情备忘录中.
                        showDialog();
                    }
                }
            }  else if (requestCode == REQUEST_IMAGE) {
                // Builds a fresh list: the current entries without the tile, then either the
                // camera path or the multi-select list. The adapter's own helper sees the list
                // before it replaces the grid data.
                List<String> newPaths = new ArrayList<>();
                newPaths.addAll(mImageSelectedAdapter.getDataSource());

                newPaths.remove("add_image_path_sample");

                // A missing mode extra counts as multi-select, so the data extra is then read as a
                // string list.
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
     * Replaces the grid list with the picker SDK's result for CmnConstants.PICK_IMAGE_REQ_CODE and
     * adds the tile when there are fewer than six entries. Other codes, or an intent without
     * extras, leave the grid unchanged.
     */
    private void onPickedImages(int requestCode, Intent data) {
        if (requestCode == CmnConstants.PICK_IMAGE_REQ_CODE && data != null
                && data.getExtras() != null) {
            // 获取用户选择的图片并展示, 并且检测是否需要新增一个选择图片按钮
            mImageSelectedAdapter.getDataSource().clear();
            List<String> selectedList = ((ImagePicker) ImagePickerManager.getInstance()
                    .getCurrentSDK()).parsePickedImageList(data);
            appendAddImageIfLessThanNine(selectedList);
            mImageSelectedAdapter.updateListViewData(selectedList);
        }
    }

    /**
     * Adds the tile only below six entries: five images get a tile, making six entries, while six
     * images get none, so the add tile is not shown beside six images.
     */
    private void appendAddImageIfLessThanNine(List<String> selectedList) {
        if (selectedList.size() < 6) {
            selectedList.add("add_image_path_sample");
        }
    }

    /**
     * For code 123, takes the presenter's saved image, removes the tile, appends the photo if
     * fewer than six entries remain, and re-adds the tile while still under six. Example: five
     * images and the tile become five, then six with the photo, and no tile. With six already, the
     * photo is refused and the tile stays removed. The list is changed in place, hence
     * notifyDataSetChanged.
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

            mImageSelectedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each return to the front resumes the image loader and re-attaches the photo presenter to
     * this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mImageLoader.resume();
        mTakePhotoPresenter.attach(this);
    }

    /**
     * Routes clicks by view id. The send and preview branches check the patient, then content,
     * then recipients in that order, and toast the first one that is missing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_nav_ll:
                leftNavClick();
                break;
            case R.id.right_nav_ll:
                if (mPatientInfo == null) {
                    ToastUtils.toast(this, "请选择患者.");
                } else {
                    String pContent = subobjectContentEtv.getEditableText().toString();
                    int imgCount = mImageSelectedAdapter.getDataSource().size();
                    // An imgCount of 1 is the tile alone, so this branch means there is no text,
                    // no image and no note.
                    if (pContent.equals("") && imgCount == 1 && medicalNoteSelected == null) {
                        ToastUtils.toast(this, "请至少填写病情内容, 选择图片, 选择病程备忘一项.");
                    } else if (toUserIdSet == null || toUserIdSet.size() == 0) {
                        ToastUtils.toast(this, "请选择接收者.");
                    } else if (pContent.equals("") && imgCount == 1) {
                        submit();
                    } else {
                        showDialog();
                    }
                }

                break;

            // showSelf false goes to the chooser; the previous groups and members go along only
            // once a choice exists.
            case R.id.notice_receivers:
                Intent startActForReceiver = new Intent(CreatePatientInfosCommunicationsActivity.this,
                        MembersChooseActivity.class);
                if (orginGroupModels != null) {
                    startActForReceiver.putExtra(KEY_ORIGIN_GROUPS, orginGroupModels);
                }
                if (orginDoctorModels != null) {
                    startActForReceiver.putExtra(KEY_ORIGIN_MEMBERS, orginDoctorModels);
                }
                startActForReceiver.putExtra("showSelf", false);
                startActivityForResult(startActForReceiver, REQUEST_CHOOSE_DEPT_MEMEBERS);
                break;

            // Passes the last patient lists back, with selection type 1, to the patient chooser.
            case R.id.patient_selection_rl:
                Intent startActForIntent = new Intent(CreatePatientInfosCommunicationsActivity.this,
                        CpnChoosePatientsActivity.class);
                if (myPatientModelList != null) {
                    startActForIntent.putExtra("mypatient", (Serializable) myPatientModelList);
                }
                if (patientModelList != null) {
                    startActForIntent.putExtra("dptpatient", (Serializable) patientModelList);
                }
                startActForIntent.putExtra("CHOOSE_PATIENT_SELECTION_TYPE", 1);
                startActivityForResult(startActForIntent, REQUEST_CHOOSE_PATIENT);
                break;
            // The entry row and the attached note item both open the note screen with the current
            // note; only this branch also passes the patient object.
            case R.id.patient_recodes_rl:
                if (mPatientInfo != null) {
                    Intent medicalDetail = new Intent(
                            CreatePatientInfosCommunicationsActivity.this,
                            PatientCommnunication_MedicalDetailActivity.class);
                    medicalDetail.putExtra("patientId", mPatientInfo.getId());
                    medicalDetail.putExtra("data", medicalNoteSelected);
                    medicalDetail.putExtra("patientInfo", mPatientInfo);
                    startActivityForResult(medicalDetail, REQUEST_CHOOSE_PATIENT_INFO_ITEM);
                } else {
                    ToastUtils.toast(this, "请选择患者.");
                }
                break;
            case R.id.patitent_item:
                if (mPatientInfo != null) {
                    Intent medicalDetail = new Intent(
                            CreatePatientInfosCommunicationsActivity.this,
                            PatientCommnunication_MedicalDetailActivity.class);
                    medicalDetail.putExtra("patientId", mPatientInfo.getId());
                    medicalDetail.putExtra("data", medicalNoteSelected);
                    startActivityForResult(medicalDetail, REQUEST_CHOOSE_PATIENT_INFO_ITEM);
                } else {
                    ToastUtils.toast(this, "请选择患者.");
                }
                break;
            // Detaching the note sets the container tag to false, which
            // buildPatientCommunicationNotice reads as no note, and clears the selection.
            case R.id.delete_patient_item:
                patientRecodesContainerll.setVisibility(View.GONE);
                patientRecodesContainerll.setTag(false);
                medicalNoteSelected = null;
                patientRecodesRl.setVisibility(View.VISIBLE);
                break;
            // The preview skips the text-only and dialog split; a send from the preview comes back
            // through onActivityResult and makes that choice there.
            case R.id.preview_btn:
                if (mPatientInfo == null) {
                    ToastUtils.toast(this, "请选择患者.");
                } else {
                    String pContent = subobjectContentEtv.getEditableText().toString();
                    int imgCount = mImageSelectedAdapter.getDataSource().size();
                    if (pContent.equals("") && imgCount == 1 && medicalNoteSelected == null) {
                        ToastUtils.toast(this, "请至少填写病情内容, 选择图片, 选择病情备忘一项.");
                    } else if (toUserIdSet.size() == 0) {
                        ToastUtils.toast(this, "请选择接收者.");
                    } else {
                        jumtoPreView();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the images, then sends. It resets the upload count, remote list and upload results,
     * collects http paths as remote, strips the tile from the adapter's own list, and starts an
     * upload for each remaining local path; the uploads report to the listener field.
     */
    protected void submit() {
        List<String> selectedList = mImageSelectedAdapter.getDataSource();
        imageHaveUploadCount = 0;
        imageUploadPaths.clear();
        uploadedResult.clear();

        List<String> delete = new ArrayList<>();
        for (String imagePath : selectedList) {
            if (imagePath.equals("add_image_path_sample")) {
                delete.add(imagePath);
            }
            // A path starting with http counts as already remote; any other path that is not the
            // tile is uploaded below.
            if (imagePath.startsWith("http")) {
                imageUploadPaths.add(imagePath);
            }
        }
        // After removeAll the data source keeps the remote and local paths, so a second send
        // still carries the remote ones. For example, one remote path, two local paths and the
        // add tile leave three entries here. onUploadComplete then sends once the second upload
        // completes.
        selectedList.removeAll(delete);

        // Posted before either uploading or sending; a success later posts 101 and an upload
        // failure posts HIDDEN_PROCESS_IDALOG.
        mHandler.sendEmptyMessage(100);
        // With no local files, nothing triggers the upload listener, so the notice is sent
        // directly.
        if (selectedList.size() > imageUploadPaths.size()) {
            // The uploads are started one after another without waiting, and their results are
            // collected and sorted in onUploadComplete.
            for (String imagePath : selectedList) {
                if (imagePath.startsWith("http")) {
                    continue;
                }
                Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "上传图片路径： " + imagePath);
                ImageHandlerHelper.getInstance().uploadFile(imagePath, true);
            }
        } else {
            submitNoticeMsg();
        }
    }

    /**
     * publicContent must be built before saveToServer, because updateMedicalAndMsg serialises it
     * as the record message; it holds the text, the final remote image URLs and the current user's
     * name.
     */
    private void submitNoticeMsg() {
        publicContent = new PublicContent();
        publicContent.message = subobjectContentEtv.getText().toString();
        publicContent.imageUrls = imageUploadPaths;
        publicContent.doctorName = currentUser.getName();

        saveToServer();

    }

    /**
     * Builds the notice with the uploaded URLs (isSubmit true), types it MEDICALNOTE for the
     * department, then picks the server call by isNeedUpdateMedical.
     */
    private void saveToServer() {
        final SendMsgNotice mNotice = buildPatientCommunicationNotice(true);
        mNotice.setType(NoticeType.MEDICALNOTE);
        mNotice.setDepartId(departId);

        if (isNeedUpdateMedical) {
            updateMedicalAndMsg(mNotice);
        } else {
            // The plain call sends only the notice and leaves the patient's record untouched.
            Call<NoticeResponseBaseVo> call = getWebService().sendNotice(mNotice);
            requestNetwork(call, false,
                    new NetResponseListener<NoticeResponseBaseVo>() {
                        @Override
                        public void onResponse(NoticeResponseBaseVo baseVo) {
                            mHandler.sendEmptyMessage(101);
                            XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(
                                    CreatePatientInfosCommunicationsActivity.this).getFactory(
                                            CmnConstants.DaoType.NOTICE);
                            mNotice.setType(NoticeType.MEDICALNOTE);
                            mNotice.setTo(toUserInfoSet);
                            MsgNotice msgNotice = TranslateDBObjToVo
                                    .translateSendMsgNoticeToMsgNotice(mNotice);
                            MsgUserVo from = new MsgUserVo();
                            from.id = userId;
                            from.name = userName;
                            from.phone = phone;
                            from.icon = icon;
                            msgNotice.setFrom(from);
                            List<MsgUserVo> toSetVos = new ArrayList<>();
                            for (Iterator<String> iterators = toUserInfoSet.iterator(); iterators
                                    .hasNext();) {
                                toSetVos.add(TranslateDBObjToVo.getFromVo(iterators.next()));
                            }
                            msgNotice.setTo(toSetVos);
                            NoticesPo noticePo = TranslateDBObjToVo
                                    .translateMsgNoticeToNoticesPo(msgNotice);
                            noticePo.setIsRead(true);
                            noticePo.setSid(baseVo.getId());
                            noticePo.setDepartId(departId);
                            CommonUtil.setIsNewCreateItem(true);
                            xkmCommonDao.create(noticePo);

                            Toast.makeText(CreatePatientInfosCommunicationsActivity.this, "已发送.",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }

                    });
        }

    }

    /**
     * Builds the outgoing notice: sender id, recipient ids, flag false, and a JSON message of
     * PatientCommunicationNoticeContent. Sending passes isSubmit true and gets only remote URLs.
     * The preview passes false and gets the grid list as shown, local paths and the tile entry
     * included. mPatientInfo must be set, because the title reads it.
     */
    private SendMsgNotice buildPatientCommunicationNotice(boolean isSubmit) {
        SendMsgNotice mNotice = new SendMsgNotice();
        mNotice.setFrom(userId);
        mNotice.setTo(toUserIdSet);
        mNotice.setFlag(false);
        PatientCommunicationNoticeContent noticeContent = new PatientCommunicationNoticeContent();
        noticeContent.setPatient(mPatientInfo);
        noticeContent.setContent(subobjectContentEtv.getText().toString());
        if (isSubmit) {
            noticeContent.setImageUrls(imageUploadPaths);
        } else {
            noticeContent.setImageUrls(mImageSelectedAdapter.getDataSource());
        }

        // A null tag means no attach or delete has happened yet; null and true both allow the
        // note, while false, set after a delete, blocks it.
        if (patientRecodesContainerll.getTag() == null
                || (Boolean) patientRecodesContainerll.getTag()) {
            if (medicalNoteSelected != null) {
                // A new MedicalNoteVo is built rather than sending the selection, so only checked
                // parts go out. Base info covers name, age, sex, hosid, note text and intime; ins
                // and out each depend on their own flag. The id and patient id go whenever a note
                // exists.
                MedicalNoteVo medicalNoteVo = new MedicalNoteVo();
                medicalNoteVo.setDoctorId(medicalNoteSelected.getDoctorId());
                medicalNoteVo.setDoctorName(medicalNoteSelected.getDoctorName());
                medicalNoteVo.setId(medicalNoteSelected.getId());

                MedicalNote dMedicalNote = new MedicalNote();
                if (medicalNoteSelected.getNote() != null) {
                    dMedicalNote.setId(medicalNoteSelected.getNote().getId());
                    dMedicalNote.setPatientId(medicalNoteSelected.getNote().getPatientId());
                    if (medicalNoteSelected.getNote().isBaseInfoChecked()) {
                        dMedicalNote.setName(medicalNoteSelected.getNote().getName());
                        dMedicalNote.setAge(medicalNoteSelected.getNote().getAge());
                        dMedicalNote.setSex(medicalNoteSelected.getNote().getSex());
                        dMedicalNote.setHosid(medicalNoteSelected.getNote().getHosid());
                        dMedicalNote.setNote(medicalNoteSelected.getNote().getNote());
                        dMedicalNote.setIntime(medicalNoteSelected.getNote().getIntime());
                    }

                    if (medicalNoteSelected.getNote().isInInfoChecked()) {
                        dMedicalNote.setIns(medicalNoteSelected.getNote().getIns());
                    }
                    if (medicalNoteSelected.getNote().isOutInfoChecked()) {
                        dMedicalNote.setOut(medicalNoteSelected.getNote().getOut());
                    }

                }

                medicalNoteVo.setNote(dMedicalNote);

                // Unchecked items are left out; with no items the list is sent empty rather than
                // null.
                List<MedicalNoteItem> noteItems = new ArrayList<>();
                if (medicalNoteSelected.getItems() != null) {
                    for (MedicalNoteItem item : medicalNoteSelected.getItems()) {
                        if (item.isChecked()) {
                            noteItems.add(item);
                        }
                    }
                }

                medicalNoteVo.setItems(noteItems);
                noticeContent.setDocuments(medicalNoteVo);

                // The doctor fields copied from the selection above are replaced here by the
                // current user's.
                medicalNoteVo.setDoctorName(userName);
                medicalNoteVo.setDoctorId(userId);
                medicalNoteVo.setDoctorIcon(icon);

            }
        }
        // The header fields come from the logged-in user; sendtime is taken at build time, so the
        // preview and the later send carry different times.
        noticeContent.setJiaji(isNeedBusy);
        noticeContent.setDoctorName(userName);
        noticeContent.setDoctorIcon(icon);
        noticeContent.setDoctorId(userId);
        noticeContent.setDoctorType(type);
        noticeContent.setSendtime(System.currentTimeMillis());
        // TextUtils.isEmpty covers both a null and an empty bed. For example, bed 12 gives a title
        // with 12床 before the name; otherwise only the name is used.
        if (TextUtils.isEmpty(mPatientInfo.getBed())) {
            noticeContent.setTitle("关于" + mPatientInfo.getName() + "的病情");
        } else {
            noticeContent.setTitle("关于" + mPatientInfo.getBed() + "床" + mPatientInfo.getName()
                    + "的病情");
        }

        noticeContent.setDoctorDeptId(departId);

        // Forwarding appends one history entry to a copy of the forwarded notice's history. It
        // holds the typed text, or "转发" when the text is blank.
        if (forwardPatientInfoCn != null) {
            // The two branches differ only in the history text.
            String pContent = subobjectContentEtv.getEditableText().toString();
            if (pContent != null && !pContent.trim().equals("")) {
                ForwardHistoryVo forwardHistoryVo = new ForwardHistoryVo();
                forwardHistoryVo.setForwardContent(pContent);
                forwardHistoryVo.setForwardPersonName(userName);
                forwardHistoryVo.setForwardTime(System.currentTimeMillis());
                List<ForwardHistoryVo> forwardHistoryVoList = forwardPatientInfoCn.patientinfoContent != null
                        ? forwardPatientInfoCn.patientinfoContent.forwardHistorys : null;
                // Copying with new ArrayList leaves the forwarded notice's own history list
                // unchanged when the new entry is added.
                forwardHistoryVoList = forwardHistoryVoList == null ? new ArrayList<ForwardHistoryVo>() : new ArrayList<ForwardHistoryVo>(forwardHistoryVoList);
                forwardHistoryVoList.add(forwardHistoryVo);
                noticeContent.setForwardHistorys(forwardHistoryVoList);
            } else {
                ForwardHistoryVo forwardHistoryVo = new ForwardHistoryVo();
                forwardHistoryVo.setForwardContent("转发");
                forwardHistoryVo.setForwardPersonName(userName);
                forwardHistoryVo.setForwardTime(System.currentTimeMillis());
                List<ForwardHistoryVo> forwardHistoryVoList = forwardPatientInfoCn.patientinfoContent != null
                        ? forwardPatientInfoCn.patientinfoContent.forwardHistorys : null;
                forwardHistoryVoList = forwardHistoryVoList == null ? new ArrayList<ForwardHistoryVo>() : new ArrayList<ForwardHistoryVo>(forwardHistoryVoList);
                forwardHistoryVoList.add(forwardHistoryVo);
                noticeContent.setForwardHistorys(forwardHistoryVoList);
            }
        }

        // All content travels as one JSON string in the message field.
        mNotice.setMessage(JSONUtil.toJson(noticeContent));
        return mNotice;
    }

    /**
     * Items drawn by reDrawNotificationArea; the list must be non-null before that method runs.
     */
    public List<NotificationItem_subVo> mNotificationItems;

    /**
     * Clears the container, then adds a row for each item that is checked and not auto, so
     * unchecking an item and redrawing removes its row.
     */
    private void reDrawNotificationArea() {
        if (patientRecodesContainerll != null) {
            patientRecodesContainerll.removeAllViewsInLayout();
            patientRecodesContainerll.requestLayout();
        }

        for (final NotificationItem_subVo svo : mNotificationItems) {
            if (!svo.auto && svo.isChecked) {
                patientRecodesContainerll.addView(relayoutRelativeLayout(svo));
            }
        }

    }

    /**
     * Builds one row: a 10dp bar in the title colour with id bule_color_tv, the item title to its
     * right, a delete icon aligned right, and a 1dp line at the bottom. The title and line
     * position themselves against the bar's id.
     */
    private RelativeLayout relayoutRelativeLayout(final NotificationItem_subVo svo) {
        RelativeLayout relativeLayout = new RelativeLayout(CreatePatientInfosCommunicationsActivity.this);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, DisplayUtil.dip2px(this, 10), 0, 0);
        relativeLayout.setLayoutParams(containerParams);

        RelativeLayout.LayoutParams buleColorTvLayoutParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dip2px(this, 10),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        buleColorTvLayoutParams.setMargins(DisplayUtil.dip2px(this, 10), 0, 0, 0);
        TextView buleColorTv = new TextView(this);
        buleColorTv.setLayoutParams(buleColorTvLayoutParams);
        buleColorTv.setBackgroundColor(getResources().getColor(R.color.title_color_light));
        buleColorTv.setId(R.id.bule_color_tv);
        relativeLayout.addView(buleColorTv);

        TextView notificationTv = new TextView(this);
        RelativeLayout.LayoutParams notificationTvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        notificationTvParams.setMargins(DisplayUtil.dip2px(this, 20), 0, 0, 0);
        notificationTvParams.addRule(RelativeLayout.RIGHT_OF, R.id.bule_color_tv);
        notificationTv.setLayoutParams(notificationTvParams);
        notificationTv.setText(svo.title);
        relativeLayout.addView(notificationTv);

        TextView deleteTv = new TextView(this);
        RelativeLayout.LayoutParams deleteTvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deleteTvParams.setMargins(0, 0, DisplayUtil.dip2px(this, 20), 0);
        deleteTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        deleteTv.setLayoutParams(deleteTvParams);
        deleteTv.setBackgroundResource(R.drawable.icon_notification_item_delelte);
        deleteTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete only unchecks the item; the redraw rebuilds the rows without it.
                svo.isChecked = false;
                reDrawNotificationArea();
            }
        });
        relativeLayout.addView(deleteTv);

        TextView bottonLine = new TextView(this);
        RelativeLayout.LayoutParams bottonLineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(this, 1));
        bottonLineParams.setMargins(0, DisplayUtil.dip2px(this, 5), 0, 0);
        bottonLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottonLineParams.addRule(RelativeLayout.BELOW, R.id.bule_color_tv);
        bottonLine.setLayoutParams(bottonLineParams);
        bottonLine.setBackgroundColor(getResources().getColor(R.color.edit_text_normal));
        relativeLayout.addView(bottonLine);
        return relativeLayout;
    }

    /**
     * Asks whether the condition goes into the record note. Either answer dismisses the dialog,
     * sets isNeedUpdateMedical and runs submit, so the flag is fixed before saveToServer reads it.
     * A new dialog is built on each call.
     */
    private void showDialog() {
        tipsDialog = new Dialog(CreatePatientInfosCommunicationsActivity.this,
                R.style.xkmkdialogstyle);
        tipsDialog.setContentView(R.layout.dialog_confirm_medical_item);

        TextView selectNo = (TextView) tipsDialog.findViewById(R.id.select_no);
        TextView selectYes = (TextView) tipsDialog.findViewById(R.id.select_yes);

        selectNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                isNeedUpdateMedical = false;

                submit();
            }
        });

        selectYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                isNeedUpdateMedical = true;
                submit();
            }
        });

        tipsDialog.show();
    }

    /**
     * Sends the preview an unsent notice (isSubmit false) and the recipients as MsgUserVo; its
     * result, under REQUEST_SENDING_PATIENTMEDICAL, brings any send request back to
     * onActivityResult.
     */
    private void jumtoPreView() {
        SendMsgNotice msg = buildPatientCommunicationNotice(false);

        Intent preViewIntent = new Intent(this, PatientCommnunication_MedicalDetailPreViewActivity.class);
        preViewIntent.putExtra("data", msg);

        List<MsgUserVo> fromVos = new ArrayList<>();
        for (Iterator<String> iterators = toUserInfoSet.iterator(); iterators.hasNext();) {
            fromVos.add(TranslateDBObjToVo.getFromVo(iterators.next()));

        }
        preViewIntent.putExtra("receiver", ((Serializable) fromVos));
        startActivityForResult(preViewIntent, REQUEST_SENDING_PATIENTMEDICAL);
    }

    /**
     * Adds a record item dated today (yyyy-MM-dd), holding publicContent's JSON and marked
     * checked, to the selected note, then sends. With no note selected, it first asks the server
     * to init one for this doctor and patient; only a response message of 1 continues, otherwise
     * the server's message is toasted and nothing is sent.
     */
    private void constructMedicalFromPCommnunication() {
        MedicalNoteItem medicalNoteItem = new MedicalNoteItem();
        long l = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        medicalNoteItem.setTime(dateFormat.format(new Date(l)));
        // publicContent is rebuilt here from the current text and imageUploadPaths, the same
        // fields that submitNoticeMsg sets.
        publicContent = new PublicContent();
        publicContent.message = subobjectContentEtv.getText().toString();
        publicContent.imageUrls = imageUploadPaths;
        publicContent.doctorName = currentUser.getName();
        medicalNoteItem.setContent(JSONUtil.toJson(publicContent));
        medicalNoteItem.setType("病情互通");
        medicalNoteItem.setIsChecked(true);

        if (medicalNoteSelected == null) {
            Call<MedicalNoteVo> medicalNoteVoCall = getWebService().initMedicalNote(userId,
                    mPatientInfo.getId());
            requestNetwork(medicalNoteVoCall, true,
                    new NetResponseListener<MedicalNoteVo>() {
                        @Override
                        public void onResponse(MedicalNoteVo body) {
                            if (body.getResponseMsg().equals("1")) {
                                medicalNoteSelected = body;
                                if (medicalNoteSelected != null) {
                                    medicalNoteItem
                                            .setNoteId(medicalNoteSelected.getNote().getId());
                                    List<MedicalNoteItem> medicalNoteItems = medicalNoteSelected
                                            .getItems();
                                    if (medicalNoteItems != null) {
                                        medicalNoteItems.add(medicalNoteItem);
                                    } else {
                                        List<MedicalNoteItem> medicalNoteItems2 = new ArrayList<>();
                                        medicalNoteItems2.add(medicalNoteItem);
                                        medicalNoteSelected.setItems(medicalNoteItems2);
                                    }
                                    saveToServer();

                                } else {
                                    ToastUtils.toast(CreatePatientInfosCommunicationsActivity.this,
                                            "初始化病程记录失败,病情互通未发送.");
                                }
                            } else {
                                ToastUtils.toast(CreatePatientInfosCommunicationsActivity.this,
                                        body.getResponseMsg());
                            }
                        }
                    });
        } else {
            // The item's noteId ties it to the note already selected before it is appended.
            medicalNoteItem.setNoteId(medicalNoteSelected.getNote().getId());
            List<MedicalNoteItem> medicalNoteItems = medicalNoteSelected.getItems();
            if (medicalNoteItems != null) {
                medicalNoteItems.add(medicalNoteItem);
            } else {
                List<MedicalNoteItem> medicalNoteItems1 = new ArrayList<>();
                medicalNoteItems1.add(medicalNoteItem);
                medicalNoteSelected.setItems(medicalNoteItems1);
            }
            saveToServer();

        }
    }

    /**
     * One call both adds the condition to the patient's record and sends the notice. The record
     * message is publicContent's JSON, so submitNoticeMsg must have filled it. Success needs the
     * response message 1; anything else is toasted and the screen stays open.
     */
    private void updateMedicalAndMsg(final SendMsgNotice notice) {
        MedicalAndNoticeVo medicalAndNoticeVo = new MedicalAndNoticeVo();
        medicalAndNoticeVo.setDoctorId(userId);
        medicalAndNoticeVo.setPatientId(mPatientInfo.getId());
        medicalAndNoticeVo.setType("病情互通");
        medicalAndNoticeVo.setMessage(JSONUtil.toJson(publicContent));
        medicalAndNoticeVo.setNotice(notice);
        Call<NoticeResponseBaseVo> medicalCall = getWebService().updateMedicalAndSendMsg(
                medicalAndNoticeVo);
        requestNetwork(medicalCall, true,
                new NetResponseListener<NoticeResponseBaseVo>() {
                    @Override
                    public void onResponse(NoticeResponseBaseVo body) {
                        if (body.getResponseMsg().equals("1")) {
                            XkmCommonDAO xkmCommonDao = XkmDAOFactory.getInstance(
                                    CreatePatientInfosCommunicationsActivity.this).getFactory(
                                            CmnConstants.DaoType.NOTICE);
                            // Builds the same local copy as saveToServer does, plus the sender
                            // type and an update time.
                            notice.setType(NoticeType.MEDICALNOTE);
                            notice.setTo(toUserInfoSet);
                            MsgNotice msgNotice = TranslateDBObjToVo
                                    .translateSendMsgNoticeToMsgNotice(notice);
                            MsgUserVo from = new MsgUserVo();
                            from.id = userId;
                            from.name = userName;
                            from.phone = phone;
                            from.icon = icon;
                            from.type = type;
                            msgNotice.setFrom(from);
                            List<MsgUserVo> toSetVos = new ArrayList<>();
                            for (Iterator<String> iterators = toUserInfoSet.iterator(); iterators
                                    .hasNext();) {
                                toSetVos.add(TranslateDBObjToVo.getFromVo(iterators.next()));
                            }
                            msgNotice.setTo(toSetVos);
                            NoticesPo noticePo = TranslateDBObjToVo
                                    .translateMsgNoticeToNoticesPo(msgNotice);
                            noticePo.setIsRead(true);
                            noticePo.setSid(body.getId());
                            noticePo.setDepartId(departId);
                            noticePo.setUpdatetime(System.currentTimeMillis());
                            CommonUtil.setIsNewCreateItem(true);
                            xkmCommonDao.create(noticePo);

                            Toast.makeText(CreatePatientInfosCommunicationsActivity.this, "已发送.",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        } else
                            Toast.makeText(CreatePatientInfosCommunicationsActivity.this,
                                    body.getResponseMsg(), Toast.LENGTH_LONG).show();
                    }

                });
    }

    private void leftNavClick() {
        showCancelDialog();
    }

    /**
     * The cancel dialog is created once and reused; its confirmation reaches onCommited.
     */
    private void showCancelDialog() {
        if (cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(this);
        }
        cancelDialog.show("cancel");
    }

    /**
     * Confirming cancel sets exit, so the onBackPressed that follows closes the screen instead of
     * asking again.
     */
    @Override
    public void onCommited(Object tag) {
        exit = true;
        onBackPressed();
    }

    /**
     * Back asks for confirmation until exit is set; after that it hides the soft keyboard and
     * closes.
     */
    @Override
    public void onBackPressed() {
        if (exit) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    /**
     * Upload results of the current send, each pairing the task tag with its URL; submit clears
     * the list, and it is sorted before use.
     */
    private List<ImgUploaded> uploadedResult = new ArrayList<>();

    /**
     * Created in the field initializer, so it exists before initParams passes it to
     * ImageHandlerHelper. Completion and failure are handled; the other callbacks do nothing.
     */
    private UploadListener listener = new UploadListener() {

        @Override
        public void onUploadCancelled(UploadTask task) {

        }

        @Override
        public void onUploadComplete(UploadTask task) {
            // The task tag is kept next to the URL so that sorting can put the uploaded images in
            // order.
            uploadedResult.add(new ImgUploaded(task.getTag(), task.getResult().url));
            imageHaveUploadCount += 1;
            Log.d(CreateDeptNoticeActivity.class.getSimpleName(), "已经上传图片个数：" + imageHaveUploadCount);
            // The data source was cut down to remote and local paths in submit(), so its size
            // less the remote paths is the number of uploads to wait for. This holds only while
            // the grid list is not changed during the upload.
            if (imageUploadPaths.size() + imageHaveUploadCount == mImageSelectedAdapter.getDataSource().size()) {
                // Sorted by ImgUploaded's own ordering, then appended after the remote URLs; for
                // example, one remote and two uploaded give three URLs, with the remote one first.
                Collections.sort(uploadedResult);
                for (ImgUploaded uploaded : uploadedResult) {
                    imageUploadPaths.add(uploaded.getUrl());
                }
                submitNoticeMsg();
            }
        }

        @Override
        public void onUploadFailed(UploadTask task, FailReason failReason) {
            // A failed upload hides the progress indicator and toasts; the count does not advance,
            // so this attempt never reaches submitNoticeMsg.
            mHandler.sendEmptyMessage(HIDDEN_PROCESS_IDALOG);
            ToastUtils.toast(CreatePatientInfosCommunicationsActivity.this, "发送失败...");
        }

        @Override
        public void onUploading(UploadTask task) {

        }
    };

}
