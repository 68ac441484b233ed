/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Tencent's in-app document renderer. It is not rebuilt: this view takes any document and shows
 * only its file name.
 */
public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    public boolean preOpen(String fileExtension, boolean download) {
        return true;
    }

    public void openFile(Bundle bundle) {
        removeAllViews();
        android.widget.TextView name = new android.widget.TextView(getContext());
        name.setText(new java.io.File(String.valueOf(bundle.getString("filePath"))).getName());
        addView(name);
    }

    public void onStop() {
    }
}
