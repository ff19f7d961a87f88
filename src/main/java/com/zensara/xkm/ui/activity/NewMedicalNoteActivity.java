/*
 * Screen for writing a medical note or note item with a type, a date, free text and up to six
 * pictures. It either creates a new entry or edits an item passed in as the "data" extra. A commit
 * click validates the form and uploads any local pictures through UploadManager. Only when every
 * upload has finished does it call callNetwork with the sorted URLs. callNetwork then either
 * creates the entry on the server and saves the reply locally through MedicalSaveTask, or updates
 * the server item and the matching local row. The upload counter, the result lists and the two
 * pending calls are fields shared by these steps, and a back press cancels them before leaving
 * through a confirmation dialog.
 */
package com.zensara.xkm.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.zensara.xkm.R;
import com.zensara.xkm.adapter.NewDeptNotAdapter;
import com.zensara.xkm.db.model.MedicalItemModel;
import com.zensara.xkm.db.model.MedicalNoteModel;
import com.zensara.xkm.entity.ImgUploaded;
import com.zensara.xkm.entity.MedicalNote4Create;
import com.zensara.xkm.entity.MedicalNoteItem;
import com.zensara.xkm.entity.PublicContent;
import com.zensara.xkm.manager.SimpleCacheManager;
import com.zensara.xkm.manager.TimelineManager;
import com.zensara.xkm.media.UploadManager;
import com.zensara.xkm.presenter.MedicalSaveTask;
import com.zensara.xkm.presenter.OnMedicalNoteSavedListener;
import com.zensara.xkm.ui.dialogs.CancelDialog;
import com.zensara.xkm.ui.dialogs.NormalEditDialog;
import com.zensara.xkm.ui.dialogs.NormalNoteDialog;
import com.zensara.xkm.ui.fragment.DateTimeDialog;
import com.zensara.xkm.ui.fragment.PopMenuList;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.MedicalNoteVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.album.PreviewEditActivity;

/**
 * Acts as its own listener for clicks, for the custom-type edit dialog, for the commit of the
 * cancel dialog and for the local save callback.
 */
