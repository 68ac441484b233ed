/*
 * Converts dp to pixels by multiplying by the display density and rounding. For example, 10dp at
 * density 2.75 is 27.5, which rounds to 28.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {

    /**
     * Reads the system resources, so it needs no Context.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
