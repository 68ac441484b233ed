/*
 * Stand-in for the modified Volley's FormRequest (not served): a POST of
 * application/x-www-form-urlencoded fields whose response, headers and failures go through the
 * HTTP module's IRequstInfoListener, like its JSON requests.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.torlario.mobile.http.common.IRequstInfoListener;
import com.torlario.mobile.http.common.YUJsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

public class FormRequest extends YUJsonObjectRequest {

    private final HashMap<String, Object> params;

    public FormRequest(String url, HashMap<String, Object> params, IRequstInfoListener listener) {
        super(Method.POST, url, listener);
        this.params = params;
    }

    /**
     * The given headers but for Content-Type, which the form body sets itself.
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        headers.remove("Content-Type");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> fields = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                fields.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        return fields;
    }
}
