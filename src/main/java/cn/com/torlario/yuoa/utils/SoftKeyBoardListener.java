package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * The web container's keyboard listener under the office app's name, reporting the height the page
 * should take: the visible frame's height while the keyboard shows, MATCH_PARENT once it hides.
 */
public class SoftKeyBoardListener extends fox.core.util.SoftKeyBoardListener {

    public static void setListener(final Activity activity, final OnSoftKeyBoardChangeListener listener) {
        setOnGlobalLayoutListener(activity, new OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                Rect frame = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                listener.keyBoardShow(frame.height());
            }

            @Override
            public void keyBoardHide(int height) {
                listener.keyBoardHide(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
    }
}
