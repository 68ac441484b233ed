package com.obnozo.upload.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obnozo.upload.internal.ComponentHolder;

import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the createUpload JSON: {"url", "options": {"identify", "header": {}, "timeout"}}.
 */
public class UploadRequestBuilder {

    String url;
    String uploadId;
    HashMap<String, String> headers;
    int timeout;

    public UploadRequestBuilder(JSONObject object) throws JSONException {
        url = JsonHelper.getString(object, "url", "");
        if (TextUtils.isEmpty(url)) {
            throw new JSONException("url is not enable null");
        }
        JSONObject options = object.optJSONObject("options");
        timeout = ComponentHolder.getInstance().getReadTimeout();
        if (options != null) {
            uploadId = JsonHelper.getString(options, "identify", "");
            timeout = JsonHelper.getInt(options, "timeout", timeout);
            JSONObject header = options.optJSONObject("header");
            if (header != null) {
                headers = GsonHelper.toJsonObject(header.toString(), new TypeToken<HashMap<String, String>>() {
                }.getType());
            }
        }
        if (TextUtils.isEmpty(uploadId)) {
            uploadId = UUID.randomUUID().toString();
        }
    }

    public UploadRequest build() {
        return new UploadRequest(this);
    }
}
