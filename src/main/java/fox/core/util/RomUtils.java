package fox.core.util;

import android.os.Build;

/**
 * Vendor ROMs whose permission dialogs need a probe instead of the platform's answer.
 */
public class RomUtils {

    private static boolean manufacturer(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isOppo() {
        return manufacturer("oppo");
    }

    public static boolean isVivo() {
        return manufacturer("vivo");
    }

    public static boolean isSmartisan() {
        return manufacturer("smartisan");
    }
}
