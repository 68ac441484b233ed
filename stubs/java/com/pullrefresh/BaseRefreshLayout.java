/*
 * Stand-in for the pull-to-refresh layout (not served): pulling the content down past a threshold
 * while it is at its top asks the listener to refresh.
 */
package com.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Intercepts a downward drag of over 8 dp while the first child is at its top and refreshes on
 * release after 64 dp, drawing no header; refreshing stays true until setRefreshing(false), and
 * autoRefresh does nothing meanwhile.
 */
public abstract class BaseRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean enableLoadMore = true;
    private float downY;

    public BaseRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh as a completed pull would.
     */
    public void autoRefresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }

    private boolean contentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && contentAtTop() && event.getY() - downY > touchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY > pullThreshold()) {
            autoRefresh();
        }
        return true;
    }

    private float touchSlop() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    private float pullThreshold() {
        return 64 * getResources().getDisplayMetrics().density;
    }
}
