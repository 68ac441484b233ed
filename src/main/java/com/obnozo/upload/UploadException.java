package com.obnozo.upload;

/**
 * A refused upload operation. Codes: -1 no such upload, 1 nothing to upload, 2 not paused (cannot
 * resume), 3 not running (cannot pause), 8 the file does not exist.
 */
public class UploadException extends Exception {

    private final int exceptionCode;

    public UploadException(int exceptionCode) {
        this(exceptionCode, null);
    }

    public UploadException(int exceptionCode, String uploadId) {
        super("upload " + (uploadId == null ? "" : uploadId + " ") + "refused: " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
