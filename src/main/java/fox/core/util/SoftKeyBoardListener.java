/*
 * Reports the soft keyboard appearing and disappearing for one activity by checking the height of
 * its window's visible frame on every global layout. A change of more than 200 pixels since the
 * last reported height counts as a show or a hide. The root view and the listener live in static
 * fields, so only one activity is watched at a time.
 */
package fox.core.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports the soft keyboard showing and hiding from the height of the window's visible frame.
 */
public class SoftKeyBoardListener {

    private static View rootView;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setOnGlobalLayoutListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        removeOnGlobalLayoutListener();
        rootView = activity.getWindow().getDecorView();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int visibleHeight;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                rootView.getWindowVisibleDisplayFrame(frame);
                int height = frame.height();
                // The first layout only sets the baseline. For example, a change from 1900 to 1100
                // reports keyBoardShow(800) and rebases to 1100, and a change back to 1900 reports
                // keyBoardHide(800); smaller changes keep the old baseline.
                if (visibleHeight == 0) {
                    visibleHeight = height;
                } else if (visibleHeight - height > 200) {
                    listener.keyBoardShow(visibleHeight - height);
                    visibleHeight = height;
                } else if (height - visibleHeight > 200) {
                    listener.keyBoardHide(height - visibleHeight);
                    visibleHeight = height;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void removeOnGlobalLayoutListener() {
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        rootView = null;
        layoutListener = null;
    }
}
