/*
 * A minimal `IWebViewManager` that stores only a web view id, a URL and a callback. `Platform` can
 * list it in its registry and look it up by that id. Every window operation is empty, and the
 * query methods return null or false.
 */
package fox.core;

import com.obnozo.framework.callback.ICallback;

import java.util.ArrayList;
import java.util.HashMap;

public class WebViewManager implements IWebViewManager {
    String webViewid = "";
    ICallback mIcallBack = null;
    String webViewUrl = "";

    /**
     * Returns this, so the call can be chained after construction.
     */
    public WebViewManager setICallBack(ICallback callBack){
        mIcallBack = callBack;
        return this;
    }

    @Override
    public void setWebViewid(String id_wvObject) {
        webViewid = id_wvObject;
    }

    @Override
    public String getWebViewId() {
        return webViewid;
    }

    /**
     * The window operations below do nothing, and queries such as `getAllWebView`,
     * `webViewIsExist` and `closeSelf` report null or false.
     */
    @Override
    public void getWebViewById(String id_wvObject) {
    }

    @Override
    public void createWebView(String id, String url, HashMap<String, String> properties) {
    }

    @Override
    public void openWebView(String id, String url, HashMap<String, String> properties) {
    }

    @Override
    public void closeWebView(String id) {
    }

    @Override
    public ArrayList<String> getAllWebView() {
        return null;
    }

    @Override
    public boolean webViewIsExist(String id) {
        return false;
    }

    @Override
    public boolean closeSelf() {
        return false;
    }

    @Override
    public void reloadWebView(String id) {
    }

    @Override
    public void pushNewWebWindow(String id, String url) {
    }

    @Override
    public void hideWebView(String id) {
    }

    @Override
    public void showWebView(String id) {
    }

    @Override
    public String getWebViewUrl() {
        return webViewUrl;
    }

    @Override
    public void setWebViewUrl(String url) {
        this.webViewUrl = url;
    }


}
