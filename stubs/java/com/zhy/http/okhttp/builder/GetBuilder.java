/*
 * Stand-in for okhttputils (not served): the builders, call and callbacks the app uses, handed
 * on to the served okhttp3. Callbacks are delivered on the main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET with the given fields in the query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    public RequestCall build() {
        HttpUrl.Builder target = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            target.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(target.build()).get().tag(tag);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(request.build());
    }
}
