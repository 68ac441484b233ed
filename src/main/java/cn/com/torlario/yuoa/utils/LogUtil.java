/*
 * Wraps android.util.Log so that output appears only when the public isShowLog flag is true. The
 * flag starts false, so nothing is logged until it is set. The one-argument methods use the fixed
 * tag "it_app", and the two-argument ones use the caller's tag.
 */
package cn.com.torlario.yuoa.utils;

import android.util.Log;

/**
 * 日志打印工具
 */
public class LogUtil {

    private static String tag = "it_app";

    /**
     * 是否显示log
     */
    public static boolean isShowLog;

    public static void e(String msg) {
        if (isShowLog)
            Log.e(tag, msg);
    }

    public static void d(String msg) {
        if (isShowLog)
            Log.d(tag, msg);
    }

    public static void i(String msg) {
        if (isShowLog)
            Log.i(tag, msg);
    }

    public static void w(String msg) {
        if (isShowLog)
            Log.w(tag, msg);
    }

    /**
     * The tag parameter hides the field, so the caller's tag is used here.
     */
    public static void e(String tag, String msg) {
        if (isShowLog)
            Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isShowLog)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isShowLog)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isShowLog)
            Log.w(tag, msg);
    }
}
