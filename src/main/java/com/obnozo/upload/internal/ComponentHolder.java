/*
 * Eager singleton whose config starts as the builder defaults until init replaces it. Each getter
 * reads whichever config is current at the moment of the call.
 */
package com.obnozo.upload.internal;

import android.content.Context;

import com.obnozo.upload.YUUploadererConfig;
import com.obnozo.upload.httpclient.HttpClient;

/**
 * The uploader's settings, set once by YUUploader.initialize.
 */
public class ComponentHolder {

    private static final ComponentHolder INSTANCE = new ComponentHolder();
    private YUUploadererConfig config = YUUploadererConfig.newBuilder().build();

    public static ComponentHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context, YUUploadererConfig config) {
        // Only the config is kept; the context argument is ignored.
        this.config = config;
    }

    public int getReadTimeout() {
        return config.getReadTimeout();
    }

    public int getConnectTimeout() {
        return config.getConnectTimeout();
    }

    /**
     * A fresh client each time: a client holds one connection.
     */
    public HttpClient getHttpClient() {
        return config.getHttpClient().clone();
    }
}
