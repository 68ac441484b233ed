/*
 * Dispatches script-side Application actions by name, case-insensitively, to native work:
 * previewing images, opening documents, files, URLs and web pages, dialling, screenshots, launch
 * parameters, exiting, package lookup and SMS composing. Each branch reports through the caller's
 * ICallback. It does so either at once or later, from a permission callback, a background download
 * task, a UI-thread runnable or an EventBus event. Downloads run on the YuExecutors pool and are
 * confined by isInDownloadDir to the download directory. They hand back to the UI thread before
 * any viewer opens. Exceptions thrown synchronously inside call are logged and reported with code
 * "2".
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.mini.proxy.R;
import com.tencent.smtt.sdk.QbSdk;
import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.comm.http.HttpRequester;
import fox.core.cons.GlobalCode;
import fox.core.ext.jsapi.Media;
import fox.core.file.FileAccessor;
import fox.core.proxy.screenshot.IScreenCallBack;
import fox.core.proxy.screenshot.ScreenShotBackEvent;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.proxy.system.jsapi.ApplicationInfo;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApplicationNative is acts as a proxy while use js call the Application related methods.
 * 
 */
public class ApplicationNative {

	/**
	 * Log tag passed to LogHelper; it is ApplicationInfo.class rather than this class.
	 */
	private final Class TAG = ApplicationInfo.class;

	private static final String OPEN_DOCUMENT = "openDocument";
	private static final String OPEN_FILE = "openFile";
	private static final String OPEN_URL = "openURL";
	private static final String OPEN_WEB = "openWeb";

