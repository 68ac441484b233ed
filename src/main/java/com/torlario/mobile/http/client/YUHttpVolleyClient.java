/*
 * Routed singleton implementing IYUHttpVolleyClient. It validates the request, picks one of three
 * lazily created Volley queues from the SSL flag and the "ssl_verify_type" setting, and hands GET
 * and POST work to HttpRequestManager. For GET it builds encoded headers; for POST it builds
 * headers and encrypted content together under a lock on HttpSecurityUtils. Multipart uploads
 * built from byte arrays and strings always use the queue without certificate checks. Cancelling
 * by URL reaches every queue created so far. Failures that occur before a request is queued are
 * returned through the callback rather than thrown, except for missing parameters.
 */
package com.torlario.mobile.http.client;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obnozo.config.R;
import com.obnozo.framework.callback.IHttpCallBack;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUExceptionCode;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.IYUHttpVolleyClient;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.multipart.MultipartEntity;
import com.torlario.mobile.http.multipart.MultipartRequest;
import com.torlario.mobile.http.security.HttpSecurityUtils;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/obnozo_http/YUHttpVolleyClient")
public class YUHttpVolleyClient implements IYUHttpVolleyClient {

    /**
     * Volatile because cancelHttpRequest reads these fields without the lock that getRequestQueue
     * holds while creating them.
     */
    private volatile RequestQueue requestQueue;
    private volatile RequestQueue weakRequestQueue;
    private volatile RequestQueue noVerifyRequestQueue;

    /**
     * Compared with the "ssl_verify_type" preference to choose how a verifying request is handled.
     */
    private static final String SSL_NO_VERIFY = "0";
    private static final String SSL_WEAK_VERIFY = "-1";

