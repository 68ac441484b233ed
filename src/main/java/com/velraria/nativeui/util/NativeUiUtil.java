/*
 * Shows an action sheet whose taps are reported through a callback, builds a custom-styled toast
 * from a JSON options object, and converts color strings to ARGB ints. The action sheet reports an
 * item tap as code "0" with a JSON object holding the tapped index and its text, and the cancel
 * button as the bridge's general cancel code. showToast hands any "background" option to
 * stringToColor, which uses stringSplit for the rgb() and rgba() forms.
 */
package com.velraria.nativeui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.velraria.nativeui.R;
import com.velraria.nativeui.util.ActionSheet.CancelListener;
import com.velraria.nativeui.util.ActionSheet.ItemClikListener;
import com.obnozo.framework.callback.ICallback;

import fox.core.cons.GlobalCode.BridgeCode;
import fox.core.file.FileAccessor;
import fox.core.util.DisplayUtil;
import fox.core.util.json.JsonHelper;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast工具类
 * 
 */
public class NativeUiUtil {

	/**
	 * 显示操作面板
	 * 
	 * @param activity
	 * @param title
	 * @param content
	 * @param cancel
	 * @param callback
	 */
	public static void showActionSheet(final Activity activity, final String title, final String[] content, final String cancel, final ICallback callback) {
		ActionSheet.init(activity).setTitle(title).setTheme(R.style.ActionSheetStyleIOS7).setItemTexts(content).setItemClickListener(new ItemClikListener() {

			@Override
			public void onitemClick(ActionSheet adapter, int position) {
				JSONObject data = new JSONObject();
				try {
					// position indexes content directly, so it is expected to stay within the item
					// texts passed in.
					data.put("index", position);
					data.put("content", content[position]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.run("0", "", data);
			}
		}).setCancelText(cancel, new CancelListener() {

			@Override
			public void onCancelClick(ActionSheet adapter) {
				// Cancel passes an empty string as data, unlike the JSON object sent for an item
				// tap.
				callback.run(BridgeCode.BRIDGE_GENERAL_CANCEL, BridgeCode.getMsgByCode(BridgeCode.BRIDGE_GENERAL_CANCEL), "");
			}
		}).show();

	}

	/**
	 * 替换原先的Toast
	 * 
	 * @param context
	 * @param text
	 *            - toast内容
	 * @param options
	 * @throws JSONException
	 */
	public static void showToast(Context context, String text, JSONObject options) throws JSONException {
		int Tduration = 0;
		int gravityH = Gravity.CENTER_HORIZONTAL; // toast的水平对齐方式
		int gravityV = Gravity.BOTTOM; // toast的垂直对齐方式
		// customBg is set once a background color has been parsed; otherwise the default is used.
		int bgColor = 1; // 背景颜色，1表示使用默认背景
		boolean customBg = false;
		int bpadding = 8;
		int padding = 10;
		if (options != null) {
			if (!options.isNull("duration")) {
				// A duration of 3 or more gives LENGTH_LONG further down; 0, the default, and
				// anything up to 2 give LENGTH_SHORT.
				Tduration = JsonHelper.getInt(options, "duration", 0);
			}
			if (!options.isNull("align")) {
				String align = JsonHelper.getString(options, "align", "");
				if ("left".equals(align)) {
					gravityH = Gravity.LEFT;
				} else if ("right".equals(align)) {
					gravityH = Gravity.RIGHT;
				}
			}

			if (!options.isNull("verticalAlign")) {
				// Any value other than "top" or "bottom", even an empty one, centers vertically; a
				// missing key keeps the bottom default.
				String verticalAlign = JsonHelper.getString(options, "verticalAlign", "");
				if ("top".equals(verticalAlign)) {
					gravityV = Gravity.TOP;
				} else if ("bottom".equals(verticalAlign)) {
					gravityV = Gravity.BOTTOM;
				} else {
					gravityV = Gravity.CENTER_VERTICAL;
				}
			}
			if (!options.isNull("background")) {
				String tempColor = JsonHelper.getString(options, "background", "");
				if (!FileAccessor.getInstance().isEmpty(tempColor)) {
					try {
						// A value that fails hex or integer parsing throws NumberFormatException,
						// which leaves customBg false and keeps the default background.
						bgColor = stringToColor(tempColor);
						customBg = true;
					} catch (NumberFormatException e) {
						// 无法解析的颜色使用默认背景
					}
				}
			}
		}
		// The toast takes the application context, while its views are built with the caller's
		// context.
		Toast toast = new Toast(context.getApplicationContext()); // 新建Toast，准备自定义...
		LinearLayout ll = new LinearLayout(context);
		int ps = DisplayUtil.dip2px(context, padding); // 转换像素
		int pbs = DisplayUtil.dip2px(context, bpadding);
		ll.setPadding(ps, pbs, ps, pbs); // 设置边距
		ll.setGravity(Gravity.CENTER);
		// On this brand the system toast_frame drawable is used, with a custom color painted over
		// it by an SRC color filter.
		if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
			if (customBg) {
				Drawable dw = context.getResources().getDrawable(android.R.drawable.toast_frame);
				dw.setColorFilter(bgColor, PorterDuff.Mode.SRC);
				ll.setBackground(dw);
			} else
				ll.setBackgroundResource(android.R.drawable.toast_frame);
		} else {
			GradientDrawable drawable = new GradientDrawable();
			// The corner radius reuses the vertical padding in pixels.
			drawable.setCornerRadius(pbs); // 设置弧度
			drawable.setShape(GradientDrawable.RECTANGLE);
			if (customBg) {
				drawable.setColor(bgColor); // 背景色
			} else {
				// Default fill is black with alpha 0xb2.
				drawable.setColor(0xb2000000);
			}
			ll.setBackground(drawable);
		}
		LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER; // 设置内容为居中
		TextView tv = new TextView(context);
		tv.setText(text); // 字体和显示内容设置...
		tv.setTextColor(Color.parseColor("#ffffffff"));
		tv.setLayoutParams(llp);
		ll.addView(tv); // Layout添加显示内容

		toast.setView(ll); // 设置Toast显示自定义View
		// Only the gravity changes; the toast's own offsets are passed back unchanged.
		toast.setGravity(gravityH | gravityV, toast.getXOffset(), toast.getYOffset()); // 设置Toast显示位置
		if (Tduration > 2) {
			toast.setDuration(Toast.LENGTH_LONG); // 设置Toast显示时间
		} else {
			toast.setDuration(Toast.LENGTH_SHORT); // 设置Toast显示时间
		}
		toast.show(); // 显示
	}

	/**
	 * 转换颜色字符串为颜色
	 * 
	 * @param input
	 * @return
	 */
	public static int stringToColor(String input) {

		int len = input.length();

		// Lengths 3, 4, 6 and 7 are treated as hex, with or without a leading character, so "#abc"
		// and "abc" both count as hex.
		if (len == 4 || len == 7 || len == 3 || len == 6) {

			if (len == 4 || len == 7)
				input = input.substring(1);

			// Short form doubles each digit, e.g. "#f0a" becomes "ff00aa", giving 0xFFFF00AA.
			if (input.length() == 3) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 3; i++) {
					sb.append(input.charAt(i));
					sb.append(input.charAt(i));
				}
				input = sb.toString();
			}

			// Adding 0xFF000000 sets full alpha; the sum overflows into the sign bit, which is the
			// expected ARGB layout.
			return 0xFF000000 + Integer.parseInt(input, 16);
		} else {

			boolean isRGBA = false;
			String[] tmp = null;

			if (input.startsWith("rgba")) {
				isRGBA = true;

				// substring(5, length - 1) strips "rgba(" and ")", e.g. "rgba(255,0,0,0.5)" gives
				// "255,0,0,0.5".
				tmp = NativeUiUtil.stringSplit(input.substring(5, input.length() - 1), ",");
			} else if (input.startsWith("rgb"))
				tmp = NativeUiUtil.stringSplit(input.substring(4, input.length() - 1), ",");

			int A = 255;
			int R = 255;
			int G = 255;
			int B = 255;

			// Input that starts with neither prefix leaves tmp null, so the result is opaque
			// white.
			if (tmp != null) {
				if (!isRGBA) {
					R = Integer.parseInt(tmp[0]);
					G = Integer.parseInt(tmp[1]);
					B = Integer.parseInt(tmp[2]);
				} else {
					R = Integer.parseInt(tmp[0]);
					G = Integer.parseInt(tmp[1]);
					B = Integer.parseInt(tmp[2]);
					// Alpha is a 0–1 fraction scaled and truncated, so 0.5 gives 127.
					A = (int) (255 * Float.parseFloat(tmp[3]));
				}
			}
			return (A << 24) + (R << 16) + (G << 8) + B;
		}
	}

	/**
	 * 分割字符串
	 * 
	 * @param str
	 * @param div
	 * @return
	 */
	public static String[] stringSplit(String str, String div) {

		// Empty input yields null instead of an empty array.
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(div))
			return null;

		// StringTokenizer merges consecutive delimiters, so "1,,2" produces two tokens; each is
		// trimmed below.
		StringTokenizer st = new StringTokenizer(str, div, false);

		String[] ret = new String[st.countTokens()];

		int index = 0;
		while (st.hasMoreElements()) {
			ret[index] = st.nextToken().trim();
			index += 1;
		}

		return ret;
	}
}