	/**
	 * 调用Application模块方法。
	 *
	 * @param action 模块方法名称
	 *               options 方法挂载参数
	 *               callback 回调对象
	 */
	public void call(final String action, final String options,
	                 final ICallback callback) {
		try {
			final Context context = Platform.getInstance().getContext();
			if (OPEN_DOCUMENT.equalsIgnoreCase(action)) {
				// Only these suffixes, matched case-sensitively, take the image-preview path; for
				// example "a.png" and "a.JPG" do, while "a.JPEG" or "a.Gif" fall through to the
				// document viewers.
				if (options.endsWith("png") || options.endsWith("jpg") || options.endsWith("PNG") || options.endsWith("JPG") || options.endsWith("gif")
						|| options.endsWith("bmp") || options.endsWith("jpeg")) {
					// Preview settings shared by both image paths; the "urls" array is added once
					// the image's location is known.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("current", "1");
					jsonObject.put("indicator", "none");
					// Any string starting with "http", which includes "https", is downloaded
					// first, so the preview is given a local path.
					if (options.startsWith("https") || options.startsWith("http")) {
						YuExecutors.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								String fileName = FileAccessor.getFileName(options);
								// The target name comes from the URL, so the resolved file is
								// checked to stay inside the download directory before anything is
								// written; a rejected name is reported as "2" with "invalid file
								// name".
								File file = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
								if (!isInDownloadDir(file)) {
									callback.run("2", "invalid file name", "");
									return;
								}
								try {
									// A failed download is reported to the caller and the preview
									// is not opened.
									HttpRequester.directDownload(options, file, 60 * 1000);
								} catch (Exception e) {
									e.printStackTrace();
									callback.run("2", e.getMessage(), "");
									return;
								}
								final String filePath = file.getAbsolutePath();

								// Control returns to the UI thread for the preview, since this
								// runnable runs on a pool thread.
								Platform.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										JSONArray jsonArray = new JSONArray();
										jsonArray.put(filePath);
										try {
											jsonObject.put("urls", jsonArray);
											new Media().previewImage(jsonObject.toString(), callback);
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});
							}
						}, "down");
					} else {
						// A non-HTTP value is passed to the preview as is, as the only entry in
						// "urls".
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(options);
						jsonObject.put("urls", jsonArray);
						new Media().previewImage(jsonObject.toString(), callback);
					}

				} else {
					// When the X5 engine can load, ApplicationInfo.openDocument receives the
					// options unchanged; otherwise QbSdk.openFileReader is used directly, after
					// downloading network files into the download directory.
					if (QbSdk.canLoadX5(context)) {
						ApplicationInfo.openDocument(options, callback);
					} else {
						if (FileAccessor.getInstance().isNetworkFile(options)) {
							YuExecutors.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									String fileName = FileAccessor.getFileName(options);
									File file = new File(FileAccessor.getInstance().getsDownloadFullPath(), fileName);
									if (!isInDownloadDir(file)) {
										callback.run("2", "invalid file name", "");
										return;
									}
									try {
										HttpRequester.directDownload(options, file, 60 * 1000);
									} catch (Exception e) {
										e.printStackTrace();
										callback.run("2", e.getMessage(), "");
										return;
									}
									final String filePath = file.getAbsolutePath();
									Platform.getInstance().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											QbSdk.openFileReader(context, filePath, new HashMap<String, String>(), null);
											// Success is reported only after the reader was asked
											// to open the downloaded file, and only if the
											// download and the directory check both passed.
											callback.run("0", "", "");
										}
									});
								}
							}, "TAG");
						} else {
							QbSdk.openFileReader(context, options, new HashMap<String, String>(), null);
							// A network file reports its result from the download task instead.
							callback.run("0", "", "");
						}
					}
				}
			} else if (OPEN_FILE.equalsIgnoreCase(action)) {
				ApplicationInfo.openFile(options, callback);
			} else if (OPEN_URL.equalsIgnoreCase(action)) {
				ApplicationInfo.openURL(options, callback);
			} else if (OPEN_WEB.equalsIgnoreCase(action)) {
				ApplicationInfo.openWeb(options, callback);
			} else if ("dial".equalsIgnoreCase(action)) {
				// Runs only after PermissionHelper resolves the CALL_PHONE request; a null number
				// and an empty number get distinct error codes.
				PermissionCallback permissionCallback = new PermissionCallback() {

					@Override
					public void onPermissionGranted(String[] permission) {
						if (options == null) {
							callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
									GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
							return;
						}
						if (TextUtils.isEmpty(options)) {
							callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
									GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
							return;
						}

						DeviceInfo.dial(context, options);
						LogHelper.info(TAG, "dial success ");
						callback.run(GlobalCode.ApplicationCode.APPLICATIO_DIAL_OK,
								GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_DIAL_OK), "");

					}

					@Override
					public void onPermissionDeclined(String[] permission) {
						LogHelper.info(TAG, "没有授权");
						// Permission refusal is reported with code "52003", with the message taken
						// from GlobalCode.Permission.
						callback.run("52003",
								GlobalCode.Permission.getMsgByCode("52003"), "");
					}

				};
				PermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, ResourseUtil.getStringById(R.string.call_phone),
						permissionCallback);

			} else if ("capture".equalsIgnoreCase(action)) {
				// Options must be a JSON object with a non-empty "path" that
				// FileAccessor.checkFilePath accepts; "isLong" defaults to "0", and only "0" or
				// "1" pass.
				PermissionCallback permissionCallback = new PermissionCallback() {
					@Override
					public void onPermissionGranted(String[] permission) {
						ScreenShotOpt param = new ScreenShotOpt();
						try {
							JSONObject paramObj = new JSONObject(options);
							if (JsonHelper.hasKeyInJSON("path", paramObj)) {
								param.path = paramObj.getString("path");
								if (!FileAccessor.getInstance().checkFilePath(param.path)) {
									callback.run(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM,
											GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM), "");
									return;
								}
							} else {
								callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
										GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
								return;
							}
							if (JsonHelper.hasKeyInJSON("isLong", paramObj)) {
								param.isLong = paramObj.getString("isLong");
							}
							if (TextUtils.isEmpty(param.path)) {
								callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
										GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
								return;
							}
							if (TextUtils.isEmpty(param.isLong)) {
								param.isLong = "0";
							}
							if (TextUtils.equals(param.isLong, "0")) {
								// For a normal capture the region is copied only when all four of
								// bottom, left, right and top are present; with any one missing,
								// ScreenShotOpt keeps its own values for all four.
								if (JsonHelper.hasKeyInJSON("bottom", paramObj) && JsonHelper.hasKeyInJSON("left", paramObj)
										&& JsonHelper.hasKeyInJSON("right", paramObj) && JsonHelper.hasKeyInJSON("top", paramObj)) {
									param.bottom = paramObj.getInt("bottom");
									param.left = paramObj.getInt("left");
									param.right = paramObj.getInt("right");
									param.top = paramObj.getInt("top");
								}
							} else if (!TextUtils.equals(param.isLong, "1")) {
								callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
										GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
								return;
							}
						} catch (JsonSyntaxException | JSONException e) {
							// A malformed options string or a non-integer edge value is reported
							// as a parameter error.
							callback.run(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR,
									GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_PARAM_ERROR), "");
							return;
						}
						// Ties the capture to the web view that issued the call.
						param.webViewId = callback.getWebViewId();

						IScreenCallBack screenCallBack = new IScreenCallBack() {

							// Delivered on the main thread; the bitmap is recycled because only
							// the code and message go back to the caller, and the subscriber
							// unregisters itself so each capture reports once.
							@Subscribe(threadMode = ThreadMode.MAIN)
							public void onMessageEvent(ScreenShotBackEvent event) {
								LogHelper.info(TAG, " ScreenShotBackEvent :" + event.toString());
								if (event.bitmap != null && !event.bitmap.isRecycled()) {
									event.bitmap.recycle();
								}
								callback.run(event.code, event.msg, "");
								EventBus.getDefault().unregister(this);

							}
						};
						ApplicationInfo.webScreenShot(screenCallBack, param);
					}

					@Override
					public void onPermissionDeclined(String[] permission) {
						LogHelper.info(TAG, "没有授权");
						// Storage permission refusal is reported with code "52004".
						callback.run("52004",
								GlobalCode.Permission.getMsgByCode("52004"), "");
					}

				};
				PermissionHelper.requestPermissions(
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						ResourseUtil.getStringById(fox.core.R.string.storage),
						permissionCallback
				);
			} else if ("getLauncherPram".equalsIgnoreCase(action)) {
				JSONObject replay = new JSONObject();
				// Both the launch type and the launch URI come from the intent of the activity
				// currently on top of the platform's record.
				String launcherType = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
				JSONObject object = new JSONObject();
				Uri launcherUri = Platform.getInstance().getTopRecordActivity().getIntent().getData();
				// Query parameters become "arguments" only for a launch URI that LauncherUtil does
				// not treat as a network URL; otherwise, or with no launch URI, "arguments" is an
				// empty object.
				if (launcherUri != null && !LauncherUtil.isNetworkUrl(launcherUri.toString())) {
					object = AppUtils.paramRequest(launcherUri.getQuery());
				}
				replay.put("launcher", launcherType);
				replay.put("arguments", object);
				callback.run("0", "", replay);
			} else if ("appFinish".equalsIgnoreCase(action)) {
				Platform.getInstance().exitApp();
				callback.run("0", "", "");
			} else if ("existApp".equalsIgnoreCase(action)) {

				// Malformed options throw JSONException here, which the outer catch reports as
				// "2".
				JSONObject paramObj = new JSONObject(options);
				if (!JsonHelper.hasKeyInJSON("packageId", paramObj)) {
					callback.run(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY,
							GlobalCode.ApplicationCode.getMsgByCode(GlobalCode.ApplicationCode.APPLICATIO_MAST_PARAM_EMPTY), "");
				} else {
					String packageId = paramObj.getString("packageId");
					JSONObject replay = new JSONObject();
					PackageManager pm = Platform.getInstance().getApplicationContext().getPackageManager();
					try {
						// The lookup throws NameNotFoundException for an absent package, so
						// presence is reported as result true or false, both with code "0".
						pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);
						replay.put("result", true);
						callback.run("0", "", replay);
					} catch (PackageManager.NameNotFoundException e) {
						replay.put("result", false);
						callback.run("0", "", replay);
					}

				}
			} else if ("sendSMS".equalsIgnoreCase(action)) {
				JSONObject paramObj = new JSONObject(options);
				// Missing keys read as "", so an absent phone number or message fails the check
				// below with "2" and "failed".
				String phoneNum = paramObj.optString("phoneNum", "");
				String message = paramObj.optString("message", "");
				if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(message)) {
					callback.run("2", "failed", "");
				} else {
					// The smsto URI and the sms_body extra open a messaging app with recipient and
					// text filled in, leaving the sending to the user.
					Uri smsToUri = Uri.parse("smsto:" + phoneNum);
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", message);
					Platform.getInstance().getTopRecordActivity().startActivity(intent);
				}
			}

		} catch (Exception e) {
			// Exceptions in the background tasks, permission callbacks and UI runnables run later
			// on other paths and do not reach this catch.
			LogHelper.err(ApplicationNative.class, e.getMessage());
			callback.run("2", e.getMessage(), "");
		}
	}

	/**
	 * Compares canonical paths so that ".." segments and symbolic links are resolved before the
	 * prefix test; for example, with base "/d/dl", "/d/dl/../x" resolves to "/d/x" and fails. Any
	 * IOException counts as outside, so the download is refused.
	 */
	private static boolean isInDownloadDir(File file) {
		try {
			String base = new File(FileAccessor.getInstance().getsDownloadFullPath(), "").getCanonicalPath();
			// The trailing separator stops sibling directories from matching; for example
			// "/d/dlx/a" starts with "/d/dl" but not with "/d/dl/".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
