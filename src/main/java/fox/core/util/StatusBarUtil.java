/*
 * Static helpers that change the current activity's status bar and report screen and device facts.
 * setStatusBarMode toggles the light-status-bar flag on the decor view. Like getDarkMode, it then
 * answers the callback with "0", "OK" and the JSON built by styleOf, so the caller sees the state
 * after the change.
 */
package fox.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obnozo.framework.callback.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status bar appearance and screen facts for the page.
 */
public class StatusBarUtil {

    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Replaces all system UI flags, which also clears any earlier light-status-bar setting, so
        // that content is laid out under the bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void showStatusBar(Activity activity, boolean show) {
        if (activity == null) {
            return;
        }
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * "dark" gives dark icons on a light bar, "light" light icons.
     */
    public static void setStatusBarMode(Activity activity, String mode, ICallback callback) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Any mode other than "dark", null included, clears the flag and gives light icons.
        if ("dark".equals(mode)) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        callback.run("0", "OK", styleOf(activity));
    }

    public static void getDarkMode(Activity activity, ICallback callback) {
        callback.run("0", "OK", styleOf(activity));
    }

    private static JSONObject styleOf(Activity activity) {
        JSONObject result = new JSONObject();
        // style follows the icon flag now set on the decor view. darkMode follows the system night
        // setting, which is independent of that flag.
        boolean darkIcons = (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        try {
            result.put("style", darkIcons ? "dark" : "light");
            result.put("darkMode", (activity.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
        } catch (JSONException ignored) {
        }
        return result;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
