package com.torlario.upgrade.helper;

/**
 * Listener of one download in an ordered chain; onFinish answers whether the file is good, and a
 * false stops the chain.
 */
public interface OrderDownloadListener {

    void onStart(long fileTotalSize);

    void onProgress(long totalSize, long currentSize, int order);

    boolean onFinish(String saveFilePath);

    void onError(String error);

    void onAllFinish();
}
