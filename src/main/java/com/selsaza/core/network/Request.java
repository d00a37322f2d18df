package com.selsaza.core.network;

import java.util.Map;

/** A plain HTTP request run by _Requests; build it with Request.create()...build(). */
public class Request {

    public interface OnProgressListener {
        /** progress in percent; totalSize is 0 when the server sends no length */
        void onProgress(int progress, int requestedSize, int totalSize);

        boolean isCanceled();
    }

    public String url;
    public String method = "GET";
    public Map<String, ?> body;
    public String file;
    public long downloadCacheTime;
    public OnProgressListener progressListener;

    private Request() {
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Request request = new Request();

        public Builder setUrl(String url) {
            request.url = url;
            return this;
        }

        /** GET, POST or DOWNLOAD */
        public Builder setMethod(String method) {
            request.method = method;
            return this;
        }

        public Builder setBody(Map<String, ?> body) {
            request.body = body;
            return this;
        }

        public Builder setFile(String file) {
            request.file = file;
            return this;
        }

        /** a file downloaded less than this many ms ago is not downloaded again */
        public Builder setDownloadCacheTime(long downloadCacheTime) {
            request.downloadCacheTime = downloadCacheTime;
            return this;
        }

        public Builder setProgressListener(OnProgressListener progressListener) {
            request.progressListener = progressListener;
            return this;
        }

        public Request build() {
            return request;
        }
    }
}
