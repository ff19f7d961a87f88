// Stand-in for the Alibaba media (upload) service: "uploads" copy into the app's files dir, under media.images.example.
package com.alibaba.sdk.android.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each upload is copied on a worker thread to
 * files/media.images.example/&lt;namespace&gt;/&lt;dir&gt;/&lt;name&gt;; the listener hears about it on
 * the main thread, and the task's result url is the copy's absolute path, which holds the host
 * name the app takes for uploaded (NewDeptNotAdapter). Tasks can be cancelled, paused and resumed
 * until they finish.
 */
public class MediaService {

    private static final int PENDING = 0, RUNNING = 1, PAUSED = 2, CANCELLED = 3;
    private static final int CHUNK = 256 * 1024;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, UploadTask> tasks = new HashMap<>();
    private final Map<String, Integer> states = new HashMap<>();

    public String upload(File file, String namespace, UploadOptions options, UploadListener listener) {
        String name = file == null ? null : file.getName();
        if (options != null && options.getAliases() != null && options.getAliases().length() > 0) {
            name = options.getAliases();
            String source = file == null ? "" : file.getName();
            int dot = source.lastIndexOf('.');
            if (name.indexOf('.') < 0 && dot > 0) {
                name += source.substring(dot);
            }
        }
        return start(new UploadTask(newId(), file, null, name, namespace, options, listener));
    }

    public String upload(byte[] data, String name, String namespace, UploadOptions options, UploadListener listener) {
        return start(new UploadTask(newId(), null, data, name, namespace, options, listener));
    }

    public void cancelUpload(String taskId) {
        UploadTask task;
        synchronized (this) {
            task = tasks.get(taskId);
            Integer state = states.get(taskId);
            if (task == null || state == null) {
                return;
            }
            states.put(taskId, CANCELLED);
            if (state == RUNNING) {
                return; // the worker stops at the next chunk and reports it
            }
            tasks.remove(taskId);
            states.remove(taskId);
        }
        post(task, CANCELLED, null);
    }

    public void pauseUpload(String taskId) {
        synchronized (this) {
            Integer state = states.get(taskId);
            if (state != null && (state == PENDING || state == RUNNING)) {
                states.put(taskId, PAUSED);
            }
        }
    }

    public void resumeUpload(String taskId, UploadListener listener) {
        UploadTask task;
        synchronized (this) {
            task = tasks.get(taskId);
            Integer state = states.get(taskId);
            if (task == null || state == null || state != PAUSED) {
                return;
            }
            if (listener != null) {
                task.setListener(listener);
            }
            states.put(taskId, PENDING);
        }
        submit(task);
    }

    private String newId() {
        return UUID.randomUUID().toString();
    }

    private String start(UploadTask task) {
        synchronized (this) {
            tasks.put(task.getId(), task);
            states.put(task.getId(), PENDING);
        }
        submit(task);
        return task.getId();
    }

    private void submit(final UploadTask task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                copy(task);
            }
        });
    }

    /** The state of a task, checked between chunks; RUNNING is set when a pending task starts. */
    private synchronized int state(String id, boolean starting) {
        Integer state = states.get(id);
        if (state == null) {
            return CANCELLED;
        }
        if (starting && state == PENDING) {
            states.put(id, RUNNING);
            return RUNNING;
        }
        return state;
    }

    private synchronized void finish(String id) {
        tasks.remove(id);
        states.remove(id);
    }

    private void copy(UploadTask task) {
        String id = task.getId();
        if (state(id, true) != RUNNING) {
            return; // paused or cancelled before it started
        }
        Context context = AlibabaSDK.getContext();
        if (context == null) {
            finish(id);
            post(task, -1, new FailReason(1, "AlibabaSDK.asyncInit was not called"));
            return;
        }
        if (task.getName() == null || (task.getData() == null && (task.getFile() == null || !task.getFile().isFile()))) {
            finish(id);
            post(task, -1, new FailReason(2, "nothing to upload: " + task.getFile()));
            return;
        }
        String dir = task.getNamespace() == null ? "" : task.getNamespace();
        UploadOptions options = task.getOptions();
        if (options != null && options.getDir() != null && options.getDir().length() > 0) {
            dir = dir + "/" + options.getDir();
        }
        // Nothing is sent over the network, unlike the real service, which uploads the data to a
        // remote server; here the bytes stay on the device.
        File folder = new File(context.getFilesDir(), "media.images.example/" + dir);
        File target = new File(folder, task.getName());
        long total = task.getData() != null ? task.getData().length : task.getFile().length();
        InputStream in = null;
        OutputStream out = null;
        int stoppedAs = RUNNING;
        try {
            folder.mkdirs();
            in = task.getData() != null ? new ByteArrayInputStream(task.getData()) : new FileInputStream(task.getFile());
            out = new FileOutputStream(target);
            byte[] buffer = new byte[CHUNK];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                stoppedAs = state(id, false);
                if (stoppedAs != RUNNING) {
                    break;
                }
                out.write(buffer, 0, read);
                done += read;
                task.setProgress(done, total);
                post(task, RUNNING, null);
            }
        } catch (IOException e) {
            close(in, out);
            target.delete();
            finish(id);
            post(task, -1, new FailReason(3, e.getMessage()));
            return;
        }
        close(in, out);
        if (stoppedAs == PAUSED) {
            target.delete(); // resumeUpload copies it again from the start
            return;
        }
        if (stoppedAs == CANCELLED) {
            target.delete();
            finish(id);
            post(task, CANCELLED, null);
            return;
        }
        UploadTask.Result result = new UploadTask.Result();
        result.dir = dir;
        result.name = task.getName();
        // The url is a local file path in this stub, whereas the real service returns a web
        // address for the uploaded file.
        result.url = target.getAbsolutePath();
        task.setResult(result);
        finish(id);
        post(task, PENDING, null);
    }

    private static void close(InputStream in, OutputStream out) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** what: RUNNING = progress, PENDING = complete, CANCELLED = cancelled, -1 = failed. */
    private void post(final UploadTask task, final int what, final FailReason reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                UploadListener listener = task.getListener();
                if (listener == null) {
                    return;
                }
                if (what == RUNNING) {
                    listener.onUploading(task);
                } else if (what == PENDING) {
                    listener.onUploadComplete(task);
                } else if (what == CANCELLED) {
                    listener.onUploadCancelled(task);
                } else {
                    listener.onUploadFailed(task, reason);
                }
            }
        });
    }
}
