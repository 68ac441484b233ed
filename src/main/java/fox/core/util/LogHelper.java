/*
 * Writes info and error lines to the Android log, tagged with the simple name of the given class.
 */
package fox.core.util;

import android.util.Log;

/**
 * Logging with the calling class's simple name as tag.
 */
public class LogHelper {

    public static void info(Class<?> tag, String msg) {
        // String.valueOf turns a null message into "null", since Log rejects a null message. An
        // anonymous class has an empty simple name, so its tag is "".
        Log.i(tag.getSimpleName(), String.valueOf(msg));
    }

    public static void err(Class<?> tag, String msg) {
        Log.e(tag.getSimpleName(), String.valueOf(msg));
    }

    public static void error(Class<?> tag, String msg, Throwable throwable) {
        Log.e(tag.getSimpleName(), String.valueOf(msg), throwable);
    }
}
