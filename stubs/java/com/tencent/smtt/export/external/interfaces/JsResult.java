/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.export.external.interfaces;

public class JsResult {

    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
