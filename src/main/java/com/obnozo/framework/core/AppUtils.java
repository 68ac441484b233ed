package com.obnozo.framework.core;

/**
 * Framework-wide switches that the modules read.
 */
public class AppUtils {

    private static boolean isDebug;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
