/*
 * ARouter HTTP service with three calls: a described request answered through a client callback, a
 * multipart send answered through IHttpCallBack, and cancellation by URL. sendHttpRequest may
 * reject its input with YUParamsException.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obnozo.framework.callback.IHttpCallBack;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.http.HttpInputData;

import java.util.Map;

public interface IYUHttpVolleyClient extends IProvider {

    void sendHttpRequest(HttpInputData inputData, IHttpClientCallback callback) throws YUParamsException;

    void sendMultipartRequest(String url, Map<String, Object> params, Map<String, String> headers, IHttpCallBack listener);

    void cancelHttpRequest(String url);
}
