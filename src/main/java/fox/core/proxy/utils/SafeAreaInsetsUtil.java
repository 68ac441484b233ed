/*
 * Builds a JSON object of top, left, right and bottom insets for the top activity. The top starts
 * at the status bar height and is raised to the cutout's top inset when the window reports a
 * display cutout. The other three sides come only from the cutout. With no top activity, every
 * side is zero; with no cutout, only the top is nonzero.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import fox.core.Platform;
import fox.core.util.DisplayUtil;
import fox.core.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's safe-area insets in dp: the display cutout where there is one, otherwise the
 * status bar at the top.
 */
public class SafeAreaInsetsUtil {

    public static JSONObject getSafeAreaInsets() throws JSONException {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        if (activity != null) {
            top = StatusBarUtil.getStatusBarHeight(activity);
            // Root insets are null while the decor view is not attached, which leaves only the
            // status bar value.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                // The larger of the two wins, so a cutout shorter than the status bar does not
                // shrink the top.
                top = Math.max(top, cutout.getSafeInsetTop());
                left = cutout.getSafeInsetLeft();
                right = cutout.getSafeInsetRight();
                bottom = cutout.getSafeInsetBottom();
            }
        }
        float density = DisplayUtil.getDensity();
        JSONObject result = new JSONObject();
        // Pixels are divided by density and rounded; a 96 px status bar at density 3.0 gives 32.
        result.put("top", Math.round(top / density));
        result.put("left", Math.round(left / density));
        result.put("right", Math.round(right / density));
        result.put("bottom", Math.round(bottom / density));
        return result;
    }
}
