/*
 * Stand-in for Tencent TBS (X5 web view SDK, not served): the members the app calls, handed on to
 * the system android.webkit.WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;

/**
 * X5 core management. No X5 core is ever present here: web views run on the system core. The
 * reader (TbsReaderView) loads, as a plain stand-in; openFileReader hands a document to an app of
 * the system that views its type.
 */
public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static boolean canLoadX5(Context context) {
        return true;
    }

    /**
     * Opens a local document in a viewer app; 0 when one was started, -1 when none can show it.
     */
    public static int openFileReader(Context context, String filePath, HashMap<String, String> params, ValueCallback<String> callback) {
        File file = new File(filePath);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!file.exists() || intent.resolveActivity(context.getPackageManager()) == null) {
            if (callback != null) {
                callback.onReceiveValue("fileReaderClosed");
            }
            return -1;
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onReceiveValue("openFileReader open in other app");
        }
        return 0;
    }
}
