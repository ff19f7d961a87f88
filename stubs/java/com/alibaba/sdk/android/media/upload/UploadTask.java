// Stand-in for the Alibaba media SDK upload task: its progress, source file, tag and result.
package com.alibaba.sdk.android.media.upload;

import java.io.File;

public class UploadTask {

    private final String id;
    private final File file;
    private final byte[] data;
    private final String name;
    private final String namespace;
    private final UploadOptions options;
    private volatile UploadListener listener;
    private volatile long current;
    private volatile long total;
    private volatile Result result;

    public UploadTask(String id, File file, byte[] data, String name, String namespace,
                      UploadOptions options, UploadListener listener) {
        this.id = id;
        this.file = file;
        this.data = data;
        this.name = name;
        this.namespace = namespace;
        this.options = options;
        this.listener = listener;
        this.total = data != null ? data.length : (file != null ? file.length() : 0);
    }

    public String getId() {
        return id;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    /** The source file, or null for an upload of bytes. */
    public File getFile() {
        return file;
    }

    /** The tag of the options the upload was started with. */
    public String getTag() {
        return options == null ? null : options.getTag();
    }

    /** Null until the upload completes. */
    public Result getResult() {
        return result;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public UploadOptions getOptions() {
        return options;
    }

    public UploadListener getListener() {
        return listener;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setProgress(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        public String dir;
        public String name;
        /** The absolute path of the stored copy. */
        public String url;
    }
}
