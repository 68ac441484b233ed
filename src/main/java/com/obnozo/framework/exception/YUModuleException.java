package com.obnozo.framework.exception;

/**
 * The module or method a call names is not present.
 */
public class YUModuleException extends YUException {

    public YUModuleException(String errorCode, String message) {
        super(errorCode, message);
    }
}
