/*
 * Stand-in for okhttputils (not served): the builders, call and callbacks the app uses, handed
 * on to the served okhttp3. Callbacks are delivered on the main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

/**
 * A form-encoded POST of the given fields.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(form.build()).tag(tag);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(request.build());
    }
}
