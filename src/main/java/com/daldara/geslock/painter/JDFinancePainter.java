/*
 * Draws each dot as a stroked circle of the line thickness, adding a filled centre a third of the
 * radius for the press and error states, and draws each line as a plain stroke. Both methods set
 * colour, style and width on the shared Paint before drawing, so no setting carries over between
 * calls.
 */
package com.daldara.geslock.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Dots as rings with a filled centre when selected, joined by a straight line.
 */
public class JDFinancePainter extends Painter {

    @Override
    public void drawDot(Canvas canvas, float cx, float cy, float radius, int state) {
        paint.setColor(colorOf(state));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineThickness);
        canvas.drawCircle(cx, cy, radius, paint);
        if (state != STATE_NORMAL) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius / 3, paint);
        }
    }

    @Override
    public void drawLine(Canvas canvas, float startX, float startY, float endX, float endY, int state) {
        paint.setColor(colorOf(state));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineThickness);
        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
