/*
 * Static helpers that read this app's package data (version, package name, label, icon, launch
 * intent), turn a query string into JSON, check foreground state, convert dp to pixels, and hold
 * debug and emulator flags. Most package lookups go through the context's PackageManager and
 * return null or 0 when the lookup throws. Some methods use the Platform singleton's context
 * instead of taking one, and the language and emulator checks read values stored through
 * PreferencesUtil.
 */
package fox.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import fox.core.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	/**
	 * Changed only through setIsDebug, which also passes the same flag on to another AppUtils
	 * class.
	 */
	private static boolean isDeBug = false;
	public synchronized static String getVersionName(Context context) {
		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
			return versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * PackageManager returns null here when the package has no launchable activity.
	 */
	public synchronized static Intent getPackageIntent(Context context) {
		String pkName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		return pm.getLaunchIntentForPackage(pkName);
	}
	
	public static Drawable getApplicationIcon(Context context){
		PackageManager pm = context.getPackageManager();
		Drawable icon = null;
		try {
			icon = pm.getApplicationIcon(getPackageName(context));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
	}
	
	
	public synchronized static int getVersionCode(Context context) {
		try {
			String pkName = context.getPackageName();
			int versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			return versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public synchronized static String getPackageName(Context context) {
		try {
			String pkName = context.getPackageName();
			// Reads the name back from PackageInfo, so on success it matches
			// context.getPackageName().
			String packageName = context.getPackageManager().getPackageInfo(pkName, 0).packageName;
			return packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shared result of every paramRequest call: keys from earlier calls stay in it, and later
	 * calls overwrite equal keys.
	 */
	public static JSONObject jsonObject = new JSONObject();
	public static JSONObject paramRequest(String params) {
		Map<String, String> param = new HashMap<String, String>();
		String paramRequest[];
		if (params != null) {
			paramRequest = params.split("[&]");
		} else {
			return jsonObject;
		}
		// For "a=1&b&&c=2=3" this yields a:"1", b:"" and c:"2". A piece with no = maps to an empty
		// string, text after a second = is dropped, and empty pieces are skipped.
		for (String param2 : paramRequest) {
			String[] paramsArr = param2.split("[=]");
			if (paramsArr.length > 1) {
				try {
					jsonObject.put(paramsArr[0], paramsArr[1]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (!"".equals(paramsArr[0])) {
					try {
						jsonObject.put(paramsArr[0], "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return jsonObject;
	}
	
	public static synchronized Bitmap getBitmap(Context context) {
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			Drawable dw = packageManager.getApplicationIcon(appInfo);
			// Only a missing package gives null here. Icons that are not a BitmapDrawable are drawn
			// onto a new bitmap.
			if (dw instanceof BitmapDrawable) {
				return ((BitmapDrawable) dw).getBitmap();
			}
			// A drawable with no intrinsic size reports -1, so each side is clamped to at least 1
			// pixel.
			int w = Math.max(1, dw.getIntrinsicWidth());
			int h = Math.max(1, dw.getIntrinsicHeight());
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			dw.setBounds(0, 0, w, h);
			dw.draw(canvas);
			return bitmap;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 拿到应用屏幕的名称
	 */
	public synchronized static String getAppName(Context paramContext) {
		if (paramContext == null) {
			return null;
		}
		try {
			return String.valueOf(paramContext.getPackageManager()
					.getApplicationLabel(paramContext.getApplicationInfo()));
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}
	
	public static boolean appIsForeGround() {
		// With no platform context, the app is reported as being in the foreground.
		if (Platform.getInstance().getContext()==null) {
			return true;
		}
		ActivityManager am = (ActivityManager) Platform.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppInfo = am.getRunningAppProcesses();
		if (runningAppInfo == null) {
			return false;
		}
		String packageName = Platform.getInstance().getContext().getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : runningAppInfo) {
			// Only the process named exactly after the package is checked, and it must have
			// foreground importance.
			if (info.processName.equals(packageName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The int cast rounds down: at density 1.5, 3 dp gives 4.5 and returns 4.
	 */
	public static int dp2px(int value, Context context) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
	}
	
	public static boolean isDebug(){
		return isDeBug;
	}
	
	public static void setIsDebug(boolean debug){
		isDeBug = debug;
		com.obnozo.framework.core.AppUtils.setIsDebug(debug);
	}
	
	//拿到应用的语言和地区
	public static String getAppLanguage()
	{
		 // "zh" and "CN" give "zh_CN"; with neither saved, the result is "_".
		 String language = (String) PreferencesUtil.getInstance().getParam("locale_language","");
		 String country = (String) PreferencesUtil.getInstance().getParam("locale_country","");
		 
    	return language+"_"+country;
	}
	
	
	
	
	public static boolean isAvaliable(String action) 
	{
		final PackageManager packageManager = Platform.getInstance().getApplicationContext().getPackageManager();

		final Intent intent = new Intent(action);

		// The intent is resolved once for this log line and again for the return value.
		LogHelper.info(AppUtils.class, "  is null "+(packageManager.resolveActivity(intent, 0) == null));
		
		return packageManager.resolveActivity(intent, 0) != null;
	}
	
	public static boolean isAdopt(Context context)
	{
		
		// A saved "YES" or "NO" is returned without checking the device again.
		String isAdopt = (String) PreferencesUtil.getInstance().init(context).getParam("isAdopt", "");
		
		if(TextUtils.equals("YES", isAdopt))
			return true;
		else  if(TextUtils.equals("NO", isAdopt))
			return false;
		else
		{
			String brand=android.os.Build.BRAND;   //厂商
			String model=android.os.Build.MODEL;   //机器型号
			
			// With no saved answer, the choice comes from Build.BRAND and Build.MODEL and is
			// saved, so later calls reuse it.
			if(brand.contains("Android") || model.contains("SDK"))
			{
				//模拟器
				PreferencesUtil.getInstance().init(context).saveParam("isAdopt", "YES");
				return true;
			}
			else
			{
				//真机
				 PreferencesUtil.getInstance().init(context).saveParam("isAdopt", "NO");
				 return false;
			}
		}

	}
	
}
