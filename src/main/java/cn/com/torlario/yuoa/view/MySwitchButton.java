/*
 * Draws a pill-shaped track that fills the view, blue when open and grey when closed, with a white
 * knob at its right or left end. A click flips the state, redraws and reports the new state along
 * with this view. changeOpenState sets the state and redraws without calling the listener, so code
 * can set the switch without triggering a callback.
 */
package cn.com.torlario.yuoa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap flips it and tells the listener; changeOpenState only sets it.
 */
public class MySwitchButton extends View {

    public interface SlideListener {
        void onSlide(boolean isOpen, View view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean open;
    private SlideListener slideListener;

    public MySwitchButton(Context context) {
        this(context, null);
    }

    public MySwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            open = !open;
            invalidate();
            if (slideListener != null) {
                slideListener.onSlide(open, this);
            }
        });
    }

    public void changeOpenState(boolean open) {
        this.open = open;
        invalidate();
    }

    public boolean isOpen() {
        return open;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        track.set(0, 0, getWidth(), height);
        paint.setColor(open ? Color.parseColor("#1E6FD9") : Color.parseColor("#C8CDD4"));
        // A corner radius of half the height rounds both ends of the track into semicircles.
        canvas.drawRoundRect(track, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is half the height minus 3px, which leaves a 3px rim. For example, a
        // height of 40 gives radius 17, centred at x 20 when closed and at width minus 20 when
        // open.
        float radius = height / 2 - 3;
        canvas.drawCircle(open ? getWidth() - height / 2 : height / 2, height / 2, radius, paint);
    }
}
