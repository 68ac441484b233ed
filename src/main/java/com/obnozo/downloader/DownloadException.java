package com.obnozo.downloader;

/**
 * A refused download operation. Codes: -1 no such download, 1 cannot start, 2 not paused (cannot
 * resume), 3 not downloading (cannot pause).
 */
public class DownloadException extends Exception {

    private final int exceptionCode;

    public DownloadException(int exceptionCode) {
        super("download refused: " + exceptionCode);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
