/*
 * Derives a launch-source label from the intent that started the app. A data URI that is not http
 * or https gives "scheme" or "barcode". Otherwise a label is picked from intent extras, and
 * "default" is kept when nothing matches.
 */
package fox.core.proxy.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class LauncherUtil {

    public static String getLaunchType(Intent intent) {
        String ret = "default";
        if (intent == null) {
            return ret;
        }

        Uri uri = intent.getData();
        // This extra is only a starting value: a later match replaces it, and a non-web data URI
        // always does.
        if (intent.hasExtra("plus.runtime.launcher")) {
            ret = intent.getStringExtra("plus.runtime.launcher");
        }

        // The checks run top to bottom and the first match wins. For example, no data and
        // __start_from__ 3 gives "push", while __start_from__ 6 matches nothing and keeps the
        // earlier value. The -1 default keeps an absent extra from matching any branch.
        if (uri==null || isNetworkUrl(uri.toString())) {
            if (intent.getExtras() != null) {
                String launcher = intent.getStringExtra("__launcher__");
                if (!TextUtils.isEmpty(launcher)) {
                    ret = intent.getStringExtra("__launcher__");
                } else if (intent.getBooleanExtra("from_short_cut_start", false)) {
                    ret = "shortcut";
                } else if (intent.getBooleanExtra("from_barcode", false)) {
                    ret = "barcode";
                } else if (intent.getIntExtra("__start_from__", -1) == 3
                        || intent.hasExtra("UP-OL-SU")) {
                    ret = "push";
                } else if (intent.getIntExtra("__start_from__", -1) == 5) {
                    ret = "myapp";
                } else if (intent.getIntExtra("__start_from__", -1) == 7) {
                    ret = "browser";
                } else if (intent.getIntExtra("__start_from__", -1) == 8) {
                    ret = "favorite";
                } else if (intent.getIntExtra("__start_from__", -1) == 9) {
                    ret = "engines";
                } else if (intent.getIntExtra("__start_from__", -1) == 40) {
                    ret = "apush";
                } else if (intent.getIntExtra("__start_from__", -1) == 10) {
                    ret = "speech";
                }
            }
        } else {
            if (!intent.getBooleanExtra("from_barcode", false)) {
                ret = "scheme";
            } else {
                ret = "barcode";
            }
        }

        return ret;
    }

    public static boolean isNetworkUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        if (isHttpUrl(url) ||
                isHttpsUrl(url)) {
            return true;
        }

        return false;
    }

    public static boolean isHttpUrl(String url) {
        return (url != null) && (url.length() > 6) && ("http://".equalsIgnoreCase(url.substring(0, 7)));
    }

    public static boolean isHttpsUrl(String url) {
        return (url != null) && (url.length() > 7) && ("https://".equalsIgnoreCase(url.substring(0, 8)));
    }

}
