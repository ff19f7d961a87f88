/*
 * Lets the user edit the photo set of a ward update. A grid shows the images passed in; its extra
 * last cell opens a photo chooser, the other cells open a preview editor, and their results are
 * fed back into the adapter. On commit, the adapter's upload list goes through UploadManager, and
 * the returned URLs are collected once the finished count reaches the batch size. callNetwork then
 * puts the adapter's contain list in front and posts the result with the stored department id. A
 * success response returns the final URL list to the caller and closes the screen.
 */
package com.zensara.xkm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zensara.xkm.R;
import com.zensara.xkm.adapter.NewDeptNotAdapter;
import com.zensara.xkm.entity.ImgUploaded;
import com.zensara.xkm.media.UploadManager;
import com.zensara.xkm.util.JSONUtil;
import com.zensara.xkm.util.LogUtil;
import com.zensara.xkm.util.SharedPrefenceUtil;
import com.zensara.xkm.util.ToastUtils;
import com.zensara.xkm.vo.BaseVo;
import com.zensara.xkm.vo.WardDynamicVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;

import cynodex.com.tools.CynodexConst;
import cynodex.com.tools.album.ChoosePhotoActivity;
import cynodex.com.tools.album.PreviewEditActivity;

/**
 * 编辑病房动态
 */
public class WardDynamicEditActivity extends XkmBasicTemplateActivity implements View.OnClickListener {

    protected final static String TAG = WardDynamicEditActivity.class.getSimpleName();

    /**
     * Request codes that route onActivityResult: 22 marks a chooser result, 21 a preview-editor
     * result.
     */
    private int REQUEST_IMAGE = 22;
    private int REQUEST_IMAGE_EDIT = 21;

