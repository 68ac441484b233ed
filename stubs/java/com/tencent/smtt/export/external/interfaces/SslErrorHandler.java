/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.export.external.interfaces;

public class SslErrorHandler {

    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void proceed() {
        handler.proceed();
    }

    public void cancel() {
        handler.cancel();
    }
}
