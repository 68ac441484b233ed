/*
 * Callback for an add tap on a row, given the tapped view and the row's position.
 */
package cn.com.torlario.yuoa.applet.listener;

import android.view.View;

public interface OnItemAddClickListener {

    void onClick(View v, int position);
}
