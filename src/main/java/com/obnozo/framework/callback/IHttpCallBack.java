package com.obnozo.framework.callback;

/**
 * Result of a multipart request.
 */
public interface IHttpCallBack {

    void onSuccess(String responseBody);

    void onFailure(String code, String msg);
}
