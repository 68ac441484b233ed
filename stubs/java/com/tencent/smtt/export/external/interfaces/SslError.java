/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.export.external.interfaces;

public class SslError {

    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }

    public int getPrimaryError() {
        return error.getPrimaryError();
    }
}
