/*
 * Holds one process-wide HandlerThread named "apm", started during class initialisation, so
 * callers can build Handlers on its looper.
 */
package fox.core.apm.core;

import android.os.HandlerThread;

/**
 * The background thread APM's work runs on.
 */
public class APMHandlerThread {

    private static final APMHandlerThread INSTANCE = new APMHandlerThread();
    private final HandlerThread handlerThread = new HandlerThread("apm");

    private APMHandlerThread() {
        // Started here, so getLooper on the returned thread always has a running thread.
        handlerThread.start();
    }

    public static APMHandlerThread getInstance() {
        return INSTANCE;
    }

    public HandlerThread getHandlerThread() {
        return handlerThread;
    }
}
