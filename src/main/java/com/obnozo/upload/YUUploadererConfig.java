/*
 * Immutable timeouts and client, built only through Builder. The builder's fields start at 20000
 * for both timeouts and a new DefaultHttpClient, and build copies them into final fields.
 */
package com.obnozo.upload;

import com.obnozo.upload.httpclient.DefaultHttpClient;
import com.obnozo.upload.httpclient.HttpClient;

/**
 * The uploader's settings: timeouts and the HTTP client each upload is sent with.
 */
public class YUUploadererConfig {

    private final int readTimeout;
    private final int connectTimeout;
    private final HttpClient httpClient;
    private boolean databaseEnabled;

    /**
     * Values are copied out of the builder here, so the config does not depend on the builder
     * after build.
     */
    private YUUploadererConfig(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
        httpClient = builder.httpClient;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Uploads are kept in memory only; a stored queue is not offered.
     */
    public void setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
    }

    public static class Builder {
        private int readTimeout = 20000;
        private int connectTimeout = 20000;
        /**
         * This client serves as a template. ComponentHolder clones it for each upload, so this
         * instance itself is never used for a connection.
         */
        private HttpClient httpClient = new DefaultHttpClient();

        public YUUploadererConfig build() {
            return new YUUploadererConfig(this);
        }
    }
}
