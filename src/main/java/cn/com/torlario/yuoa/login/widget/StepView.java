/*
 * Draws the steps evenly across the view's width. Each step gets a cell of width divided by the
 * step count, with a circle in the upper third, a line joining it to the previous circle and its
 * label near the bottom. currentStep is the number of highlighted steps: index i is coloured while
 * i < currentStep. setSteps copies the labels and resets to step 1, or 0 when the list is empty.
 * selectedStep stores any value without a range check, and each change invalidates the view so it
 * redraws.
 */
package cn.com.torlario.yuoa.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of numbered steps with their labels; the steps up to the current one are highlighted.
 * Steps count from 1.
 */
public class StepView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> steps = new ArrayList<>();
    private int currentStep;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSteps(List<String> steps) {
        this.steps.clear();
        this.steps.addAll(steps);
        currentStep = steps.isEmpty() ? 0 : 1;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int getStepCount() {
        return steps.size();
    }

    public void selectedStep(int step) {
        currentStep = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (steps.isEmpty()) {
            return;
        }
        // For example, a width of 300 with 3 steps gives cells of 100, so the circle centres fall
        // at 50, 150 and 250.
        float cell = getWidth() / (float) steps.size();
        float radius = getHeight() / 6f;
        float cy = getHeight() / 3f;
        for (int i = 0; i < steps.size(); i++) {
            float cx = cell * i + cell / 2;
            // With currentStep 2, indices 0 and 1 take the highlight colour and index 2 the grey
            // one. The line leading into step i shares step i's colour because it is drawn with
            // the same paint.
            paint.setColor(i < currentStep ? Color.parseColor("#1E6FD9") : Color.parseColor("#C8CDD4"));
            if (i > 0) {
                paint.setStrokeWidth(radius / 3);
                // The line runs from the right edge of the previous circle to the left edge of
                // this one.
                canvas.drawLine(cx - cell + radius, cy, cx - radius, cy, paint);
            }
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.drawText(steps.get(i), cx, getHeight() - radius / 2, paint);
        }
    }
}
