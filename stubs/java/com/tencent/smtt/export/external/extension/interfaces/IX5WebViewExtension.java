/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.export.external.extension.interfaces;

/**
 * The X5 core's extra settings; the system core has none, so no instance is ever handed out.
 */
public interface IX5WebViewExtension {

    void setScrollBarFadingEnabled(boolean enabled);
}
