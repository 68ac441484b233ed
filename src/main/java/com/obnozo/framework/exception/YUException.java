package com.obnozo.framework.exception;

/**
 * Checked failure of a module call; the error code is what the page receives.
 */
public class YUException extends Exception {

    private final String errorCode;

    public YUException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
