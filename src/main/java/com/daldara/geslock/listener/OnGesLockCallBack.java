package com.daldara.geslock.listener;

import android.view.View;
import android.widget.ImageView;

/**
 * What the gesture screen reports to the app that opened it.
 */
public interface OnGesLockCallBack {

    /**
     * A button below the grid: tag "more" or "next".
     */
    void onClick(View v, String tag);

    /**
     * A pattern was set (type 0), verified (1) or changed (2); rawPassword is one digit per dot.
     */
    void onResult(int gesActionType, String rawPassword);

    void onLoadIcon(ImageView imageView);
}
