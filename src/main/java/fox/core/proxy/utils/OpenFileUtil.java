/*
 * Opens a local file in whatever app views its type, and reports whether one accepted it. The file
 * is exposed through the package's ".share.fileProvider" authority. The MIME type is inferred from
 * the extension of the given name, not the file's own. The context-free overload uses the
 * platform's application context.
 */
package fox.core.proxy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import fox.core.Platform;

import java.io.File;

/**
 * Opens a local file in an app that views its type, through the app's FileProvider.
 */
public class OpenFileUtil {

    public static boolean openFile(File file, String fileName) {
        return openFile(Platform.getInstance().getApplicationContext(), file, fileName);
    }

    public static boolean openFile(Context context, File file, String fileName) {
        if (file == null || !file.exists()) {
            return false;
        }
        // The name is URI-encoded before the extension lookup, which parses URL text, so spaces
        // and similar characters in the name do not stop it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(fileName));
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share.fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        // NEW_TASK is needed because the context may be the application context rather than an
        // activity. The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
