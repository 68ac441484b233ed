/*
 * Failure detail for an upload: whether it was a connection error and the exception behind it.
 */
package com.obnozo.upload;

/**
 * Why an upload failed.
 */
public class Error {

    private boolean connectionError;
    /**
     * UploadRunnable reports this exception's message, or a fixed text when there is no exception.
     */
    private Exception connectionException;

    public boolean isConnectionError() {
        return connectionError;
    }

    public void setConnectionError(boolean connectionError) {
        this.connectionError = connectionError;
    }

    public Exception getConnectionException() {
        return connectionException;
    }

    public void setConnectionException(Exception connectionException) {
        this.connectionException = connectionException;
    }
}
