/*
 * Keeps whichever callback the page's file input supplies: the single-Uri one from openFileChooser
 * or the Uri-array one from onShowFileChooser. Both paths then open the same GET_CONTENT chooser.
 * The callbacks are public fields so the activity's result handler can answer them, and each new
 * request replaces the earlier callback of its kind.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Answers a page's file input with the system's file chooser. The activity gets the choice in
 * onActivityResult with request code 1 and hands it to the stored callback.
 */
public class OpenFileWebChromeClient extends WebChromeClient {

    public static final int REQUEST_FILE_PICKER = 1;
    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;
    private final Activity activity;

    public OpenFileWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        mFilePathCallback = uploadFile;
        startChooser(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        mFilePathCallbacks = filePathCallback;
        String[] types = params == null ? null : params.getAcceptTypes();
        startChooser(types == null || types.length == 0 ? null : types[0]);
        return true;
    }

    private void startChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_PICKER);
    }
}
