/*
 * Draws a rounded-rectangle outline around the view's bounds, stroked with a green, cyan and blue
 * sweep gradient. The corner radius comes from setRadius.
 */
package cn.com.torlario.yuoa.punch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class RoundBorderView extends View {

    //圆角大小
    private int radius=0;
    private Paint paint;

    public RoundBorderView(Context context) {
        this(context, null);
    }

    public RoundBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint and its shader are built on the first draw only, so the gradient center stays
        // at the view's center as it was at that moment.
        if(paint==null) {
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            int colors[] = {Color.GREEN, Color.CYAN, Color.BLUE, Color.CYAN, Color.GREEN};
            Shader shader = new SweepGradient(getWidth()/2f, getHeight()/2f, colors, null);
            paint.setShader(shader);
        }

        // The stroke is 6 pixels wide and centered on the edge of the bounds.
        drawBorder(canvas,6);

    }

    /**
     *
     * @param canvas 画布
     * @param borderWidth 边框宽度
     */
    private void drawBorder(Canvas canvas,int borderWidth){
        if(canvas==null) return;

        paint.setStrokeWidth(borderWidth);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    public void turnRound(){
        invalidate();
    }


    /**
     * Setting the radius does not redraw the view; call turnRound to invalidate it so that the new
     * radius shows.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
