/*
 * Declares the window calls a page's web view manager answers: set and read its id and URL,
 * create, open, show, hide, reload and close views by id, list them, and push a new window with a
 * named animation.
 */
package fox.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The window operations of one web view, registered in Platform under its id.
 */
public interface IWebViewManager {

    void setWebViewid(String id);

    String getWebViewId();

    void getWebViewById(String id);

    void createWebView(String url, String id, HashMap<String, String> style);

    void openWebView(String url, String id, HashMap<String, String> style);

    void closeWebView(String id);

    ArrayList<String> getAllWebView();

    boolean webViewIsExist(String id);

    /**
     * Returns a boolean, unlike closeWebView(id), which reports nothing back.
     */
    boolean closeSelf();

    void reloadWebView(String id);

    void pushNewWebWindow(String url, String animationType);

    void hideWebView(String id);

    void showWebView(String id);

    String getWebViewUrl();

    void setWebViewUrl(String url);
}
