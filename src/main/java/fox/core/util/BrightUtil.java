/*
 * Controls the screen for one activity's window only: its brightness override and whether the
 * screen stays on while the window is visible. Reading the brightness falls back to the system
 * setting when the window has no override of its own.
 */
package fox.core.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness (0..1) and keep-screen-on of the activity's window.
 */
public class BrightUtil {

    public static void setScreenBrightness(Activity activity, float value) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The value is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. This method never
        // sets the negative value that means no override.
        params.screenBrightness = Math.max(0f, Math.min(1f, value));
        activity.getWindow().setAttributes(params);
    }

    public static float getScreenBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means no override, so the system setting is read instead.
        if (value >= 0) {
            return value;
        }
        int system = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // The system setting runs from 0 to 255 and defaults here to 255 when unset; 128 gives
        // about 0.5.
        return system / 255f;
    }

    public static void setWakelock(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
