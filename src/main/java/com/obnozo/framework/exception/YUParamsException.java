package com.obnozo.framework.exception;

/**
 * A call's parameters are missing or malformed.
 */
public class YUParamsException extends YUException {

    public YUParamsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