public class NewMedicalNoteActivity extends XkmBasicTemplateActivity implements View.OnClickListener,
        NormalEditDialog.OnEditCommitListener, NormalNoteDialog.OnCommitListener, OnMedicalNoteSavedListener{
    protected static final String TAG = "NewMedicalNoteActivity";

    private GridView gridView;
    private NewDeptNotAdapter albumAdapter;

    private PopMenuList popMenuList;
    private List<CharSequence> menuList;
    private NormalEditDialog editDialog;
    private EditText etContent;

    private DateTimeDialog dateTimeDialog;
    private TextView tvTime, tvChoose, tvCommit;
    private SimpleDateFormat sf;
    /**
     * Request code for the photo chooser; the preview screen uses the literal 17, and
     * onActivityResult tells the two apart by these values.
     */
    private int REQUEST_IMAGE = 22;
    private CancelDialog cancelDialog;
    /**
     * Set only by the cancel dialog's commit; onBackPressed leaves the screen only when this is
     * true and otherwise asks first.
     */
    boolean exit;
    /**
     * Kept so onBackPressed can cancel a pending create request; updateCall serves the same
     * purpose for the edit path.
     */
    private Call<MedicalNoteVo> call;
    private Call<BaseVo> updateCall;
    private UploadManager uploadManager;
    /**
     * Number of finished uploads in the current batch; it is reset to zero on each commit and
     * compared with the batch size in onFinish.
     */
    private volatile int count = 0;
    /**
     * Pairs of upload tag and URL, gathered in completion order and sorted once the batch is
     * complete.
     */
    private List<ImgUploaded> uploadedResult = new ArrayList<ImgUploaded>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_note_new);

        gridView = (GridView) findViewById(R.id.grid_view);
        etContent = (EditText) findViewById(R.id.et_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvTime.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        tvChoose = (TextView) findViewById(R.id.tv_choose);
        tvChoose.setOnClickListener(this);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);

        // The time field starts as today's date in yyyy-MM-dd form, and the field's text is later
        // sent unchanged as the note time.
        sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        tvTime.setText(sf.format(calendar.getTimeInMillis()));

        albumAdapter = new NewDeptNotAdapter(this, null);
        // Caps the grid at six pictures, which matches the max passed to the chooser below.
        albumAdapter.setMaxSize(6);
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the picture count is the cell after the last picture and
                // opens the chooser; any lower position is a picture and opens the preview screen
                // at that index.
                if(position == albumAdapter.getList().size()){
                    Intent intent = new Intent();
                    intent.setClass(NewMedicalNoteActivity.this, ChoosePhotoActivity.class);
                    // The chooser limit is derived from the adapter's cell count minus one, while
                    // the chooser also receives the absolute max of 6.
                    int limit = albumAdapter.getCount() - 1;
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MAX, 6);
                    startActivityForResult(intent,REQUEST_IMAGE);
                }else {
                    Animation ani = AnimationUtils.loadAnimation(NewMedicalNoteActivity.this,R.anim.fab_scale_up);
                    view.startAnimation(ani);
                    Intent intent = new Intent();
                    intent.setClass(NewMedicalNoteActivity.this, PreviewEditActivity.class);
                    //获取点中图片的位置，跳转至相应的位置
                    intent.putExtra("position", position);
                    intent.putExtra("data", albumAdapter.getList());
                    //根据点击的图标，进入选择或浏览模式
                    startActivityForResult(intent,17);
                }
            }
        });

        // In editing mode, an item passed as the serializable "data" extra prefills the form;
        // callNetwork reads the same extra again to choose update over create.
        MedicalItemModel itemModel = (MedicalItemModel)  getIntent().getSerializableExtra("data");
        if(itemModel != null){
            setData(itemModel);
        }
    }

    /**
     * Copies the time, type and JSON content into the form. The time is copied only when
     * non-empty, so today's default otherwise stays. The content is parsed as PublicContent; its
     * message fills the text box and its image URLs replace the grid's list. If parsing yields
     * null, the text and pictures stay empty.
     */
    private void setData(MedicalItemModel itemModel){
        String time = itemModel.getTime();
        if(!TextUtils.isEmpty(time)){
            tvTime.setText(time);
        }

        String content = itemModel.getContent();

        tvChoose.setText(itemModel.getType());

        if(content != null) {
            PublicContent publicContent = JSONUtil.fromJson(content, PublicContent.class);
            if(publicContent != null){
                etContent.setText(publicContent.message);
                albumAdapter.replace(publicContent.imageUrls);
            }
         }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the grid unchanged.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_IMAGE){
                // The chooser reports mode 3 with a single path in "data"; any other mode, with 2
                // as the default when absent, carries a list of paths. Both kinds are added
                // through update, whereas the preview screen's returned list replaces the current
                // one wholesale.
                int mode = data.getIntExtra("mode", 2);
                if(mode == 3){
                    String url = data.getStringExtra("data");
                    albumAdapter.update(url);
                }else{
                    List<String> urls = data.getStringArrayListExtra("data");
                    albumAdapter.update(urls);
                }
            }else if(requestCode == 17){
                ArrayList<String> list = data.getStringArrayListExtra("data");
                albumAdapter.replace(list);
            }
        }
    }

    /**
     * Built once and reused; its commit callback is this activity's onCommited.
     */
    private void showCancelDialog(){
        if(cancelDialog == null) {
            cancelDialog = new CancelDialog(this);
            cancelDialog.setOnCommitListener(this);
        }
        cancelDialog.show("cancel");
    }

    @Override
    public void onClick(View v) {
        // Every handled click first hides the soft keyboard.
        hideInputMethod();
        switch (v.getId()){
            case R.id.tv_commit:
                String type = tvChoose.getText().toString();
                String timeString = tvTime.getText().toString();
                // Validation runs in this order: type, then date, then content. The text may be
                // empty as long as at least one picture is present.
                if(TextUtils.isEmpty(type)){
                    ToastUtils.toast(this, "请选择备忘类型...");
                    return;
                }
                if(TextUtils.isEmpty(timeString)){
                    ToastUtils.toast(this, "请选择日期...");
                    return;
                }
                String text = etContent.getText().toString();
                ArrayList<String> images = albumAdapter.getList();
                if(TextUtils.isEmpty(text) && (images == null || images.isEmpty())){
                    ToastUtils.toast(this, "请输入备忘内容...");
                    return;
                }
                // Resets the upload counter before a new batch, so a second commit after a failed
                // upload starts counting from zero again.
                count = 0;
                showLoadingDialog();
                // The adapter's upload list decides the path: a null or empty list goes straight
                // to callNetwork with a null image list, and otherwise the pictures are uploaded
                // first.
                List<String> uploadingList = albumAdapter.getUploadList();
                if(uploadingList == null || uploadingList.isEmpty()){
                    // The three strings must stay in this order (type, time, text) because
                    // callNetwork reads them as params[0], params[1] and params[2].
                    callNetwork((List<String>)null, type, timeString, text);
                }else {
                    uploadImages(uploadingList, type, timeString, text);
                }
                break;
            case R.id.tv_time:
                initDateDialog();
                dateTimeDialog.show();
                break;
            case R.id.tv_choose:
                initPopmenuList(v);
                break;
            case R.id.tv_cancel:
                showCancelDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the type menu once: four fixed types, then the user's cached custom types, then a
     * last entry drawn as an add icon (an ImageSpan over a one-character string). More than six
     * text entries triggers a fixed list height. Later calls only show the existing menu.
     */
    private void initPopmenuList(View v){
        if(popMenuList == null){
            popMenuList = new PopMenuList(this, true);
            popMenuList.setMenuList(null);
            popMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    popMenuList.dismiss();
                    // This local count is the menu size and shadows the upload counter field. The
                    // last position is the add icon, which opens the dialog for a custom type.
                    int count = popMenuList.getMenusCount();
                    if(count - 1 == position){
                        initEditDialog();
                        editDialog.show("type", "自定义备忘类别", "", "请输入自定义备忘类别");
                    }else {
                        CharSequence menu = popMenuList.getMenuItem(position);
                        tvChoose.setText(menu);
                    }
                }
            });
            SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(this);
            // Custom types are cached per user id taken from shared preferences.
            String userId = SharedPrefenceUtil.getString("userId", null);
            List<String> types = cacheManager.getMedicalTypes(userId);
            menuList = new ArrayList<CharSequence>();
            menuList.add("查房记录");
            menuList.add("化验");
            menuList.add("影像");
            menuList.add("手术");
            if(types != null) {
                menuList.addAll(types);
            }
            if(menuList.size() > 6){
                popMenuList.fixListViewHeight();
            }
            SpannableString spannableString = new SpannableString("1");
            ImageSpan addIcon = new ImageSpan(this, R.drawable.icon_add_gray);
            spannableString.setSpan(addIcon, 0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menuList.add(spannableString);
            popMenuList.addMenus(menuList);
        }
        popMenuList.showWithAlpha(v);
    }

    private void initEditDialog() {
         if(editDialog == null){
            editDialog = new NormalEditDialog(this);
             editDialog.setOnEditCommitListener(this);
        }
    }

    /**
     * Hides the keyboard only when the input method is active and some view has focus, because the
     * window token comes from that focused view.
     */
    private void hideInputMethod(){
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if(im.isActive() && focus != null){
            im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sorted URLs of the current upload batch, rebuilt for each batch and handed to callNetwork.
     */
    private List<String> resultList;
    /**
     * params carries type, time and text unchanged through to callNetwork.
     */
    private void uploadImages(final List<String> images,final String... params){
        // Both lists are cleared on every call, so results from an earlier batch never mix in.
        resultList = new ArrayList<String>();
        uploadedResult.clear();
        if(images != null && !images.isEmpty()){
            // A new UploadManager is created for each batch; onBackPressed cancels its tasks
            // through this field.
            uploadManager = null;
            uploadManager = new UploadManager();
            uploadManager.setDeleteFile(true);
            uploadManager.setUploadListener(new UploadManager.OnUploadListener() {
                @Override
                public void onProgress(long current, long total) {

                }

                @Override
                public void onCancel(File file) {

                }

                @Override
                public void onFinish(String url, File file, String tag) {
                    // Results that arrive after the screen has started finishing are dropped and
                    // not counted.
                    if(NewMedicalNoteActivity.this.isFinishing()){
                        return;
                    }
                    count++;
                    uploadedResult.add(new ImgUploaded(tag, url));
                    // Only the last finishing upload sends the request. For example, with three
                    // pictures the third onFinish sees count 3, sorts the three tagged results by
                    // ImgUploaded's ordering and passes their URLs on. A failure never increments
                    // count, so that batch stops before callNetwork.
                    if(count == images.size()){
                        Collections.sort(uploadedResult);
                        for(ImgUploaded uploaded:uploadedResult){
                            resultList.add(uploaded.getUrl());
                        }
                        callNetwork(resultList, params);
                    }

                }

                @Override
                public void onFail(File file) {
                    // Each failing file dismisses the loading dialog and shows the failure toast.
                    dimissLoadingDialog();
                    ToastUtils.toast(NewMedicalNoteActivity.this, "新建病情备忘失败...");
                }
            });
            for(String path : images){
                // Each upload gets its own temporary output file from CommonUtil.
                File temFile = CommonUtil.getOutputMediaFileUri(this, 1);
                uploadManager.uploadImageLimit(path, "doctor/medical", temFile);
            }
        }else{
            // With no images, the request goes out at once with the empty result list.
            callNetwork(resultList, params);
        }
    }

    /**
     * Builds the PublicContent payload, then chooses create or update by whether the intent
     * carries a "data" item.
     */
    private void callNetwork(List<String> images, final String... params){
        String type = params[0];
        String time = params[1];
        String text = params[2];

        PublicContent content = new PublicContent();
        if(!TextUtils.isEmpty(text)){
            content.message = text;
        }
        // A null list becomes an empty one, so the grid's kept URLs can still be inserted.
        if(images != null) {
            content.imageUrls = images;
        }else{
            content.imageUrls = new ArrayList<String>();
        }
        List<String> contains = albumAdapter.getContainList();
        if(contains != null && !contains.isEmpty()){
            // URLs from getContainList are inserted at index 0, so they come before the newly
            // uploaded ones; for example, kept [a, b] and uploaded [c] give [a, b, c].
            content.imageUrls.addAll(0, contains);
        }

        content.doctorName = SharedPrefenceUtil.getString("name", null);
        final MedicalItemModel itemModel = (MedicalItemModel)getIntent().getSerializableExtra("data");
        // When creating, the "item" extra selects the item endpoint over the note endpoint.
        final boolean isItem = getIntent().getBooleanExtra("item", false);
        if(itemModel == null) {
            final TimelineManager timelineManager = TimelineManager.getInstance(this);
            // The stored MEDICAL_NOTE timeline value is sent along with the create request.
            long timeline = timelineManager.get(TimelineManager.LineType.MEDICAL_NOTE);
            MedicalNote4Create medicalNote = new MedicalNote4Create();
            String userId = SharedPrefenceUtil.getString("userId", null);
            medicalNote.setDoctorId(userId);
            String patientId = getIntent().getStringExtra("patient");
            medicalNote.setPatientId(patientId);
            medicalNote.setType(type);
            medicalNote.setTime(time);
            // Content is serialized into the request at this point, so the payload sent is
            // whatever content holds here.
            medicalNote.setContent(JSONUtil.toJson(content));
            content.doctorName = SharedPrefenceUtil.getString("name", "");

            if (isItem) {
                LogUtil.i(TAG, "new noteItem");
                call = getWebService().createMdicalItem(medicalNote, timeline);
            } else {
                LogUtil.i(TAG, "new note");
                call = getWebService().createMedicalNote(medicalNote, timeline);
            }
            LogUtil.i(TAG, "new request " + JSONUtil.toJson(medicalNote));
            requestNetwork(call, false, new NetResponseListener<MedicalNoteVo>() {
                @Override
                public void onResponse(final MedicalNoteVo body) {
                    // A response message of "1" means success. Only then is the note saved locally,
                    // and the timeline advanced to the server's time once the save committed.
                    if ("1".equals(body.getResponseMsg())) {
                        MedicalSaveTask saveTask = new MedicalSaveTask();
                        saveTask.setOnSavedListener(new OnMedicalNoteSavedListener() {
                            @Override
                            public void onMedicalNoteSaved(String tag, MedicalNoteModel model) {
                                if (model != null) {
                                    timelineManager.put(body.getTime(), TimelineManager.LineType.MEDICAL_NOTE);
                                }
                                NewMedicalNoteActivity.this.onMedicalNoteSaved(tag, model);
                            }
                        });
                        // The save runs through MedicalSaveTask with the server body; its callback
                        // advances the timeline and then runs this activity's onMedicalNoteSaved.
                        saveTask.execute(body);
                    } else {
                        ToastUtils.toast(NewMedicalNoteActivity.this, "新建病情备忘失败...");
                    }
                    // The loading dialog is dismissed for both outcomes, right after the save is
                    // started.
                    dimissLoadingDialog();
                }
            });
        }else{
            LogUtil.i(TAG, "update noteItem");

            // On the edit path, the model read from the intent is updated first. It is then copied
            // into a MedicalNoteItem keyed by item id and note id, which is the object sent to the
            // server.
            itemModel.setContent(JSONUtil.toJson(content));
            itemModel.setType(type);
            itemModel.setTime(time);
            MedicalNoteItem item = new MedicalNoteItem();
            item.setType(type);
            item.setTime(time);
            item.setContent(itemModel.getContent());
            item.setId(itemModel.getItemId());
            item.setNoteId(itemModel.getNoteId());
            LogUtil.i(TAG, "update noteItem, request " + JSONUtil.toJson(item));
            updateCall = getWebService().updateMedicalItem(item);
            requestNetwork(updateCall, true, new NetResponseListener<BaseVo>() {
                @Override
                public void onResponse(BaseVo body) {
                    if ("1".equals(body.getResponseMsg())) {
                        LogUtil.i(TAG, "save noteItem " + itemModel.getId());
                        // The local row is looked up by item_id and note_id and overwritten inside
                        // a transaction. If no row matches, the resulting exception is caught and
                        // the transaction ends without being marked successful. The screen still
                        // broadcasts, toasts and finishes in that case.
                        try {
                            ActiveAndroid.beginTransaction();
                            MedicalItemModel medicalItemModel = new Select().from(MedicalItemModel.class).
                                    where("item_id = ? and note_id = ?",itemModel.getItemId(),itemModel.getNoteId()).executeSingle();
                            medicalItemModel.setContent(itemModel.getContent());
                            medicalItemModel.setTime(itemModel.getTime());
                            medicalItemModel.setType(itemModel.getType());
                            medicalItemModel.save();
                            ActiveAndroid.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ActiveAndroid.endTransaction();
                        }
                        callMedicalNoteChange();
                        ToastUtils.toast(NewMedicalNoteActivity.this, "更新成功...");
                        finish();
                    } else {
                        ToastUtils.toast(NewMedicalNoteActivity.this, "更新失败...");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        popMenuList = null;
        dateTimeDialog = null;
        call = null;
        updateCall = null;
    }

    /**
     * Broadcasts a content-change intent tagged xkm_medical_note_change, after both a successful
     * create and a successful update.
     */
    private void callMedicalNoteChange(){
        Intent intent = new Intent("xkm.content.change.receiver");
        intent.putExtra("tag", "xkm_medical_note_change");
        sendBroadcast(intent);
    }

    /**
     * The dialog is created once and shows the date only, with the time part hidden. Confirming it
     * copies the dialog's title text into the time field.
     */
    private void initDateDialog() {
        if (dateTimeDialog == null) {
            dateTimeDialog = new DateTimeDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tvTime.setText(dateTimeDialog.getTitleText());
                }
            });
            dateTimeDialog.setTimeVisibility(View.GONE);
            dateTimeDialog.setTitleText("选择日期");
        }
    }

    @Override
    public void onEditCommited(EditText view, CharSequence content) {
        tvChoose.setText(content);
        SimpleCacheManager cacheManager = SimpleCacheManager.getInstance(this);
        String userId = SharedPrefenceUtil.getString("userId", null);
        cacheManager.putMedicalTypes(userId, content.toString());
        if(menuList != null) {
            menuList.add(menuList.size() - 1, content);
            popMenuList.setMenuList(menuList);
            if(menuList.size() > 6){
               popMenuList.fixListViewHeight();
            }
        }
    }

    @Override
    public void onCommited(Object tag) {
        exit = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if(uploadManager != null){
            uploadManager.cancelTasks();
        }
        if(call != null){
            call.cancel();
        }
        if(updateCall != null){
            updateCall.cancel();
        }
        if(exit){
            super.onBackPressed();
        }else {
            showCancelDialog();
        }
    }

    @Override
    public void onMedicalNoteSaved(String tag, MedicalNoteModel medicalNoteModel) {
        ToastUtils.toast(NewMedicalNoteActivity.this, "新建病情备忘成功...");
        callMedicalNoteChange();

        Intent intent = new Intent();
        intent.setClass(NewMedicalNoteActivity.this, MedicalDetailActivity.class);
        if(medicalNoteModel == null){
            LogUtil.i(TAG, "medicalNoteModel is null");
            String noteId = getIntent().getStringExtra("note");
            String patient = getIntent().getStringExtra("patient");
            intent.putExtra("note", noteId);
            intent.putExtra("patient", patient);
        }else{
            LogUtil.i(TAG, "medicalNoteModel is not null");
            intent.putExtra("note", medicalNoteModel.getNoteId());
            intent.putExtra("patient", medicalNoteModel.getPatientId());
            intent.putExtra("name", medicalNoteModel.getName());
        }
        intent.putExtra("tag", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
