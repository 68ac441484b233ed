/*
 * Static helpers that load images into ImageViews with Glide, using the given context for each
 * request. load with a URL and loadAvatar show a fallback picture while loading and on error, and
 * loadUrl shows one only on error.
 */
package cn.com.torlario.yuoa.applet.util;

import android.content.Context;
import android.widget.ImageView;

import cn.com.torlario.yuoa.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoadUtil {
    public static void load(Context context, ImageView v, String url) {
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.ic_default_app)
                .error(R.mipmap.ic_default_app)
                .into(v);
    }


    public static void loadAvatar(Context context, ImageView v, String url, int placeHolder) {
        Glide.with(context)
                .load(url)
                .placeholder(placeHolder)
                .error(placeHolder)
                .into(v);
    }

    public static void load(Context context, ImageView v, int resId) {
        Glide.with(context)
                .load(resId)
                .into(v);
        // Sets the picture on the view directly, as well as through the Glide request above.
        v.setImageResource(resId);
    }


    public static void loadUrl(Context context, ImageView v, String resId, int errorId) {
        // DiskCacheStrategy.RESOURCE keeps the decoded image in the disk cache and does not keep
        // the source data.
        Glide.with(context).load(resId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(errorId)
                .into(v);
    }


    public static void loadRoadImage(Context context, ImageView v, int resId) {

    }


}
