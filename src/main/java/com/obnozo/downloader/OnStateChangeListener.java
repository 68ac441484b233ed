package com.obnozo.downloader;

/**
 * Hears a download: each change of state with the download's JSON, then its success, or its
 * error.
 */
public interface OnStateChangeListener {
    void onStateChange(String state);

    void onSuccess(String content);

    void onError(String errorMsg, String content);
}
