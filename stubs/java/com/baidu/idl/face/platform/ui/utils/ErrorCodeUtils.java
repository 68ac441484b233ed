/*
 * Stand-in for the Baidu face liveness SDK (a device service, not served). Its licence check stays
 * in force: init refuses, as the licence cannot be verified here. The liveness run itself takes its
 * picture from the device camera, the way the punch screen takes one.
 */
package com.baidu.idl.face.platform.ui.utils;

public class ErrorCodeUtils {

    public static final int CODE_CANCELLED = 2;

    /**
     * The string resource that explains a liveness code.
     */
    public static int getCodeMessage(int code) {
        return code == CODE_CANCELLED ? android.R.string.cancel : android.R.string.unknownName;
    }
}
