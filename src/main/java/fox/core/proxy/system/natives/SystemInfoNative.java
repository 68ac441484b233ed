/*
 * Dispatches web-side calls by action name to device and app queries: orientation, status bar
 * height and style, safe-area insets, system info, Wi-Fi, IP, network type, UUID, app and H5
 * version, and the launcher badge count. The platform context and top activity are fetched once
 * per call, before dispatch. Most branches reply directly with code "0". The two status-bar style
 * branches hand the callback to StatusBarUtil, which replies itself. Any exception that escapes a
 * branch reaches the outer catch, which logs it and answers with the error-params code.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.cons.GlobalCode;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.jsapi.SystemInfo;
import fox.core.proxy.utils.SafeAreaInsetsUtil;
import fox.core.util.AppUtils;
import fox.core.util.BadgeNumberUtil;
import fox.core.util.DeviceInfo;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.StatusBarUtil;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONObject;

/**
 * @fileName SystemInfoNative.java
 * @role SystemInfoNative 原生能力实现类
 */
public class SystemInfoNative implements INative {

    /**
     * Prefix of the preference key that stores the H5 version, one entry per app version; app
     * version "2.1.0" gives the key "versions_web_resource_2.1.0".
     */
    private static final String VERSIONS_WEB = "versions_web_resource_";
    /**
     * This and GET_UUID are matched with equals, so their callers must use exact case, unlike most
     * actions, which use equalsIgnoreCase.
     */
    private static final String GET_WIFI_OPEN_STATUS        = "getWifiOpenStatus";
    public  static final String BAR_MODE                    = "status_bar_mode";
    private static final String GET_UUID                    = "getUUID";

