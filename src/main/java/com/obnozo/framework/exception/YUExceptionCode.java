/*
 * Pairs each error code the page receives with a default message; the only case is the
 * network-parameter error, code 50401.
 */
package com.obnozo.framework.exception;

public enum YUExceptionCode {

    YU_NETWORK_PARAMS("50401", "url or method of the request is empty");

    private final String errorCode;
    private final String message;

    YUExceptionCode(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
