/*
 * First decodes only the image bounds, which gives the size without loading any pixels. It then
 * picks a power-of-two sample size, decodes the reduced bitmap and writes it to destPath as JPEG
 * at quality 80, creating the parent folders if needed.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a camera photo to a JPEG small enough to send as Base64.
 */
public class BitmapUtil {

    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;

    public static File compressImage(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        int sample = 1;
        // Keeps doubling while another halving would still leave the long side at 1024 or more.
        // For a 4000px side: sample 1 gives 2000, which passes, so sample becomes 2; then 4000/4 =
        // 1000 < 1024 stops the loop, and the result is 2000px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // decodeFile returns null for an unreadable or non-image file, and that case is turned
        // into an IOException for the caller.
        if (bitmap == null) {
            throw new IOException("not a picture: " + srcPath);
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Recycling in finally frees the pixel memory even when writing fails.
            bitmap.recycle();
        }
        return dest;
    }
}
