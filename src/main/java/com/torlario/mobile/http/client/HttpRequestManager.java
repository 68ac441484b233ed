/*
 * Sends GET and POST requests through a caller-supplied Volley queue and reports each outcome to
 * an IHttpClientCallback as one HttpResultData. Each request gets a listener whose callbacks all
 * write into the same result object: escaped response headers, the status code, the body parsed as
 * a JSON object, or the code, header and message taken from an error. Every request gets a retry
 * policy built from the timeout, RETRY_NUM and BACKOFF_MULT. Every request is also tagged with the
 * MD5 digest of its URL, so doCancel removes every queued request for that URL. POST chooses a
 * form or JSON request from the Content-Type header and records start and end times on the result.
 */
package com.torlario.mobile.http.client;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormRequest;
import com.google.gson.JsonObject;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.common.IRequstInfoListener;
import com.torlario.mobile.http.common.YUJsonObjectRequest;
import com.torlario.mobile.http.exception.YUHttpException;
import com.torlario.mobile.http.exception.YUHttpExceptionEngine;
import com.torlario.mobile.http.security.HttpSecurityUtils;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.security.sign.MD5Util;
import fox.core.util.LogHelper;
import fox.core.util.json.GsonHelper;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestManager {

    /**
     * A Class object, not a string, serves as the log tag for LogHelper.
     */
    private static Class TAG = HttpRequestManager.class;
    /**
     * Never assigned, so it keeps Java's default of 0 and DefaultRetryPolicy allows no retries
     * after the first attempt.
     */
    private static int RETRY_NUM;
    /**
     * Milliseconds, so 20 seconds; used whenever a caller supplies no timeout.
     */
    private static int TIMEOUT = 20000;
    /**
     * With zero retries the backoff multiplier never takes effect.
     */
    private static float BACKOFF_MULT = 1.0F;

    private HttpRequestManager() {
    }

    static void doGet(RequestQueue queue, String url, final Map<String, String> requestMap, final IHttpClientCallback callback) {
        doGet(queue, url, requestMap, TIMEOUT, callback);
    }

    /**
     * The timeout is in milliseconds, and requestMap is sent as the request headers.
     */
    static void doGet(RequestQueue queue, String url, final Map<String, String> requestMap, int timeout, final IHttpClientCallback callback) {
        final HttpResultData outputData = new HttpResultData();
        YUJsonObjectRequest getRequest = new YUJsonObjectRequest(Request.Method.GET, url,
                new IRequstInfoListener() {
                    @Override
                    public Map<String, String> setRequestHeader() {
                        return requestMap;
                    }

                    @Override
                    public void getResponseHeader(Map<String, String> header) {
                        // Headers are stored after escaping double quotes, never as received.
                        outputData.setHeader(headerEscape(header));
                    }

                    @Override
                    public void responseStatueCode(int code) {
                        outputData.setStatusCode(String.valueOf(code));
                    }

                    @Override
                    public void response(Object object) {
                        JsonObject jsonObject = GsonHelper.toJsonObject(object.toString(), JsonObject.class);
                        outputData.setData(jsonObject);
                        // An exception thrown by the caller's success handler is logged here, so
                        // it does not propagate out of the listener.
                        try {
                            callback.onSuccess(outputData);
                        } catch (Exception e) {
                            LogHelper.info(TAG, e.getMessage());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // YUHttpExceptionEngine turns the Volley error into the code, header and
                        // message the caller sees in place of the normal response fields.
                        YUHttpException exception = YUHttpExceptionEngine.handlerException(error);
                        outputData.setStatusCode(exception.getErrorCode());
                        outputData.setHeader(exception.getHeader());
                        outputData.setMessage(exception.getMessage());
                        callback.onError(outputData);
                    }
                    @Override
                    public void onCance() {
                        // A cancelled request reaches the caller through onError, with "onCance"
                        // as the message.
                        outputData.setMessage("onCance");
                        callback.onError( outputData);
                    }
                });
        getRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, RETRY_NUM, BACKOFF_MULT));
        // Tagging by URL digest is what lets doCancel find this request later from the URL alone.
        getRequest.setTag(getTag(url));
        queue.add(getRequest);
    }

    static void doDelete() {

    }

    static void doHeader() {

    }

    static void doPatch() {

    }

    static void doPut() {

    }


    static void doPost(RequestQueue queue, final String url, final String content, final Map<String, String> requestMap, final IHttpClientCallback callback) {
        doPost(queue, url, content, requestMap, TIMEOUT, callback);
    }

    /**
     * requestMap and content must be non-null, since both are dereferenced below; the Content-Type
     * entry in requestMap decides which request type is built.
     */
    static void doPost(RequestQueue queue, final String url, final String content, final Map<String, String> requestMap, int timeout, final IHttpClientCallback callback) {
        final HttpResultData outputData = new HttpResultData();
        LogHelper.info(TAG, "");
        String contentType = requestMap.get("Content-Type");
        IRequstInfoListener jsonObjectListener = new IRequstInfoListener() {
            @Override
            public Map<String, String> setRequestHeader() {
                return requestMap;
            }

            @Override
            public void getResponseHeader(Map<String, String> header) {
                outputData.setHeader(headerEscape(header));
            }

            @Override
            public void responseStatueCode(int code) {
                outputData.setStatusCode(String.valueOf(code));
            }

            @Override
            public void response(Object object) {
                JsonObject jsonObject = GsonHelper.toJsonObject(object.toString(), JsonObject.class);
                LogHelper.info(HttpRequestManager.class, " http request success response " + jsonObject.toString());
                outputData.setData(jsonObject);
                // The working key is saved only when the response headers pass checkSercurity and
                // the request carried a non-empty "consult" header.
                if (checkSercurity(outputData.getHeader())) {
                    String consult = requestMap.get("consult");
                    if (!TextUtils.isEmpty(consult)) {
                        HttpSecurityUtils.saveWorkingKey();
                    }
                }

                // The end time must be set before getRequestTime is logged on the next line.
                outputData.endRequestTime = System.currentTimeMillis();
                LogHelper.info(HttpRequestManager.class, " http request success by url = " + url + " costtime " + outputData.getRequestTime());
                try {
                    callback.onSuccess(outputData);
                } catch (Exception e) {
                    LogHelper.info(TAG, e.getMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the server's "code" header when a response reached the client at all.
                if (error.networkResponse != null) {
                    String exceptionCode = error.networkResponse.headers.get("code");
                    LogHelper.info(HttpRequestManager.class, " error code " + exceptionCode);
                }


                YUHttpException exception = YUHttpExceptionEngine.handlerException(error);
                outputData.setStatusCode(exception.getErrorCode());
                outputData.setHeader(exception.getHeader());
                outputData.setMessage(exception.getMessage());
                outputData.endRequestTime = System.currentTimeMillis();
                LogHelper.info(HttpRequestManager.class, " http request errors  by url = " + url + " \n content " + content.toString());
                LogHelper.info(HttpRequestManager.class, " http request error code = " + exception.getErrorCode() + " error msg = " + exception.getLocalizedMessage());
                callback.onError(outputData);
            }

            @Override
            public void onCance() {
                outputData.setMessage("onCance");
                callback.onError(outputData);
            }
        };
        Request request;
        // For example, "application/x-www-form-urlencoded; charset=UTF-8" contains the form type,
        // so the content is parsed into a string map for a FormRequest. "application/json", or a
        // missing header, sends the raw content in a YUJsonObjectRequest.
        if (null != contentType && contentType.contains("application/x-www-form-urlencoded")) {
            request = new FormRequest(url, ParseUtil.getParserFactory().getStringMap(content), jsonObjectListener);
        } else {
            request = new YUJsonObjectRequest(Request.Method.POST, url, content, jsonObjectListener);
        }
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, RETRY_NUM, BACKOFF_MULT));
        request.setTag(getTag(url));
        // The start time is set just before queueing, so the measured time covers queueing, the
        // network round trip and parsing.
        outputData.startRequestTime = System.currentTimeMillis();
        LogHelper.info(HttpRequestManager.class, " http request start by url = " + url + " startRequestTime " + outputData.startRequestTime + " \n content " + content.toString());
        queue.add(request);
    }

    /**
     * Copies the headers, putting a backslash before each double quote, so a"b becomes a\"b.
     * Entries with null values are dropped, and a null map gives an empty map.
     */
    private static HashMap<String, String> headerEscape(Map<String, String> header) {
        HashMap<String, String> newHeaders = new HashMap<>();
        if (header != null) {
            for (String key : header.keySet()) {
                String value = header.get(key);
                if (value != null) {
                    String val = value.replaceAll("\"", "\\\\\"");
                    newHeaders.put(key, val);
                }
            }
        }
        return newHeaders;
    }

    /**
     * Fails on null or empty headers. Passes when no "code" header exists. Otherwise passes only
     * when the code's string form is "0", so {code=1} fails. A code key mapped to null becomes
     * "null" and fails.
     */
    static boolean checkSercurity(Map<String, String> headers) {
        if (null != headers && headers.size() != 0) {
            if (headers.containsKey("code")) {
                String code = String.valueOf(headers.get("code"));
                if (!code.equals("0")) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Cancels every request in this queue whose tag equals the MD5 digest of the URL.
     */
    static void doCancel(RequestQueue queue, String url) {
        queue.cancelAll(getTag(url));
    }

    /**
     * Digests the URL's bytes in the platform default charset and returns null if MD5 is
     * unavailable.
     */
    private static String getTag(String url) {
        String tag = null;
        try {
            tag = MD5Util.digestMD5(url.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return tag;
    }
}
