package com.obnozo.upload;

/**
 * Hears an upload: each change of state with the upload's JSON, then its success with the
 * server's answer, or its error.
 */
public interface OnStateChangeListener {
    void onStateChange(String state);

    void onSuccess(String content);

    void onError(String errorMsg, String content);
}
