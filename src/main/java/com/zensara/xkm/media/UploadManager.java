/*
 * Uploads local files to the Alibaba media service under one namespace, each into a directory
 * chosen by the caller or fixed by the method. One shared UploadListener turns the service's
 * progress, failure, completion and cancel callbacks into calls on the single OnUploadListener the
 * caller set. After failure, completion or cancel it deletes the local file when
 * setDeleteFile(true) is in effect. uploadImage and uploadImageLimit record their task ids so that
 * cancelTasks can cancel them together, while pause, resume and cancel act on one id.
 * uploadImageLimit first shrinks the image on a background executor and writes it as a JPEG to a
 * temp file, then uploads that file.
 */
package com.zensara.xkm.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.activeandroid.util.IOUtils;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.media.MediaService;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.zensara.xkm.util.CommonUtil;
import com.zensara.xkm.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import cynodex.com.tools.BitmapUtils;

/**
 * 多媒体服务图片上传
 */
public class UploadManager {

    private static final String NAMESPACE = "xkm";

    private final String MEDIA_SERVICE_BASE_DIR = "doctor/";

    public static final String MEDIA_SERVICE_ICON_DIR = "doctor/icon";

    public static final String MEDIA_SERVICE_CERTIFICATE_DIR = "doctor/certificate";

    public static final String MEDIA_SERVICE_WARD_DYNAMIC = "doctor/dynamic";

    public static final String MEDIA_SERVICE_DEPT_NOTICE = "doctor/department";

    public static final String MEDIA_SERVICE_MEDIC_NOTICE = "doctor/medical";

    public static final String MEDIA_SERVICE_PATIENT_NOTICE = "doctor/patient";

    /**
     * Resolves to "doctor/other"; only uploadFile uses it.
     */
    private final String MEDIA_SERVICE_OTHER_DIR = MEDIA_SERVICE_BASE_DIR + "other";

    /**
     * Read at each callback, so setting a new receiver also redirects events from uploads already
     * running.
     */
    private OnUploadListener uploadListener;

    /**
     * Main-thread handler; it is used only for the failure report in uploadImageLimit.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    private MediaService mediaService;

    /**
     * When true, the local file is deleted after an upload fails, completes or is cancelled. This
     * includes the caller's own source file in uploadImage, uploadCertificate and uploadFile.
     */
    private boolean deleteFile;

    /**
     * Shared by every upload and by resume, so all tasks report through the same uploadListener
     * field.
     */
    private UploadListener listener = new UploadListener() {
        @Override
        public void onUploading(UploadTask task) {
            if (uploadListener != null) {
                // Passes the task's current and total values unchanged.
                uploadListener.onProgress(task.getCurrent(), task.getTotal());
            }
        }

        @Override
        public void onUploadFailed(UploadTask task, FailReason failReason) {
            LogUtil.i("多媒体服务上传失败",
                    "Failed: " + task.getFile().getAbsolutePath() + ", code: "
                    + failReason.getCode() + ", reason: " + failReason.getMessage());

            if (uploadListener != null) {
                uploadListener.onFail(task.getFile());
            }

            // Deletion comes after the listener call, so the receiver is handed the file before it
            // can be removed.
            checkDeleteFile(task.getFile());
        }

        @Override
        public void onUploadComplete(UploadTask task) {
            UploadTask.Result result = task.getResult();
            LogUtil.i("多媒体服务上传完成", "目录: " + result.dir + ", 文件名: " + result.name + ", URL: " + result.url);

            if (uploadListener != null) {
                // The tag is the elapsed-time text set by uploadImage or uploadImageLimit;
                // uploadCertificate and uploadFile set no tag.
                uploadListener.onFinish(result.url, task.getFile(), task.getTag());
            }

            checkDeleteFile(task.getFile());
        }

        @Override
        public void onUploadCancelled(UploadTask task) {
            if (uploadListener != null) {
                uploadListener.onCancel(task.getFile());
            }

            checkDeleteFile(task.getFile());

            LogUtil.i("多媒体服务取消上传", "cancel: " + task.getFile().getAbsolutePath());
        }
    };

    /**
     * Ids recorded by uploadImage and uploadImageLimit. Entries stay after their task ends, and
     * cancelTasks passes each one to cancelUpload.
     */
    private Set<String> uploadTasks;

    public UploadManager() {
        uploadTasks = new HashSet<>();
    }

    public void setDeleteFile(boolean deleteFile) {
        this.deleteFile = deleteFile;
    }

    /**
     * Reaches only recorded ids, so uploads started through uploadCertificate or uploadFile are
     * not cancelled here.
     */
    public void cancelTasks() {
        if (uploadTasks != null) {
            for (String uploadTask : uploadTasks) {
                getMediaService().cancelUpload(uploadTask);
            }
        }
    }

    /**
     * Fetches the service from the SDK on first use and reuses it afterwards; the second null
     * check inside the class lock stops two threads from both fetching it.
     */
    private MediaService getMediaService() {
        if (mediaService == null) {
            synchronized (UploadManager.class) {
                if (mediaService == null) {
                    mediaService = AlibabaSDK.getService(MediaService.class);
                }
            }
        }

        return mediaService;
    }

