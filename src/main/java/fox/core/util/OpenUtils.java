package fox.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class OpenUtils {

    /**
     * Opens a URL (or another app's scheme) outside the app; identity, when given, is the package
     * that should handle it.
     */
    public static void openURL(Context context, String url, String identity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(identity)) {
            intent.setPackage(identity);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a web page in the app's own web view screen.
     */
    public static void openWeb(Context context, String url) {
        Intent intent = new Intent("action.fox.app.web", Uri.parse("torlario://open.web"));
        intent.putExtra("extra_key_start_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
