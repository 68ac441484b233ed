/*
 * Stand-in for the Getui push SDK (a push service, not served). There is no push server to
 * register with, so no client id is ever assigned.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private IUserLoggerInterface logger;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
        logger.log("push stand-in: no push server, no client id");
    }

    /**
     * The id the push server assigned to this device; null, as none is ever assigned here.
     */
    public String getClientid(Context context) {
        return null;
    }
}
