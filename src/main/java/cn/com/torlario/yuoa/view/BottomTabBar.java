/*
 * Builds four equal-width cells, each a FrameLayout holding a centred title TextView; tapping a
 * title calls switchTab with its index. switchTab colours the chosen tab blue and the others grey,
 * then reports the index, so calling it from code also fires the listener. The badge is a red
 * TextView placed in the first cell's frame above the title. It is pushed right of centre by a
 * 24dp left margin and starts hidden.
 */
package cn.com.torlario.yuoa.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's four tabs (to-do, applets, community, mine) with an unread badge on to-do.
 */
public class BottomTabBar extends LinearLayout {

    public interface OnTabBarClickListener {
        void onTabItemClick(int index);
    }

    private static final String[] TITLES = {"待办", "应用", "社区", "我的"};
    private static final int SELECTED = Color.parseColor("#1E6FD9");
    private static final int NORMAL = Color.parseColor("#888888");
    /**
     * Holds one title view per entry of TITLES, at the same index that is passed to the listener.
     */
    private final TextView[] tabs = new TextView[TITLES.length];
    private final TextView badge;
    private OnTabBarClickListener listener;

    public BottomTabBar(Context context) {
        this(context, null);
    }

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int padding = dp(10);
        for (int i = 0; i < TITLES.length; i++) {
            FrameLayout cell = new FrameLayout(context);
            TextView tab = new TextView(context);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setTextColor(NORMAL);
            // The lambda captures this copy of i, because a lambda needs an effectively final
            // value.
            final int index = i;
            tab.setOnClickListener(v -> switchTab(index));
            tabs[i] = tab;
            cell.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setBackgroundColor(Color.parseColor("#D93025"));
        badge.setPadding(dp(4), 0, dp(4), 0);
        badge.setVisibility(GONE);
        // TOP and CENTER_HORIZONTAL together with the left margin put the badge near the top, to
        // the right of the to-do title's middle.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = dp(24);
        badgeParams.topMargin = dp(2);
        ((FrameLayout) getChildAt(0)).addView(badge, badgeParams);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setOnTabBarClickListener(OnTabBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab and reports it to the listener.
     */
    public void switchTab(int index) {
        // An index outside 0 to 3 leaves every tab grey but is still reported.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? SELECTED : NORMAL);
        }
        if (listener != null) {
            listener.onTabItemClick(index);
        }
    }

    /**
     * Shows the count on the to-do tab; 0 or less hides it.
     */
    public void setUnReadToDoCount(int count) {
        // Counts above 99 show as 99+: 150 reads 99+ and 7 reads 7. The text is also set when the
        // count hides the badge.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
