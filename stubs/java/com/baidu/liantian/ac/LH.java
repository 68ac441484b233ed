/*
 * Stand-in for the Baidu face liveness SDK (a device service, not served). Its licence check stays
 * in force: init refuses, as the licence cannot be verified here. The liveness run itself takes its
 * picture from the device camera, the way the punch screen takes one.
 */
package com.baidu.liantian.ac;

import android.content.Context;

/**
 * The SDK's security component: it keeps the consent; its licence is checked by the face init.
 */
public class LH {

    private static boolean agreePolicy;

    public static void setAgreePolicy(Context context, boolean agree) {
        agreePolicy = agree;
    }

    public static void init(Context context, String licenseKey, String extra) {
        if (!agreePolicy) {
            throw new IllegalStateException("policy not agreed");
        }
    }
}
