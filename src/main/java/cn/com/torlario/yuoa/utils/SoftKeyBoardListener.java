package cn.com.torlario.yuoa.utils;

import android.app.Activity;

/**
 * The web container's keyboard listener under the office app's name.
 */
public class SoftKeyBoardListener extends fox.core.util.SoftKeyBoardListener {

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        setOnGlobalLayoutListener(activity, listener);
    }
}
