/*
 * Uploads local images through the Alibaba media SDK, held in one shared instance. init stores the
 * context, starts the SDK's asynchronous initialisation and keeps the upload listener. The static
 * mediaService is assigned only when initialisation succeeds, so uploadFile can run only after
 * that callback has fired. Uploads either send the file as it is or first shrink it to bytes on
 * the CommonUtil.SERVICE executor, and the returned task id is kept in mTaskId.
 */
package com.zensara.xkm.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.utils.BitmapUtils;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.io.File;

public class ImageHandlerHelper {

    private static ImageHandlerHelper instances;
    private Context mContext;
    private UploadListener mListener;
    /**
     * Stays null until the SDK init callback reports success, and it is static, so every caller
     * shares the same service.
     */
    public static MediaService mediaService;
    /**
     * Holds the id of the most recent upload; in the compressed path it is written later, from the
     * executor thread.
     */
    public String mTaskId;

    private ImageHandlerHelper() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ImageHandlerHelper getInstance() {
        if (instances == null) {
            instances = new ImageHandlerHelper();
        }
        return instances;
    }

    /**
     * The context must be set before initAlibabaSDK runs, because the SDK init call reads
     * mContext.
     */
    public void init(Context context, UploadListener listener) {
        mContext = context;

        initAlibabaSDK();
        mListener = listener;
    }

    public void uploadFile(final String path, boolean compress) {
        if (TextUtils.isEmpty(path)) {
            Log.d(ImageHandlerHelper.class.getSimpleName(), "请选择图片!!!!");
            return;
        } else {
            // A random "image_" + UUID alias is given to every upload. The compressed path also
            // uses it as the file name for the byte upload, and the tag is the elapsed-realtime
            // clock at the time of the call.
            final String fileName = "image_" + StringUtils.getUUID();
            final File file = new File(path);
            final UploadOptions options = new UploadOptions.Builder()
                    .tag(String.valueOf(SystemClock.elapsedRealtime()))
                    .aliases(fileName)
                    .build();
            if (!compress) {  //不需要压缩
                mTaskId = mediaService.upload(new File(path), "xkm", options, mListener);
            } else {  //需要压缩
                CommonUtil.SERVICE.submit(new Runnable() {
                    @Override
                    public void run() {
                        File imgFile = new File(path);
                        LogUtil.e(ImageHandlerHelper.class.getSimpleName(), "--------------->imgFile path:" + imgFile.length());
                        // Shrinking runs off the calling thread. If it returns null, nothing is
                        // uploaded and mTaskId keeps its previous value.
                        byte[] data = BitmapUtils.getSmallBitmapBytes(path, 600, 800, 90);
                        if (data != null) {
                            Log.e(ImageHandlerHelper.class.getSimpleName(), "compress  olderSize:" + file.length() / 1024 + " kb    newSize:" + data.length / 1024 + "  kb");
                            mTaskId = mediaService.upload(data, fileName, "xkm", options, mListener);
                        } else {
                            Log.e(ImageHandlerHelper.class.getSimpleName(), "getSmallBitmapBytes  fail");
                        }
                    }
                });

            }
        }
    }


    /**
     * On failure only a log line is written, so mediaService stays null and later uploads have no
     * service.
     */
    public void initAlibabaSDK() {
        AlibabaSDK.asyncInit(mContext, new InitResultCallback() {
            @Override
            public void onSuccess() {
                Log.e(ImageHandlerHelper.class.getSimpleName(), "AlibabaSDK   onSuccess");
                mediaService = AlibabaSDK.getService(MediaService.class);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e(ImageHandlerHelper.class.getSimpleName(), "AlibabaSDK onFailure  msg:" + msg + " code:" + code);
            }
        });
    }
}
