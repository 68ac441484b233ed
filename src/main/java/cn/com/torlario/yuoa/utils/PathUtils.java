package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.net.Uri;

import fox.core.proxy.utils.ImageUtil;

public class PathUtils {

    /**
     * The file behind a chosen Uri, or null where the provider does not expose one.
     */
    public static String getPath(Context context, Uri uri) {
        return ImageUtil.getImageAbsolutePath(context, uri);
    }
}
