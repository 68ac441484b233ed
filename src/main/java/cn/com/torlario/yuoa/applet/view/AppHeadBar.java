/*
 * Builds a horizontal title bar in code. button creates four TextViews with the same padding and
 * white text: back and left sit at the start, the title is stretched by weight 1 across the
 * middle, and right sits at the end. Back, left and right forward their clicks to the current
 * listener. That listener is never null, because the field starts as an instance whose callbacks
 * do nothing, and setOnMenuClickListener turns null into a fresh one of those.
 */
package cn.com.torlario.yuoa.applet.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The editor's title bar: back, a left text button, the title and a right text button.
 */
public class AppHeadBar extends LinearLayout {

    /**
     * Receives the bar's clicks; each callback does nothing unless overridden.
     */
    public static class OnMenuBtnClickListener {
        public void onRightClick(android.view.View view) {
        }

        public void onLeftClick(android.view.View view) {
        }

        public void onBackClick(android.view.View view) {
        }
    }

    private final TextView back;
    private final TextView left;
    private final TextView title;
    private final TextView right;
    /**
     * Starts with empty callbacks, so the click lambdas can call the listener without a null
     * check.
     */
    private OnMenuBtnClickListener listener = new OnMenuBtnClickListener();

    public AppHeadBar(Context context) {
        this(context, null);
    }

    public AppHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#1E6FD9"));
        // Left and right start with no text, so they take only their padding until setLeftBtnText
        // or setRightBtnText fills them.
        back = button("返回");
        left = button("");
        title = button("编辑应用");
        right = button("");
        addView(back);
        addView(left);
        // Width 0 with weight 1 gives the title whatever width the other three views leave.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right);
        title.setGravity(Gravity.CENTER);
        // Each lambda reads the field when the click happens, so a listener set after construction
        // still gets the clicks.
        back.setOnClickListener(v -> listener.onBackClick(v));
        left.setOnClickListener(v -> listener.onLeftClick(v));
        right.setOnClickListener(v -> listener.onRightClick(v));
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        // Converts 12dp to pixels. For example, at density 2.0 this gives 24px of padding on each
        // side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.WHITE);
        view.setText(text);
        return view;
    }

    public void setLeftBtnText(String text) {
        left.setText(text);
    }

    public void setRightBtnText(String text) {
        right.setText(text);
    }

    public void setOnMenuClickListener(OnMenuBtnClickListener listener) {
        this.listener = listener == null ? new OnMenuBtnClickListener() : listener;
    }
}
