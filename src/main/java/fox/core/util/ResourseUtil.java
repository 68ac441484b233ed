package fox.core.util;

import fox.core.Platform;

/**
 * String resources of the app, read through Platform.
 */
public class ResourseUtil {

    public static String getStringById(int resId) {
        return Platform.getInstance().getApplicationContext().getString(resId);
    }

    public static String getStringArgsById(int resId, Object... args) {
        return String.format(getStringById(resId), args);
    }
}
