/*
 * Carries calls from JavaScript into native modules and carries their results back. callNative
 * checks classname and action, then builds a BridgeCallBack that holds the callback id and web
 * view id. It passes the call to YUModuleManager, or reports an error at once through that same
 * callback. The callback's run method fills in a default message, and executeJs switches to the UI
 * thread. There, execute builds a call such as method('callbackId','code','message','data') and
 * evaluates it in the web view.
 */
package fox.core.view;

import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUException;
import com.torlario.mobile.webview.R;

import fox.core.Platform;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.view.exception.BridgeErrorCode;

public class YUWebViewBridge {

    private YuWebView webView;
    private Class TAG = YUWebViewBridge.class;
    /**
     * Read from the "debug" string resource; it only decides whether debug builds log the full
     * JavaScript call or only the method id.
     */
    private boolean debug = true;

    public YUWebViewBridge(YuWebView yuWebView) {
        this.webView = yuWebView;
        debug = webView.getResources().getString(R.string.debug).equalsIgnoreCase("true");
    }

    /**
     * 执行js回调实现
     *
     * @param methodId
     * @param param
     */
    private void execute(final String methodId, final YuBridgeExecuteJsParam param) {
        // Example: methodId "window.cb" with code "0", message "OK" and data "" builds
        // window.cb('window.cb','0','OK',''). An id such as "abc" builds
        // window.__FOX_NATIVE_EVAL__('abc','0','OK','').
        final StringBuilder builder = new StringBuilder();
        // 加method
        builder.append(this.getCallbackMethod(methodId));
        // 加参数
        builder.append("(");
        // A null param produces a call with no arguments, so even the callback id is left out.
        if (param == null) {
            builder.append(")");
        } else {
            // 处理callbackId
            handleCallbackIdParam(builder, methodId);
            builder.append(param.toJsString());
            builder.append(")");
        }
        String jsCallbackString = builder.toString();
        LogHelper.info(TAG, "回调JS================:" + jsCallbackString);
        if (AppUtils.isDebug()) {
            StringBuilder builder1 = new StringBuilder();
            if (debug) {
                builder1.append("回调JS:" + jsCallbackString);
            } else {
                builder1.append("回调JS:" + methodId);
            }
            LogHelper.info(YUWebViewBridge.class, builder1.toString());
        }
        // 调用js方法
        webView.evaluateJavascript(jsCallbackString, null);
    }


    /**
     * 执行js回调
     *
     * @param methodId js方法
     * @param param    参数
     */
    public void executeJs(final String methodId, final YuBridgeExecuteJsParam param) {
        Platform platform = Platform.getInstance();
        // Runs synchronously on the UI thread; from any other thread the work is posted, and this
        // method returns before the JavaScript runs.
        if (platform.isUIThread()) {
            execute(methodId, param);
        } else {
            platform.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    execute(methodId, param);
                }
            });
        }

    }

    /**
     * 获取回调方法名，未指定window方法时使用默认方法
     */
    private String getCallbackMethod(String methodId) {
        // The id is used as code only if it contains "window" and is a dotted identifier path. For
        // example, "window.app.done" passes, while "window.cb()" and "cb" fall back to the default
        // function.
        if (methodId != null && methodId.contains("window")
                && methodId.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return methodId;
        }
        return "window.__FOX_NATIVE_EVAL__";

    }


    /**
     * 处理由于参数串中，带有的"'"号，导致字符串提前截断的问题
     */
    private void handleCallbackIdParam(StringBuilder builder, String methodId) {
        // 拼串callbackId
        builder.append("'");
        // Backslashes are escaped first, so the backslashes added for quotes, line breaks and
        // U+2028/U+2029 are not doubled again.
        builder.append(methodId == null ? "" : methodId.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"));
        builder.append("'");
        builder.append(",");

    }

    public void callNative(String classname, String action, String params, String callbackId) {

        LogHelper.info(TAG, " callNative " + classname + " webview id  " + this.webView.getmWebViewId());
        BridgeErrorCode error = null;

        // Null counts as empty. When both values are missing, the name error is the one reported.
        if (TextUtils.isEmpty(classname)) {
            error = BridgeErrorCode.YU_ERR_JSFUNC_NAME;
        } else if (TextUtils.isEmpty(action)) {
            error = BridgeErrorCode.YU_ERR_JSFUNC_ACTION;
        }

        // The callback is built even for invalid input, so errors reach the same JavaScript
        // callback as results.
        BridgeCallBack callBack = new BridgeCallBack().fillCallbackId(callbackId).fillWebViewId(this.webView.getmWebViewId());
        if (error != null) {
            // Validation failures always use result code "2".
            callBack.run("2", error.getMessage(), null);
        } else {
            try {
                YUModuleManager.getInstance().callNativeModule(classname, action, params, callBack);
            } catch (YUException e) {
                // Only YUException is turned into a callback; any other exception propagates back
                // to XapiCall.
                callBack.run(e.getErrorCode(), e.getMessage(), null);
            }
        }
    }


    /**
     * Declared as a non-static inner class so that run can reach this bridge's executeJs.
     */
    public class BridgeCallBack implements ICallback {
        private String callbackId = "";
        private String webViewId = "";

        BridgeCallBack fillCallbackId(String callbackId) {
            this.callbackId = callbackId;
            return this;
        }

        BridgeCallBack fillWebViewId(String webViewId) {
            this.webViewId = webViewId;
            return this;
        }

        @Override
        public void run(String resultCode, String message, Object data) {
            // A default message is used only when none is given: "0" gives OK, "1" gives progress,
            // and any other code gives failed.
            if (TextUtils.isEmpty(message)) {
                if ("0".equals(resultCode)) {
                    message = "OK";
                } else if ("1".equals(resultCode)) {
                    message = "progress";
                } else {
                    message = "failed";
                }
            }
            // The callback id serves as methodId, so it both selects the function to call and
            // becomes its first argument.
            YUWebViewBridge.this.executeJs(callbackId, new YuBridgeExecuteJsParam(resultCode, message, data == null ? "" : data.toString()));
        }

        @Override
        public String getCallbackId() {
            return callbackId;
        }

        @Override
        public String getWebViewId() {
            return this.webViewId;
        }

        @Override
        public boolean isAHideWebView(String webviewId) {
            return YUBridgeManager.getInstance().isAHideWebView(webviewId);
        }

        public YuWebView getWebView() {
            // Looks the view up by id on each call, so it returns null once the view is
            // unregistered or collected.
            return YUBridgeManager.getInstance().getWebViewById(this.webViewId);
        }

    }
}