    /**
     * Pending update request, kept so onBackPressed can cancel it; it stays null until callNetwork
     * runs.
     */
    private Call<BaseVo> call;
    private NewDeptNotAdapter albumAdapter;
    private GridView gridView;
    /**
     * Upload results gathered in the order onFinish fires; cleared at the start of each run and
     * sorted before use.
     */
    private List<ImgUploaded> uploadedResult = new ArrayList<>();
    /**
     * Finished uploads in the current run; onClick resets it to 0 before each run because onFinish
     * compares it with the batch size.
     */
    private int count;
    /**
     * URL list for the request; recreated per run, filled after sorting, then prefixed with the
     * kept images in callNetwork.
     */
    private ArrayList<String> resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ward_dynamic_edit);
        initViews();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initViews() {
        findViewById(R.id.tv_title).setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.grid_view);
        ArrayList<String> images = getIntent().getStringArrayListExtra("data");
        albumAdapter = new NewDeptNotAdapter(this, images);
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the cell after the last image, which adds
                // photos; with 3 images, position 3 opens the chooser and positions 0 to 2 open
                // the preview.
                if (position == albumAdapter.getList().size()) {
                    // 最后添加照片
                    Intent intent = new Intent();
                    intent.setClass(WardDynamicEditActivity.this, ChoosePhotoActivity.class);
                    // The chooser's limit is the adapter's count minus one, read at tap time.
                    int limit = albumAdapter.getCount() - 1;
                    intent.putExtra(CynodexConst.KEY_IMAGE_CHOOSE_LIMIT, limit);
                    startActivityForResult(intent, REQUEST_IMAGE);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(WardDynamicEditActivity.this, PreviewEditActivity.class);
                    intent.putExtra("position", position);
                    // The whole list goes to the preview with the tapped index, and the list the
                    // editor returns replaces it wholesale below.
                    intent.putExtra("data", albumAdapter.getList());
                    startActivityForResult(intent, REQUEST_IMAGE_EDIT);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // A missing "mode" extra defaults to 2, which takes the multi-select branch; only mode
            // 3 returns a single string.
            int mode = data.getIntExtra("mode", 2);
            if (mode == 3) {
                // 单图编辑
                String url = data.getStringExtra("data");
                albumAdapter.update(url);
            } else {
                // 自选情况
                List<String> urls = data.getStringArrayListExtra("data");
                albumAdapter.update(urls);
            }
        } else if (requestCode == REQUEST_IMAGE_EDIT && resultCode == RESULT_OK) {
            List<String> urls = data.getStringArrayListExtra("data");
            albumAdapter.replace(urls);
        }
    }

    @Override
    public void onBackPressed() {
        // The pending request, if any, is cancelled after the default back handling, so leaving
        // the screen abandons an update still in flight.
        super.onBackPressed();
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                onBackPressed();
                break;
            case R.id.tv_commit:
                count = 0;
                // 判断是否是编辑模式
                boolean edit = getIntent().getBooleanExtra("edit", false);
                LogUtil.i(TAG, "is edit mode: " + edit);
                if (!edit) {
                    // 创建内容
                    ArrayList<String> list = albumAdapter.getList();
                    if (list == null || list.isEmpty()) {
                        ToastUtils.toast(this, "请选择要发布的相片...");
                        return;
                    }
                }
                // The guard keeps repeated taps from showing the dialog a second time.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                // Only the adapter's upload list is uploaded; images in its contain list are added
                // to the request later without uploading.
                uploadImages(albumAdapter.getUploadList());
                break;
        }
    }

    private void uploadImages(final List<String> images) {
        resultList = new ArrayList<>();

        // clear list
        uploadedResult.clear();

        if (images != null && !images.isEmpty()) {
            UploadManager uploadManager = new UploadManager();
            uploadManager.setUploadListener(new UploadManager.OnUploadListener() {
                @Override
                public void onFinish(String url, File file, String tag) {
                    // Completion is counted, not tracked per file: with 3 images, the third
                    // onFinish makes count equal 3 and sends the request once.
                    count++;
                    uploadedResult.add(new ImgUploaded(tag, url));
                    LogUtil.i(TAG, count + "-count, upload finish: " + url);
                    if (count == images.size()) {
                        // Sorting by ImgUploaded's own ordering fixes the URL order before
                        // copying, whichever upload finished first.
                        Collections.sort(uploadedResult);
                        for (ImgUploaded uploaded : uploadedResult) {
                            resultList.add(uploaded.getUrl());
                        }
                        callNetwork(resultList);
                    }
                }

                @Override
                public void onProgress(long progress, long total) {

                }

                @Override
                public void onCancel(File file) {

                }

                @Override
                public void onFail(File file) {
                    dimissLoadingDialog();
                    ToastUtils.toast(WardDynamicEditActivity.this, "编辑病房动态失败...");
                }
            });

            for (String path : images) {
                // All uploads go to the same remote folder and start together; results arrive
                // through the listener above.
                uploadManager.uploadImage(new File(path), "doctor/dynamic", null);
            }
        } else {
            // With nothing new to upload, the request is sent at once with the empty list.
            callNetwork(resultList);
        }

    }

    private void callNetwork(ArrayList<String> resultList) {
        List<String> contains = albumAdapter.getContainList();
        if (contains != null && !contains.isEmpty()) {
            // Kept images are inserted at index 0 so they come before new URLs; kept [a, b] and
            // uploaded [c] give [a, b, c].
            resultList.addAll(0, contains);
        }
        // The department id comes from shared preferences, or an empty string if none is stored.
        String departId = SharedPrefenceUtil.getString("departId", "");
        final WardDynamicVo wardDynamic = new WardDynamicVo();
        wardDynamic.setImages(resultList);
        LogUtil.i(TAG, "result: " + JSONUtil.toJson(wardDynamic));
        call = getWebService().updateWardDynamic(departId, wardDynamic);
        requestNetwork(call, false, new NetResponseListener<BaseVo>() {
            @Override
            public void onResponse(BaseVo body) {
                dimissLoadingDialog();
                // Only a response message of "1" counts as success; the combined list is then
                // returned to the caller as "data" and the screen finishes.
                if ("1".equals(body.getResponseMsg())) {
                    ToastUtils.toast(WardDynamicEditActivity.this, "编辑病房动态成功, 返回病房动态界面...");
                    Intent data = new Intent();
                    data.putExtra("data", resultList);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.toast(WardDynamicEditActivity.this, "编辑病房动态失败...");
                }
            }
        });
    }
}
