package com.torlario.mobile.http.common;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * What a request asks of its caller (headers) and reports back (response headers, status code,
 * body, error, cancellation).
 */
public interface IRequstInfoListener {

    Map<String, String> setRequestHeader();

    void getResponseHeader(Map<String, String> header);

    void responseStatueCode(int code);

    /**
     * The body; its toString() is JSON object text.
     */
    void response(Object object);

    void onErrorResponse(VolleyError error);

    void onCance();
}
