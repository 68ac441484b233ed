/*
 * Dispatches system actions by case-insensitive name: exit or relaunch the app, open a URL, web
 * page or file, check the version, and place a phone call. Missing params are replaced by an empty
 * JSON object so each branch can parse without a null check. Most branches answer code 0 right
 * after handing off the work. shutdown and restart send no reply, checkVersion runs on a new
 * thread, and dial answers only after a CALL_PHONE permission request and the started activity's
 * result.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;
import fox.core.util.LogHelper;
import fox.core.util.OpenFileUtil;
import fox.core.util.OpenUtils;
import fox.core.util.ResourseUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONObject;

/**
 * 名称：系统操作 功能：关闭应用/重启应用/打开网页/拨打电话
 *
 */
public class PlatformNative implements INative {

	/**
	 * Request code sent with the dial intent. The result callback answers 0 without looking at the
	 * resultCode.
	 */
	private static final  int REQUEST_CODE = 100;
	@Override
	public void init(Context context) {
	}

	/**
	 * 方法名: shutdown / restart / openURL / openWeb / openFile / checkVersion / dial
	 * 返回: 错误码 0 成功 2 失败，message 返回错误信息
	 */
	@Override
	public void call(final String methodName, String paramsStr, final ICallback callback) {
		Context context = Platform.getInstance().getContext();

		// Null or empty params become "{}". For example, openURL with no params looks up url in an
		// empty object and passes null on.
		if (paramsStr == null || paramsStr.length() == 0) {
			paramsStr = "{}";
		}
		// Final copy so the dial permission callback, which runs later, can still read the params.
		final String mParam = paramsStr;
		try {
			if ("shutdown".equalsIgnoreCase(methodName)) {
				// 关闭应用
				Platform.getInstance().exitApp();
			} else if ("restart".equalsIgnoreCase(methodName)) {
				// 重启动应用
				restartApp(Platform.getInstance().getTopRecordActivity());
			} else if ("openURL".equalsIgnoreCase(methodName)) {
				JSONObject jsonParmas = JsonHelper.parser(paramsStr);
				String urls = JsonHelper.getString(jsonParmas, "url", null);
				String identity = JsonHelper.getString(jsonParmas, "identity", null);
				OpenUtils.openURL(context, urls, identity);
				callback.run("0", "", "");
			} else if ("openWeb".equalsIgnoreCase(methodName)) {
				// openWeb打开页面
				JSONObject jsonParmas = JsonHelper.parser(paramsStr);
				String urls = JsonHelper.getString(jsonParmas, "url", null);
				OpenUtils.openWeb(context, urls);
				callback.run("0", "", "");
			} else if ("openFile".equalsIgnoreCase(methodName)) {
				// 打开文件
				JSONObject jsonParmas = JsonHelper.parser(paramsStr);
				String filePath = JsonHelper.getString(jsonParmas, "url", null);
				OpenFileUtil.openFile(context, filePath);
				callback.run("0", "", "");
			} else if ("checkVersion".equalsIgnoreCase(methodName)) {
				// Runs checkVersion off the calling thread. This branch sends no reply itself.
				new Thread() {
					@Override
					public void run() {
						checkVersion(callback);
					}
				}.start();
			} else if ("dial".equalsIgnoreCase(methodName)) {
				PermissionCallback callback1 = new PermissionCallback() {
					@Override
					public void onPermissionGranted(String[] permissions) {
						try {
							JSONObject jsonParams = JsonHelper.parser(mParam);
							String numbers = JsonHelper.getString(jsonParams, "number", null);
							Intent intent;
							// A null or empty number opens the dialer with no number filled in.
							// Otherwise ACTION_CALL places the call directly, for example number
							// 12345 becomes tel:12345, which is why CALL_PHONE is requested before
							// this runs.
							if (null == numbers || 0 == numbers.length()) {
								// 无号码时跳转到拨号界面
								intent = new Intent(Intent.ACTION_DIAL);
							} else {
								intent = new Intent(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + numbers));
							}
							// ActivityResult starts the intent on the top activity and routes the
							// result back. Code 0 is sent once the started activity returns.
							ActivityResult.with(Platform.getInstance().getTopRecordActivity()).setOnResultCallBack(new ResultCallBack() {
								@Override
								public void onError(String requestTag, String message) {
								}
								@Override
								public void onActivityResult(String requestTag, int requestCode, int resultCode, Intent data) {
									callback.run("0", "", "");
								}
							}).startActivityForResult(intent, REQUEST_CODE);
						}catch (Exception e){
							LogHelper.err(ContactsNative.class, e.getMessage());
							callback.run("2", e.getMessage(), "");
						}
					}
					@Override
					public void onPermissionDeclined(String[] permissions) {
						// A refused permission answers code 2 with a localized message, and no
						// intent is started.
						callback.run("2", ResourseUtil.getStringById(R.string.proxy_no_permisson_dial), "");
					}
				};
				// The second argument is the rationale text shown with the CALL_PHONE request.
				PermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},  ResourseUtil.getStringById(R.string.call_phone), callback1);
			} else {
				callback.run("2", "unknown action", "");
			}
		} catch (Exception e) {
			LogHelper.err(PlatformNative.class, e.getMessage());
			callback.run("2", e.getMessage(), "");
		}
	}


	public void checkVersion(final ICallback callback) {
	}

	/**
	 * 重启app
	 */
	public static void restartApp(Context context) {
		// Relaunches by starting the package's launch intent with CLEAR_TOP, which closes the
		// activities above it when it already runs in the task. A null package manager or a
		// missing launch intent makes this a no-op. A null context throws, and call reports that
		// as code 2.
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return;
		}
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}

}
