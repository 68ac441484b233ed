package com.torlario.mobile.http.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed request: its code (HTTP status or a client code), the response headers and a message.
 */
public class YUHttpException extends Exception {

    private final String errorCode;
    private final Map<String, String> header;

    public YUHttpException(String errorCode, String message, Map<String, String> header) {
        super(message);
        this.errorCode = errorCode;
        this.header = header == null ? new HashMap<String, String>() : header;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Map<String, String> getHeader() {
        return header;
    }
}
