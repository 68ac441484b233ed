package com.velraria.nativeui.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.velraria.nativeui.R;
import com.obnozo.framework.callback.ICallback;

/**
 * 提示框
 *
 */
public class DialogUtil {

	Dialog progressDialog;

	/**
	 * The holder class delays creating the single instance until the first getInstance call.
	 */
	private static class SingletonHolder {
		private static final DialogUtil INSTANCE = new DialogUtil();
	}

	public static DialogUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private DialogUtil() {

	}

	/**
	 * 显示不可取消的加载框，消息为空时显示默认文字
	 * 
	 * @param activity
	 * @param message
	 * @param icb
	 */
	public void show(final Activity activity, final String message, final ICallback icb) {
		// Each call closes any dialog still showing before building a new one, so dismiss always
		// reaches the one on screen.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);

		if (!TextUtils.isEmpty(message))
			msg.setText(message);
		else
			msg.setText("加载中，请稍后...");

		progressDialog.show();
		
		// Success is reported as soon as the dialog is shown, not when it closes.
		icb.run("0", "", "");

	}

	/**
	 * 关闭加载框，未显示时不回调
	 * 
	 * @param icb
	 */
	public void dismiss(final ICallback icb) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			icb.run("0", "", "");
			// Clearing the reference makes a second dismiss a no-op with no callback.
			clear();
		}
			
	}

	/**
	 * 释放资源
	 */
	public void clear() {
		progressDialog = null;
	}

}
