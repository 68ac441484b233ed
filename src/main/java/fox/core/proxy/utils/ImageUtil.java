/*
 * Maps a Uri to a file path. File Uris give their path, document Uris are resolved by provider
 * authority, and anything else is asked for its _data column. Null comes back whenever no path can
 * be found.
 */
package fox.core.proxy.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked content Uri, where the provider exposes one.
 */
public class ImageUtil {

    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids are split at the colon into a kind and the rest.
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // primary:DCIM/a.jpg becomes the external storage directory plus /DCIM/a.jpg;
                    // other storage volumes give null.
                    return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    try {
                        // Download ids must be plain numbers; a non-numeric id gives null instead
                        // of a query.
                        Uri download = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return dataColumn(context, download, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    // image:42 looks up row 42 in the image table; any kind other than image or
                    // video goes to the audio table.
                    Uri media = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    return dataColumn(context, media, "_id=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        return dataColumn(context, uri, null, null);
    }

    /**
     * Reads the first row's _data column; an empty result, a null cursor or a provider that
     * rejects the query all give null.
     */
    private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // the provider has no data column
        }
        return null;
    }
}
