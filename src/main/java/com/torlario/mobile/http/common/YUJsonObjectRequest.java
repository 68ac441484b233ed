/*
 * Sends a Volley request that expects a JSON object and routes everything through one
 * IRequstInfoListener: request headers come from it, the response headers and status code are
 * reported to it before the body is parsed, and the parsed object, any error and any cancel reach
 * it too. Volley calls parseNetworkResponse on a worker thread and deliverResponse on the main
 * thread, so the listener is called on both.
 */
package com.torlario.mobile.http.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A JSON request whose headers, response headers, status, body and failures all go through one
 * IRequstInfoListener.
 */
public class YUJsonObjectRequest extends Request<JSONObject> {

    private final IRequstInfoListener listener;
    private final String body;

    public YUJsonObjectRequest(int method, String url, IRequstInfoListener listener) {
        this(method, url, null, listener);
    }

    public YUJsonObjectRequest(int method, String url, String body, final IRequstInfoListener listener) {
        // Volley errors reach the listener's onErrorResponse through this adapter, including the
        // ParseError that parseNetworkResponse returns.
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        this.listener = listener;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = listener.setRequestHeader();
        // A null from the listener keeps Volley's default headers.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * The JSON text given, or else the encoded form fields of getParams.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        return body == null ? super.getBody() : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        listener.getResponseHeader(response.headers);
        listener.responseStatueCode(response.statusCode);
        try {
            // The charset comes from the response Content-Type, with UTF-8 when none is named.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.response(response);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Runs on every cancel call, after Volley has marked the request cancelled.
        listener.onCance();
    }
}
