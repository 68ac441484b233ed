package com.obnozo.framework.facade.engine;

/**
 * Result of a boot step: 0 ok, 1 failed, 3 reboot, 4 cancelled.
 */
public class Status {

    private final int resultCode;

    public Status(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
