package fox.test;

import android.app.Activity;
import android.view.MotionEvent;

import com.daldara.geslock.GestureLockView;

/**
 * Draws on the gesture screen as a finger would.
 */
public final class GesturePad {

    /**
     * Draws a pattern through the dots numbered 1 to 9 row by row.
     */
    public static void draw(Activity lock, String pattern) {
        GestureLockView view = lock.findViewById(com.daldara.geslock.R.id.ges_lock_view);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float x = 0;
        float y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '1';
            x = cell * (dot % 3) + cell / 2;
            y = cell * (dot / 3) + cell / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
