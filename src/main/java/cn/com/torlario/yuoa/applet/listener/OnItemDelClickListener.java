/*
 * Callback for a delete tap on a row, given the tapped view and its position. Implementers
 * override onClik exactly as it is named.
 */
package cn.com.torlario.yuoa.applet.listener;

import android.view.View;

public interface OnItemDelClickListener {

    void onClik(View v, int position);
}
