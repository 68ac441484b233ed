/*
 * Base for grid renderers: the view pushes its colours and line thickness in before each draw, and
 * subclasses turn a dot or line state into a colour through colorOf() and draw with the single
 * shared Paint.
 */
package com.daldara.geslock.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the gesture grid: each dot in its state, and the line through the selected dots.
 */
public abstract class Painter {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESS = 1;
    public static final int STATE_ERROR = 2;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int normalColor;
    protected int pressColor;
    protected int errorColor;
    protected float lineThickness = 3;

    public void setColors(int normalColor, int pressColor, int errorColor) {
        this.normalColor = normalColor;
        this.pressColor = pressColor;
        this.errorColor = errorColor;
    }

    public void setLineThickness(float thickness) {
        this.lineThickness = thickness;
    }

    protected int colorOf(int state) {
        // Any state other than error or press, including unknown values, falls back to the normal
        // colour.
        return state == STATE_ERROR ? errorColor : state == STATE_PRESS ? pressColor : normalColor;
    }

    public abstract void drawDot(Canvas canvas, float cx, float cy, float radius, int state);

    public abstract void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, int state);
}
