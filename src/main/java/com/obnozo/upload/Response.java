/*
 * Built for each run with its success flag; the pause, cancel and error fields are set afterwards.
 * UploadRunnable checks cancelled first, then paused, then successful, so a cancelled run delivers
 * nothing even if it is also marked successful.
 */
package com.obnozo.upload;

/**
 * How one run of an upload ended.
 */
public class Response {

    private boolean successful;
    private boolean paused;
    private boolean cancelled;
    private Error error;

    public Response(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
