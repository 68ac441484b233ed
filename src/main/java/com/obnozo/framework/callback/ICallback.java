package com.obnozo.framework.callback;

/**
 * Answer channel of a native call. Code "0" is success, "1" is progress or an event (the channel
 * stays open), any other code is a failure.
 */
public interface ICallback {

    void run(String code, String message, Object data);

    String getCallbackId();

    String getWebViewId();

    boolean isAHideWebView(String webViewId);
}
