// Stand-in for the Alibaba media SDK upload options and their builder.
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {

    private final String tag;
    private final String aliases;
    private final String dir;

    private UploadOptions(Builder builder) {
        this.tag = builder.tag;
        this.aliases = builder.aliases;
        this.dir = builder.dir;
    }

    public String getTag() {
        return tag;
    }

    /** The stored file name, or null to keep the source name. */
    public String getAliases() {
        return aliases;
    }

    /** The folder under the namespace, or null. */
    public String getDir() {
        return dir;
    }

    public static class Builder {
        private String tag;
        private String aliases;
        private String dir;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder aliases(String aliases) {
            this.aliases = aliases;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        /** Resumable uploads need no record here: a copy is done in one pass. */
        public Builder needRecorder(boolean needRecorder) {
            return this;
        }

        /** Kept for the callers; the local copy is not split into blocks. */
        public Builder blockSize(int blockSize) {
            return this;
        }

        public UploadOptions build() {
            return new UploadOptions(this);
        }
    }
}
