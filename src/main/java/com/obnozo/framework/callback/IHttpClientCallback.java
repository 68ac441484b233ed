/*
 * Outcome of an HTTP client request: success or error with result data, plus progress.
 */
package com.obnozo.framework.callback;

import com.obnozo.framework.http.HttpResultData;

public interface IHttpClientCallback {

    void onSuccess(HttpResultData resultData);

    void onError(HttpResultData resultData);

    void onProgress();
}
