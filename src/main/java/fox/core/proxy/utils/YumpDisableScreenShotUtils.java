/*
 * Sets or clears FLAG_SECURE on an activity's window, which blocks or allows screenshots and
 * screen recording of it. The change is posted to the activity's UI thread. A null activity is
 * ignored.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Forbids or allows screenshots of the activity's window.
 */
public class YumpDisableScreenShotUtils {

    public static void disableScreenShotUtils(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(() -> activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE));
        }
    }

    public static void enableScreenShotUtils(Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE));
        }
    }
}
