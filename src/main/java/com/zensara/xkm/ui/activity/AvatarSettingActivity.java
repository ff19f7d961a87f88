/*
 * Lets the user pick a photo, crop it, upload it and save the resulting URL as the profile icon.
 * onCreate opens the single-photo picker with request 22, and onActivityResult loads the chosen
 * file into the crop layout or closes the screen on cancel. The commit button crops into a temp
 * file and starts an UploadManager. Its onFinish callback sends a single-field update to the
 * server, and on success refreshes the IM profile, stores the URL in preferences and returns it to
 * the caller. Going back cancels whichever upload or update call is still pending.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.zensara.xkm.R;
import com.zensara.xkm.XKMApplication;
import com.zensara.xkm.entity.UpdateEntity;
import com.zensara.xkm.media.UploadManager;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.avatar.ClipImageLayout;

public class AvatarSettingActivity extends XkmBasicTemplateActivity implements View.OnClickListener, UploadManager.OnUploadListener {


    private ClipImageLayout clipImageLayout;
    private UploadManager uploadManager;
    /**
     * Created on the first commit and reused on later commits within this screen.
     */
    private File tempPath;
    /**
     * Kept so onBackPressed can cancel the server update if it is still in flight.
     */
    private Call<BaseVo> updateCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_setting);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);

        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
        // A plain colour fills the crop area until the picked photo arrives.
        clipImageLayout.setDrawable(new ColorDrawable(getResources().getColor(R.color.icon_color2)));

        Intent intent = new Intent(this, ChoosePhotoActivity.class);
        intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_MODE,CynodexConst.VALUE_MODE_SINGLE);
        // Request code 22 is the one onActivityResult checks before reading the picked path.
        startActivityForResult(intent,22);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of the picker closes this screen too, since there is nothing to crop.
        if(resultCode==RESULT_CANCELED){
            finish();
        }
        if(resultCode==RESULT_OK && requestCode==22){
            String path = data.getStringExtra("data");
            clipImageLayout.setDrawable(path,160);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels pending work so that upload and update callbacks do not act after the user has
        // left.
        if(uploadManager!=null)
            uploadManager.cancelTasks();
        if(updateCall!=null)
            updateCall.cancel();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_commit:
                // The dialog is dismissed on crop failure here, in onFail, and in both update
                // callbacks through dimissLoadingDialog.
                progressDialog.show();
                if(tempPath==null)
                    tempPath = CommonUtil.getOutputMediaFileUri(this, 1);
                // When cropping into the temp file fails, the dialog is closed, a failure toast is
                // shown, and no upload starts.
                if(!clipImageLayout.clipToPath(tempPath)) {
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    ToastUtils.toast(this, "更新头像失败...");
                    break;
                }
                if(uploadManager!=null)
                    uploadManager = null;
                // Each commit uses a new manager whose listener is this activity, so onFinish and
                // onFail report on this upload.
                uploadManager = new UploadManager();
                uploadManager.setDeleteFile(true);
                uploadManager.setUploadListener(this);
                uploadManager.uploadImage(tempPath, "doctor/icon", null);
                break;
        }

    }

    /**
     * Receives the uploaded image URL and sends it as the value of the "icon" field for the stored
     * userId.
     */
    @Override
    public void onFinish(String url,File file,String tag) {
        // update server
        UpdateEntity entity = new UpdateEntity();
        entity.setParam("icon");
        entity.setValue(url);
        String userId = SharedPrefenceUtil.getString("userId", null);
        entity.setId(userId);
        updateCall = getWebService().updateSingleParam(entity);
        updateCall.enqueue(new Callback<BaseVo>() {
            @Override
            public void onResponse(Response<BaseVo> response, Retrofit retrofit) {
                dimissLoadingDialog();
                BaseVo vo = response.body();
                // Success requires both HTTP 200 and a response message of "1"; anything else
                // falls through to the failure toast.
                if(response.code()==200 && "1".equals(vo.getResponseMsg())){
                    // notify change profile
                    YWIMKit imKit = XKMApplication.getInstance().getIMKit();
                    String imId = SharedPrefenceUtil.getString("im_account", null);
                    List<String> list = new ArrayList<>(1);
                    list.add(imId);
                    imKit.getContactService().fetchUserProfile(list,"YOUR_IM_APP_KEY",null);
                    ToastUtils.toast(AvatarSettingActivity.this, "更新头像成功...");
                    // Stored so other screens that read "icon" from preferences pick up the new
                    // URL.
                    SharedPrefenceUtil.putString("icon", url);
                    // Whatever the "from" extra holds, the caller receives RESULT_OK with the new
                    // URL under "icon" and this screen finishes.
                    boolean bFrom = getIntent().getBooleanExtra("from", false);
                    Intent intent = new Intent();
                    if(bFrom){
                        intent.putExtra("icon", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        intent.putExtra("icon",url);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    return;
                }
                ToastUtils.toast(AvatarSettingActivity.this, "更新头像失败...");
            }

            @Override
            public void onFailure(Throwable t) {
                dimissLoadingDialog();
                ToastUtils.toast(AvatarSettingActivity.this, "更新头像失败, 请检查您的设置");
            }
        });


    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onCancel(File file) {

    }

    /**
     * A failed upload only closes the progress dialog; no toast is shown.
     */
    @Override
    public void onFail(File file) {
        if(progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