    @Override
    public void call(String action, String params, ICallback callback) {
        // The context serves the status bar height, network type and app version; the activity
        // serves orientation and both status-bar style actions.
        Context mContext = Platform.getInstance().getContext();
        Activity activity = Platform.getInstance().getTopRecordActivity();
        try {
            // Matching ignores case except for the two constant actions, "getCurrentType",
            // "getAppversion" and "getH5Version"; any name that matches nothing reaches the final
            // else and gets code "2".
            if ("getOrientation".equalsIgnoreCase(action)) {
                // 获取屏幕状态
                int screenOrientation = StatusBarUtil.getOrientation(activity);
                // 返回参数
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orientation", screenOrientation);
                callback.run("0", "", jsonObject);
            }  else if ("getStatusbarHeight".equalsIgnoreCase(action)) {
                // 获取状态栏高度
                int statusbarHeight = StatusBarUtil.getStatusBarHeight(mContext);
                // 返回参数
                JSONObject jsonObject = new JSONObject();
                // Dividing the pixel height by the screen density gives a density-independent
                // value, e.g. 72 px at density 3 gives 24.
                jsonObject.put("statusbarHeight", statusbarHeight / DisplayUtil.getDensity());
                callback.run("0", "", jsonObject);
            } else if ("setStatusBarStyle".equalsIgnoreCase(action)) {
                // Empty params are rejected here with the empty-parameter code, before any parsing
                // is attempted.
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_IS_EMPTY, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_IS_EMPTY), "");
                    return;
                }
                // With org.json, getString throws when "style" is absent, so a missing key ends in
                // the outer catch with the error-params code; the check below catches only a
                // present but empty value.
                String mode = JsonHelper.parser(params).getString("style");
                if (TextUtils.isEmpty(mode)) {
                    callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_IS_EMPTY, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_IS_EMPTY), "");
                    return;
                } else if ("light".equals(mode) || "dark".equals(mode)) {
                    // 设置状态栏模式
                    StatusBarUtil.setStatusBarMode(activity, mode, callback);
                } else {
                    // Only lowercase "light" or "dark" pass; any other value, such as "Light",
                    // gets the error-params code.
                    callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    return;
                }
            } else if ("getStatusBarStyle".equalsIgnoreCase(action)) {
                // 获取状态栏模式
                StatusBarUtil.getDarkMode(activity, callback);
            } else if ("getSafeAreaInsets".equalsIgnoreCase(action)) {
                // 获取安全区域
                JSONObject insetsObject = SafeAreaInsetsUtil.getSafeAreaInsets();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("safeAreaInsets", insetsObject);
                callback.run("0", "", jsonObject);
            } else if ("getSystemInfo".equalsIgnoreCase(action)) {
                // 返回参数
                JSONObject jsonObject = SystemInfo.getSystemInfo();
                callback.run("0", "", jsonObject);
                // The result is logged only in debug builds, after the callback has already been
                // answered.
                if (AppUtils.isDebug()) {
                    String result = jsonObject.toString();
                    LogHelper.info(SystemInfoNative.class, "\u83B7\u53D6\u7CFB\u7EDF\u4FE1\u606F:" + result);
                }
            } else if(GET_WIFI_OPEN_STATUS.equals(action)) {
                callback.run("0", StringResUtil.getResString(R.string.status_success), SystemInfo.getWifiOpenStatus());
            } else if ("getIpAddress".equalsIgnoreCase(action)) {
                // 获取本机IP
                String ipAddress = NetworkUtil.getLocalIP();
                // 返回参数
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ipAddress", ipAddress);
                callback.run("0", "", jsonObject);
            } else if ("checkWifi".equalsIgnoreCase(action)) {
                // 获取wifi状态
                JSONObject wifiStatus = NetworkUtil.checkWifi();
                callback.run("0", "", wifiStatus);
            } else if(GET_UUID.equals(action)) {
                callback.run("0", StringResUtil.getResString(R.string.status_success), SystemInfo.getUUID());
            } else if ("getCurrentType".equals(action)) {
                // 获取网络类型
                int netType = DeviceInfo.getCurrentType(mContext);
                // The numeric network type is also turned into a readable name, so callers get
                // both.
                String msg = Constants.NetType.getNetTypeName(netType);

                JSONObject result = new JSONObject();
                JSONObject innerResult = new JSONObject();
                innerResult.put("type", netType);
                innerResult.put("msg", msg);

                // The reply nests both values, e.g. {"currentType":{"type":n,"msg":name}}, and it
                // is logged on every call, not only in debug.
                result.put("currentType", innerResult);
                String resultString = result.toString();
                LogHelper.info(SystemInfoNative.class, "getCurrentType success with value " + resultString);
                callback.run("0", "OK", result);
            } else if ("getAppversion".equals(action)) {
                // 获取App版本
                String version = AppUtils.getVersionName(mContext);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("versionName", version);
                callback.run("0", "OK", jsonObject);
            } else if ("getH5Version".equals(action)) {
                // 获取H5版本
                String jsonString = readLocalVersions();
                // The version goes back as a plain string, and it is empty when neither the stored
                // preference nor the built-in config has a value.
                callback.run("0", "OK", jsonString);
            } else if ("setBadgeNumber".equalsIgnoreCase(action)) {
                String badgeCount;
                try {
                    // The count is read from the "number" field; missing or non-numeric input
                    // throws and lands in the inner catch with the error-params code.
                    int count = Integer.parseInt(JsonHelper.parser(params).getString("number"));
                    if (count >= 0) {
                        // Values above 99 are capped, so 150 is sent as "99" and 7 stays "7";
                        // negatives go to the else branch.
                        badgeCount = String.valueOf(Math.max(0, Math.min(count, 99)));
                    } else {
                        callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS), "");
                        return;
                    }
                } catch (Exception e) {
                    callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    return;
                }

                try {
                    // 按厂商设置角标
                    if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                        new BadgeNumberUtil().setXiaoMiBadge(mContext, badgeCount);
                    } else if (android.os.Build.MANUFACTURER.toLowerCase().contains("sony")) {
                        new BadgeNumberUtil().setSonyBadge(mContext, badgeCount);
                    } else if (android.os.Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                        new BadgeNumberUtil().setHuaweiBadge(mContext, badgeCount);
                    } else if (android.os.Build.MANUFACTURER.toLowerCase().contains("vivo")) {
                        new BadgeNumberUtil().setVivoBadge(mContext, badgeCount);
                    } else if (android.os.Build.MANUFACTURER.toLowerCase().contains("oppo")) {
                        new BadgeNumberUtil().setOppoBadge(mContext, badgeCount);
                    }
                    // Success is reported even when the manufacturer matched no branch and no
                    // badge call was made.
                    callback.run("0", ResourseUtil.getStringById(R.string.proxy_setting_success), "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure inside a badge call is printed and reported with the same
                    // error-params code as bad input.
                    callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS), "");
                    return;
                }
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Every escaped exception gets this same code, whatever action was called, so only the
            // log shows the cause.
            LogHelper.err(SystemInfoNative.class, e.getMessage());
            callback.run(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS, GlobalCode.SystemInfo.getMsgByCode(GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS), "");
        }
    }

    /**
     * Returns the stored H5 version for the current app version. On the first read it seeds the
     * value from the "version_websInitVersion" config entry and saves it, so later reads come
     * straight from preferences. If both are empty, it returns an empty string.
     */
    private String readLocalVersions() {
        // Uses the application base context, not the platform context that call uses.
        Context mContext = Platform.getInstance().getApplicationBaseContext();
        String version = AppUtils.getVersionName(mContext);
        String localVersion = (String) PreferencesUtil.getInstance().init(mContext).getParam(VERSIONS_WEB + version, "");
        if (TextUtils.isEmpty(localVersion)) {
            /* 获取离线包初始内置版本 */
            String value = ConfigPreference.getInstance().getString("version_websInitVersion", "");
            if (!TextUtils.isEmpty(value)) {
                /* 保存离线包内置版本 */
                PreferencesUtil.getInstance().init(mContext).saveParam(VERSIONS_WEB + version, value);
                localVersion = value;
            }
        }
        return localVersion;
    }

    /**
     * Nothing is prepared here; every action does all its work inside call.
     */
    @Override
    public void init(Context context) {

    }

}
