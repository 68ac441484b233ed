/*
 * Stand-in for the pull-to-refresh layout (not served).
 */
package com.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds only constructors over BaseRefreshLayout.
 */
public class DaisyRefreshLayout extends BaseRefreshLayout {

    public DaisyRefreshLayout(Context context) {
        this(context, null);
    }

    public DaisyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
