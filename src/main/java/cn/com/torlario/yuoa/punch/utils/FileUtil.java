/*
 * Two static helpers: one reads a file and returns its contents as a single-line Base64 string,
 * the other downloads an image over HTTP and decodes it into a Bitmap. Both print the stack trace
 * of an I/O failure and return null instead of throwing.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 文件处理工具类
 */
public class FileUtil {
    public static String fileToBase64(File file){
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from available(), and the encoding uses the count that read
            // actually returned; an empty file gives a zero-length read and an empty string.
            byte[] bytes = new byte[in.available()];
            int lenght = in.read(bytes);
            // NO_WRAP keeps the output free of line breaks.
            base64 = Base64.encodeToString(bytes, 0, lenght, Base64.NO_WRAP);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // The stream is closed in finally so that it is released even when reading fails.
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * 根据图片的url路径获得Bitmap对象
     */
    public static Bitmap getImageBitmap(String url)
    {
        URL imgUrl = null;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(url);
            // This is a blocking network call, and on Android it must run off the main thread,
            // where network access is rejected.
            HttpURLConnection conn = (HttpURLConnection)imgUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream yields null when the response is not a decodable image, so callers must
            // handle a null result.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
