/*
 * Callbacks for a batch of package downloads: each item's start and progress, any error, and the
 * end of all.
 */
package com.obnozo.framework.facade;

public interface IPackageDownloadListener {

    void onStart(int total, int index, long totalLength);

    void onProgress(long totalLength, long currentLength, int index);

    void onError(String error);

    void onAllFinish();
}
