/*
 * Reads screen size and density from the app's display metrics through Platform, and converts
 * between pixels and dp.
 */
package fox.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

import fox.core.Platform;

/**
 * Screen sizes in pixels and in density-independent units.
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Platform.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * The density factor: pixels per dp.
     */
    public static float getDensity() {
        return metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenlogicWidth() {
        // Pixels are divided by density and rounded: 1080 px at density 3.0 gives 360.
        return Math.round(getScreenWidth() / getDensity());
    }

    public static int getScreenlogicHeight() {
        return Math.round(getScreenHeight() / getDensity());
    }

    /**
     * Unlike the other methods, this one reads the density from the given context; 16 dp at
     * density 2.75 gives 44 px.
     */
    public static int dip2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
