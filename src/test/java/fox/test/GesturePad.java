package fox.test;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws on a gesture grid as a finger would.
 */
public final class GesturePad {

    /**
     * Draws on the office app's gesture screen.
     */
    public static void draw(Activity lock, String pattern) {
        drawOn(lock.findViewById(com.daldara.geslock.R.id.ges_lock_view), pattern);
    }

    /**
     * Draws a pattern through the dots of a square 3×3 grid, numbered 1 to 9 row by row.
     */
    public static void drawOn(View grid, String pattern) {
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float x = 0;
        float y = 0;
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '1';
            x = cell * (dot % 3) + cell / 2;
            y = cell * (dot / 3) + cell / 2;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
