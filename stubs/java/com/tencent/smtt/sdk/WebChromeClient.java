/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

/**
 * Browser-chrome events of a WebView, with the TBS WebView as their view.
 */
public class WebChromeClient {

    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        return false;
    }

    public void onReceivedTitle(WebView webView, String title) {
    }

    public void onProgressChanged(WebView webView, int newProgress) {
    }

    /**
     * The page's file input; answer through the callback, or return false to refuse.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    /**
     * The single-file chooser of older cores.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    public static class FileChooserParams {

        private final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }

        public String[] getAcceptTypes() {
            return params.getAcceptTypes();
        }

        public int getMode() {
            return params.getMode();
        }

        public Intent createIntent() {
            return params.createIntent();
        }
    }
}
