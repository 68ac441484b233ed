/*
 * Posts a MultipartEntity through Volley and hands the raw response text to the listener. The body
 * and its boundary-bearing content type both come from the same entity, so setmMultiPartEntity
 * must be called before the request is queued.
 */
package com.torlario.mobile.http.multipart;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

/**
 * A POST of a multipart body whose answer is the response text.
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> listener;
    /**
     * Empty by default, in which case only the closing boundary is sent.
     */
    private MultipartEntity mMultiPartEntity = new MultipartEntity();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public void setmMultiPartEntity(MultipartEntity entity) {
        this.mMultiPartEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decoded as UTF-8, whatever charset the response names.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
