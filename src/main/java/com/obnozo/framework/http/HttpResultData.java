/*
 * The HTTP module fills this in after a call. The timing and status fields are public, so they can
 * be set with or without the setters.
 */
package com.obnozo.framework.http;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer of the HTTP module: status code, response headers and the JSON body.
 */
public class HttpResultData {

    public String statusCode;
    public String message;
    public long startRequestTime;
    public long endRequestTime;
    private JsonObject data;
    private Map<String, String> header = new HashMap<>();

    public JsonObject getData() {
        return data;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        // A null map becomes an empty one, and the field also starts empty, so getHeader never
        // returns null.
        this.header = header == null ? new HashMap<String, String>() : header;
    }

    public long getRequestTime() {
        // Elapsed time is end minus start, in whatever unit both were recorded in. For example,
        // 1500 and 1720 give 220. While end is still 0, the result is negative.
        return endRequestTime - startRequestTime;
    }
}
