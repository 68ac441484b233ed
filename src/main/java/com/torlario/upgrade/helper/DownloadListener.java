/*
 * Callbacks of one download: total size at start, progress, the saved file path, or an error text.
 */
package com.torlario.upgrade.helper;

public interface DownloadListener {

    void onStart(long fileTotalSize);

    void onProgress(long totalSize, long currentSize);

    void onFinish(String saveFilePath);

    void onError(String error);
}
