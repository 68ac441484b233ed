package fox.test;

import android.app.Activity;

import fox.core.view.YuWebView;

/**
 * Finds the web view a screen shows.
 */
public final class PageFinder {

    public static YuWebView webView(Activity activity) {
        return Page.find(activity.getWindow().getDecorView());
    }
}
