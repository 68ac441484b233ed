package com.obnozo.upload.internal;

import com.obnozo.upload.Response;
import com.obnozo.upload.request.UploadRequest;

/**
 * Runs one upload on the uploader's threads and tells its listener how it ended. A finished or
 * failed upload leaves the queue; a paused one waits there for resume.
 */
public class UploadRunnable implements Runnable {

    private final UploadRequest request;

    public UploadRunnable(UploadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.setStatus(1);
        Response response = UploadTask.create(request).run();
        if (response.isCancelled()) {
            return;
        }
        if (response.isPaused()) {
            request.deliverStateEvent();
        } else if (response.isSuccessful()) {
            request.setStatus(4);
            request.deliverSuccess();
            UploadRequestQueue.getInstance().finish(request);
        } else {
            request.setStatus(-1);
            Exception cause = response.getError() == null ? null : response.getError().getConnectionException();
            request.deliverError(cause == null ? "upload failed" : String.valueOf(cause.getMessage()));
            UploadRequestQueue.getInstance().finish(request);
        }
    }
}
