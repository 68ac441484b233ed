/*
 * Lets the user draw a pattern across a 3×3 grid of dots and reports the pattern as it grows.
 * Touch events go to track(), which tests the finger against each dot's hit circle and appends
 * newly reached dots to the shared selected list. onDraw() then reads that list, the last finger
 * position and the error flag, and has the Painter draw the connecting lines and all nine dots. A
 * touch-down clears the previous pattern before tracking starts, and lifting the finger removes
 * the trailing line and hands the finished string to the listener.
 */
package com.daldara.geslock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldara.geslock.listener.OnGestureLockListener;
import com.daldara.geslock.painter.JDFinancePainter;
import com.daldara.geslock.painter.Painter;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3×3 grid of dots to draw a pattern through. The pattern is reported as one digit per dot,
 * "1" to "9" row by row, in drawing order.
 */
public class GestureLockView extends View {

    private static final int SIZE = 3;
    /**
     * Dot indexes 0 to 8 in the order reached; the contains() check in track() keeps each dot in
     * the list at most once, so a pattern has at most nine digits.
     */
    private final List<Integer> selected = new ArrayList<>();
    private Painter painter = new JDFinancePainter();
    private OnGestureLockListener listener;
    private int normalColor = Color.GRAY;
    private int pressColor = Color.BLUE;
    private int errorColor = Color.RED;
    private float lineThickness = 3;
    /**
     * Last finger position, or -1 when no finger is down; onDraw() skips the trailing line while
     * touchX is negative.
     */
    private float touchX = -1;
    private float touchY = -1;
    private boolean error;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        invalidate();
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setPressColor(int color) {
        pressColor = color;
        invalidate();
    }

    public void setErrorColor(int color) {
        errorColor = color;
        invalidate();
    }

    public void setUseAnim(boolean useAnim) {
    }

    public void setLineThickness(int thickness) {
        // The argument is in dp, and multiplying by the display density gives pixels, so 3 at
        // density 2.0 becomes 6 px.
        lineThickness = thickness * getResources().getDisplayMetrics().density;
        invalidate();
    }

    /**
     * Clears the drawn pattern.
     */
    public void clearView() {
        selected.clear();
        error = false;
        touchX = touchY = -1;
        invalidate();
    }

    /**
     * Shows the drawn pattern in the error colour until cleared.
     */
    public void showError() {
        error = true;
        invalidate();
    }

    private float cell() {
        // Cells are square and sized from the shorter side, so a 300×450 view has 100 px cells and
        // the grid fills its top-left 300×300.
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float centerX(int index) {
        return cell() * (index % SIZE) + cell() / 2;
    }

    private float centerY(int index) {
        // Integer division gives the row and the remainder the column, so index 5 is row 1, column
        // 2, and with 100 px cells its centre is (250, 150).
        return cell() * (index / SIZE) + cell() / 2;
    }

    private int dotAt(float x, float y) {
        // The hit radius is a third of the cell, larger than the quarter-cell dots drawn in
        // onDraw(), so a touch near a dot's edge still counts; touches between dots return -1.
        float radius = cell() / 3;
        for (int i = 0; i < SIZE * SIZE; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private String raw() {
        StringBuilder builder = new StringBuilder();
        for (int index : selected) {
            // Turns the 0-based index into the reported 1-based digit, so selected [0, 4, 8]
            // becomes "159".
            builder.append(index + 1);
        }
        return builder.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture first wipes the old pattern and the error state.
                clearView();
                if (listener != null) {
                    listener.onStarted();
                }
                track(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                track(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Only the finger position is reset, which removes the trailing line; the selected
                // list stays, so the finished pattern remains on screen.
                touchX = touchY = -1;
                invalidate();
                if (listener != null) {
                    listener.onComplete(raw());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void track(float x, float y) {
        touchX = x;
        touchY = y;
        int dot = dotAt(x, y);
        // A dot is added, and onProgress fires, only the first time the finger reaches it, not on
        // every move.
        if (dot >= 0 && !selected.contains(dot)) {
            selected.add(dot);
            if (listener != null) {
                listener.onProgress(raw());
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        painter.setColors(normalColor, pressColor, errorColor);
        painter.setLineThickness(lineThickness);
        // Lines and selected dots share one state: the error colour after showError(), the press
        // colour otherwise.
        int lineState = error ? Painter.STATE_ERROR : Painter.STATE_PRESS;
        for (int i = 1; i < selected.size(); i++) {
            painter.drawLine(canvas, centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), lineState);
        }
        if (!selected.isEmpty() && touchX >= 0) {
            int last = selected.get(selected.size() - 1);
            painter.drawLine(canvas, centerX(last), centerY(last), touchX, touchY, lineState);
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            int state = !selected.contains(i) ? Painter.STATE_NORMAL : lineState;
            painter.drawDot(canvas, centerX(i), centerY(i), cell() / 4, state);
        }
    }
}
