package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The office app's status bar helpers: the web module's, plus a solid bar colour.
 */
public class StatusBarUtils extends fox.web.tbs.application.StatusBarUtils {

    public static void setColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