    private void checkDeleteFile(File file) {
        // Does nothing unless deletion is enabled and the file still exists; the result of delete
        // is ignored.
        if (deleteFile && file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * @param aliases 别名，可为空
     */
    public String uploadImage(File file, String dir, @Nullable String aliases) {
        UploadOptions.Builder builder = new UploadOptions.Builder();

        // Null or empty aliases leave the option unset.
        if (!TextUtils.isEmpty(aliases)) {
            builder.aliases(aliases);
        }

        // XXX: 按业务场景指定子目录，例如：upload/icon, upload/detail
        UploadOptions options = builder.tag(String.valueOf(SystemClock.elapsedRealtime()))
                .dir(dir).needRecorder(true).blockSize(2 * 1024 * 1024).build();

        // The options above tag the task with the milliseconds since boot as text, so two calls in
        // the same millisecond share a tag. They also split the file into blocks of 2 * 1024 *
        // 1024 = 2,097,152 bytes. The returned id is recorded for cancelTasks.
        String taskId = getMediaService().upload(file, NAMESPACE, options, listener);
        if (uploadTasks != null) {
            uploadTasks.add(taskId);
        }

        return taskId;
    }

    /**
     * 限制上传图像大小后再上传
     * -> 宽：720
     * -> 高：1280
     */
    public void uploadImageLimit(final String path, final String dir, final File tempFile) {
        // These options carry only a tag and a directory, with no aliases, block size or recorder
        // setting, unlike uploadImage.
        UploadOptions options = new UploadOptions.Builder()
                .tag(String.valueOf(SystemClock.elapsedRealtime())).dir(dir).build();

        // Decoding, writing and starting the upload all happen on CommonUtil.SERVICE. The method
        // returns before any of them, and the task id is never handed to the caller.
        CommonUtil.SERVICE.submit(new Runnable() {
            @Override
            public void run() {
                // A null result here makes compress throw inside the try, which is caught and
                // leaves written false.
                Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(new File(path), 720, 1280);

                FileOutputStream outputStream = null;
                boolean written = false;

                try {
                    outputStream = new FileOutputStream(tempFile);
                    // Overwrites tempFile with a quality-90 JPEG; written is true only if compress
                    // reports success.
                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Recycling in finally releases the pixels even when writing throws.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    IOUtils.closeQuietly(outputStream);
                }

                // An image that could not be decoded or written is not uploaded. It is reported as
                // failed on the main thread, because listeners update the screen.
                if (!written) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uploadListener != null) {
                                uploadListener.onFail(tempFile);
                            }
                            checkDeleteFile(tempFile);
                        }
                    });
                    return;
                }

                // Uploads the resized temp file, not the file at path, and records the id from
                // this background thread.
                String taskId = getMediaService().upload(tempFile, NAMESPACE, options, listener);
                if (uploadTasks != null) {
                    uploadTasks.add(taskId);
                }
            }
        });
    }

    public String uploadCertificate(File file, @Nullable String aliases) {
        UploadOptions.Builder builder = new UploadOptions.Builder();

        if (!TextUtils.isEmpty(aliases)) {
            builder.aliases(aliases);
        }

        // XXX: 按业务场景指定子目录，例如：upload/icon, upload/detail
        UploadOptions options = builder.dir(MEDIA_SERVICE_CERTIFICATE_DIR)
                .needRecorder(true).blockSize(5 * 1024 * 1024).build();

        // Certificates go to doctor/certificate in blocks of 5 * 1024 * 1024 = 5,242,880 bytes,
        // with no tag. The id is returned but not recorded, so cancelTasks does not reach it.
        return getMediaService().upload(file, NAMESPACE, options, listener);
    }

    public String uploadFile(File file, @Nullable String aliases) {
        UploadOptions.Builder builder = new UploadOptions.Builder();

        if (!TextUtils.isEmpty(aliases)) {
            builder.aliases(aliases);
        }

        // XXX: 按业务场景指定子目录，例如：upload/icon, upload/detail
        UploadOptions options = builder.dir(MEDIA_SERVICE_OTHER_DIR)
                .needRecorder(true).blockSize(6 * 1024 * 1024).build();

        // Goes to doctor/other in blocks of 6 * 1024 * 1024 = 6,291,456 bytes, with no tag. The id
        // is returned but not recorded for cancelTasks.
        return getMediaService().upload(file, NAMESPACE, options, listener);
    }

    public void pause(String taskId) {
        getMediaService().pauseUpload(taskId);
    }

    public void resume(String taskId) {
        // Passes the shared listener again, so the resumed task keeps reporting through
        // uploadListener.
        getMediaService().resumeUpload(taskId, listener);
    }

    /**
     * Leaves the id in the set used by cancelTasks.
     */
    public void cancel(String taskId) {
        getMediaService().cancelUpload(taskId);
    }

    public void setUploadListener(OnUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Receiver for upload events. onFail also receives the temp file when uploadImageLimit cannot
     * produce an image.
     */
    public interface OnUploadListener {
        void onProgress(long progress, long total);

        void onFinish(String url, File file, String tag);

        void onFail(File file);

        void onCancel(File file);
    }
}
