/*
 * Reports the operating system name, always "Android", and its release version.
 */
package fox.core.util;

import android.os.Build;

public class SystemInfoUtil {

    public static String os() {
        return "Android";
    }

    public static String sysVersion() {
        return Build.VERSION.RELEASE;
    }
}
