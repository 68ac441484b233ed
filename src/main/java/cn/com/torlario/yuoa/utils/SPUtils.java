package cn.com.torlario.yuoa.utils;

import android.content.Context;

import fox.core.util.PreferencesUtil;

/**
 * The office app's stored settings, kept in the container's preferences; a value's type follows
 * the default it is read with.
 */
public class SPUtils {

    public static void put(Context context, String key, Object value) {
        PreferencesUtil.getInstance().init(context).saveParam(key, value);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return PreferencesUtil.getInstance().init(context).getParam(key, defaultValue);
    }
}
