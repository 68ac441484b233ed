/*
 * Bridges a page's request to YUHttpVolleyClient: call checks the action, reads the JSON params
 * into an HttpInputData, sends it, and passes the result back through the ICallback as a JSON
 * object built by toPage. A params parse failure answers at once and sends nothing. Success
 * answers code "0"; failure answers the status code with the same JSON shape.
 */
package com.torlario.mobile.http.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.client.YUHttpVolleyClient;

import fox.core.cons.GlobalCode;
import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The page's "Request" module: action "request" with
 * {url, method "GET"|"POST", header:{}, data (object or text), isEncrypt "0"|"1", timeout (s),
 * sslVerify} sends it through the HTTP client and answers {statusCode, header, data}.
 */
@Route(path = "/obnozo_http/HttpRequestNative")
public class HttpRequestNative implements INative {

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String action, String params, final ICallback callback) throws YUParamsException {
        // Case-insensitive, so "Request" also matches; any other action answers code "2".
        if (!"request".equalsIgnoreCase(action)) {
            callback.run("2", "unknown action", "");
            return;
        }
        HttpInputData<Object> input = new HttpInputData<>();
        try {
            JSONObject request = new JSONObject(params);
            input.setUrl(request.optString("url"));
            // Defaults to GET and is upper-cased, so "post" becomes "POST".
            input.setMethod(request.optString("method", "GET").toUpperCase());
            JSONObject header = request.optJSONObject("header");
            if (header != null) {
                HashMap<String, String> headers = new HashMap<>();
                for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns non-string values into text, so {"n":1} gives the header
                    // value "1".
                    headers.put(key, header.optString(key));
                }
                input.setHeader(headers);
            }
            Object data = request.opt("data");
            // An object or array is sent as its JSON text and a string as it is; a missing field
            // sends an empty parameter.
            input.setParameter(data == null ? "" : data.toString());
            input.setIsEncrypt(request.optString("isEncrypt", "0"));
            // Absent fields give a timeout of 0 and sslVerify false, and these values reach the
            // client unchanged.
            input.setTimeout(request.optInt("timeout", 0));
            input.setSslVerify(request.optBoolean("sslVerify", false));
        } catch (JSONException e) {
            // Reached when params is not JSON object text; the page gets the bridge data-exception
            // code and its message.
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_DATA), "");
            return;
        }
        YUHttpVolleyClient.getInstance().sendHttpRequest(input, new IHttpClientCallback() {
            @Override
            public void onSuccess(HttpResultData resultData) {
                callback.run("0", "OK", toPage(resultData));
            }

            @Override
            public void onError(HttpResultData resultData) {
                // A failure with an empty status code is reported as code "2".
                String code = TextUtils.isEmpty(resultData.getStatusCode()) ? "2" : resultData.getStatusCode();
                callback.run(code, String.valueOf(resultData.getMessage()), toPage(resultData));
            }

            @Override
            public void onProgress() {
            }
        });
    }

    private static JsonObject toPage(HttpResultData resultData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", resultData.getStatusCode());
        // The header map goes through org.json to text and back through Gson, so it can sit inside
        // the Gson answer.
        answer.add("header", JsonParser.parseString(new JSONObject(resultData.getHeader()).toString()));
        if (resultData.getData() != null) {
            answer.add("data", resultData.getData());
        }
        LogHelper.info(HttpRequestNative.class, " answer " + answer);
        return answer;
    }
}