    /**
     * The holder class is initialised on first use, so the instance is created lazily and only
     * once.
     */
    public static YUHttpVolleyClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final YUHttpVolleyClient INSTANCE = new YUHttpVolleyClient();
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Synchronized so each queue is created at most once. With sslverify false, a plain Volley
     * queue is used. With sslverify true, the setting "0" throws, "-1" uses the weak queue, and
     * any other value, including the empty default, uses the main queue. The weak and main queues
     * are both built from R.raw.ca_root and differ only in their final flag.
     */
    public synchronized RequestQueue getRequestQueue(boolean sslverify) throws CertificateNotYetValidException, CertificateExpiredException {
        Context appContext = Platform.getInstance().getApplicationContext();
        LogHelper.info(YUHttpVolleyClient.class, " getRequestQueue sslverify " + sslverify);

        String ssl_verify_type = ConfigPreference.getInstance().getString("ssl_verify_type", "");
        if (sslverify) {
            if (SSL_NO_VERIFY.equals(ssl_verify_type)) {
                throw new CertificateNotYetValidException("证书无效");
            } else if (SSL_WEAK_VERIFY.equals(ssl_verify_type)) {
                if (weakRequestQueue == null) {
                    weakRequestQueue = Volley.newRequestQueue(appContext, null, -1, true, R.raw.ca_root,true);
                }
                return weakRequestQueue;
            } else {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(appContext, null, -1, true, R.raw.ca_root,false);
                }
                return requestQueue;
            }
        } else {
            if (noVerifyRequestQueue == null) {
                noVerifyRequestQueue = Volley.newRequestQueue(appContext);
            }
            return noVerifyRequestQueue;
        }

    }


    @Override
    public void sendHttpRequest(HttpInputData inputData, IHttpClientCallback callback) throws YUParamsException {
        String method = inputData.getMethod();
        if (!isVerifyParams(inputData)) {
            throw new YUParamsException(YUExceptionCode.YU_NETWORK_PARAMS.getErrorCode(), YUExceptionCode.YU_NETWORK_PARAMS.getMessage());
        }
        // The queue chosen for this request.
        RequestQueue requestQueue = null;
        try {
            requestQueue = getRequestQueue(inputData.sslVerify);
        } catch (CertificateNotYetValidException | CertificateExpiredException ex) {
            LogHelper.info(YUHttpVolleyClient.class, " exception CertificateNotYetValidException 1");
            // A certificate problem becomes an onError result with status "50404" instead of an
            // exception.
            callback.onError(getErrorHttpResultData("50404", ex.getMessage()));
            return;
        }
        if (method.equals("GET")) {
            HashMap<String, String> requestMap = HttpSecurityUtils.resetEncodeHeader("GET", inputData);
            // A timeout of 0 selects the default 20000 ms; any other value is taken as seconds, so
            // 15 becomes 15000 ms.
            if (inputData.timeout == 0) {
                HttpRequestManager.doGet(requestQueue, inputData.getUrl(), requestMap, callback);
            } else {
                HttpRequestManager.doGet(requestQueue, inputData.getUrl(), requestMap, inputData.getTimeout() * 1000, callback);
            }
        } else if (method.equals("POST")) {
            // getParameter must be non-null, because it is turned into a string here before
            // encryption.
            String content = inputData.getParameter().toString();
            HashMap<String, String> requestMap;
            String newContent;
            // The key a request negotiates in its header is the one its content is encrypted with.
            synchronized (HttpSecurityUtils.class) {
                requestMap = HttpSecurityUtils.resetEncodeHeader("POST", inputData);
                newContent = HttpSecurityUtils.getEncodeContent(content, inputData.getIsEncrypt());
            }
            // No content is sent when encryption fails.
            if (newContent == null) {
                callback.onError(getErrorHttpResultData("50404", "encrypt failed"));
                return;
            }
            if (inputData.timeout == 0) {
                HttpRequestManager.doPost(requestQueue, inputData.getUrl(), newContent, requestMap, callback);
            } else {
                HttpRequestManager.doPost(requestQueue, inputData.getUrl(), newContent, requestMap, inputData.getTimeout() * 1000, callback);
            }
        } else if (method.equals("PUT")) {
            HttpRequestManager.doPut();
        } else if (method.equals("DELETE")) {
            HttpRequestManager.doDelete();
        } else if (method.equals("HEAD")) {
            HttpRequestManager.doHeader();
        } else if (method.equals("OPTIONS")) {
            // not supported, ignored
        } else if (method.equals("TRACE")) {
            // not supported, ignored
        } else if (method.equals("PATCH")) {
            HttpRequestManager.doPatch();
        } else {
            // Any method string not matched above is reported as "UNKNOW ERROR" with status
            // "50404".
            callback.onError(getErrorHttpResultData("50404", "UNKNOW ERROR"));
        }
    }

    /**
     * Only the status code and message are set on the returned result.
     */
    private HttpResultData getErrorHttpResultData(String statueCode, String msg) {
        HttpResultData resultData = new HttpResultData();
        resultData.setStatusCode(statueCode);
        resultData.setMessage(msg);
        return resultData;
    }

    @Override
    public void sendMultipartRequest(String url, Map<String, Object> params, Map<String, String> headers, IHttpCallBack listener) {
        MultipartEntity builder = new MultipartEntity();
        if (null != params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof byte[]) {
                    builder.addBinaryPart(entry.getKey(), (byte[]) entry.getValue());
                } else if (entry.getValue() instanceof String) {
                    builder.addStringPart(entry.getKey(), (String) entry.getValue());
                }
            }
        }
        sendMultipartRequest(url, builder, headers, listener);
    }

    private void sendMultipartRequest(String url, MultipartEntity multipartBuilder, final Map<String, String> header, final IHttpCallBack listener) {
        MultipartRequest multipartRequest = new MultipartRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error, or one without a network response, is reported as "-1" with a
                // timeout message. Otherwise the HTTP status and the body are passed on, with the
                // body decoded in the default charset or "null" when absent.
                if (null == error) {
                    listener.onFailure("-1", "timeout exception");
                } else if (error.networkResponse == null) {
                    listener.onFailure("-1", "timeout exception");
                } else {
                    byte[] data = error.networkResponse.data;
                    listener.onFailure(error.networkResponse.statusCode + "", data == null ? String.valueOf((Object) null) : new String(data));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The caller's header map is returned unchanged as the request headers.
                return header;
            }
        };
        multipartRequest.setmMultiPartEntity(multipartBuilder);
        // Uploads get a fixed 10000 ms timeout and no retries, whatever the caller sets elsewhere.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        try {
            // Multipart uploads always go to the queue that performs no certificate checks.
            getRequestQueue(false).add(multipartRequest);
        } catch (CertificateNotYetValidException | CertificateExpiredException e) {
            LogHelper.info(YUHttpVolleyClient.class, " exception CertificateNotYetValidException 2");
            listener.onFailure("50400", e.getMessage());
        }
    }

    @Override
    public void cancelHttpRequest(String url) {
        // An empty or null URL cancels nothing.
        if (!TextUtils.isEmpty(url)) {
            // A request may sit in any of the three queues.
            for (RequestQueue queue : new RequestQueue[]{requestQueue, weakRequestQueue, noVerifyRequestQueue}) {
                if (queue != null) {
                    HttpRequestManager.doCancel(queue, url);
                }
            }
        }
    }

    private boolean isVerifyParams(HttpInputData inputData) {
        if (TextUtils.isEmpty(inputData.getUrl())) return false;
        if (TextUtils.isEmpty(inputData.getMethod())) return false;
        return true;
    }
}
