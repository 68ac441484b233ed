/*
 * Picks a file extension for a content Uri, trusting the provider's MIME type first. Otherwise it
 * compares the first bytes of the content with five fixed signatures, tested in order.
 */
package fox.core.proxy.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import fox.core.Platform;

import java.io.IOException;
import java.io.InputStream;

/**
 * The extension (no dot) for picked content without a name: from its MIME type, else from its
 * first bytes; "tmp" when neither tells.
 */
public class CheckExcelFileTypeUtil {

    public static String getFileType(Uri uri) {
        String type = Platform.getInstance().getApplicationContext().getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension != null) {
            return extension;
        }
        byte[] head = new byte[8];
        try (InputStream in = Platform.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            // One read may return fewer than 8 bytes, and under 4 is too short to compare. A
            // missing stream or a read error also gives "tmp".
            if (in == null || in.read(head) < 4) {
                return "tmp";
            }
        } catch (IOException e) {
            return "tmp";
        }
        if (head[0] == 'P' && head[1] == 'K') {
            return "xlsx";
        }
        // Bytes are signed in Java, so 0xD0 reads as -48; masking with 0xff makes it 208 for the
        // comparison.
        if ((head[0] & 0xff) == 0xD0 && (head[1] & 0xff) == 0xCF) {
            return "xls";
        }
        if (head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F') {
            return "pdf";
        }
        if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "png";
        }
        return "tmp";
    }
}
