/*
 * Builds JSON objects that describe the device and app for the JS side: Wi-Fi state, MAC address,
 * stored device id, and a full system snapshot. getSystemInfo reads the locale, launch intent and
 * metrics from the top recorded activity and adds the results of many helper utilities to one
 * object.
 */
package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.proxy.utils.PrisonBreakChecker;
import fox.core.proxy.utils.SafeAreaInsetsUtil;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.NetworkUtil;
import fox.core.util.StatusBarUtil;
import fox.core.util.SystemInfoUtil;
import fox.core.util.TelephonyUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {


    /**
     * 获取当前手机WiFi是否打开
     */
    public static JSONObject getWifiOpenStatus() throws JSONException {
        // optBoolean gives false when the key is absent, so a result without "wifiEnabled" is
        // reported as Wi-Fi off.
        boolean isWifiConnect = NetworkUtil.checkWifi().optBoolean("wifiEnabled");
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("wifiEnabled",isWifiConnect);
        return jsonObject1;
    }

    /**
     * 获取当前手机MAC地址
     */
    public static JSONObject getMacAddress() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("macAddress",NetworkUtil.getMacAddress());
        return jsonObject1;
    }


    /**
     * 获取当前手机UUID
     */
    public static JSONObject getUUID() throws JSONException {
        JSONObject jsonObject1 = new JSONObject();
        // The same device id is also returned as "imei" by getSystemInfo.
        jsonObject1.put("uuid", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        return jsonObject1;
    }

    /**
     * 获取设备系统信息
     */
    public static JSONObject getSystemInfo() throws Exception {
        // The activity is used directly below, so a top recorded activity must exist when this is
        // called.
        Activity activity = Platform.getInstance().getTopRecordActivity();
        // 获取手机系统语言
        Locale locale = null;
        // From API 24 the configuration holds a locale list and the first entry is taken; older
        // versions use the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;

        }
        // Yields values such as "zh_CN"; a locale with no country gives "en_".
        String language = locale.getLanguage() + "_" + locale.getCountry();
        // 获取启动类型
        String launchType = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
        // 获取appUrl启动参数（如果有的话）
        Uri uri = Platform.getInstance().getTopRecordActivity().getIntent().getData();
        JSONObject arguments = new JSONObject();
        if (uri != null && !LauncherUtil.isNetworkUrl(uri.toString())) {
            arguments = AppUtils.paramRequest(uri.getQuery());
        }

        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("language",language);
        jsonObject1.put("name", SystemInfoUtil.os());
        jsonObject1.put("osVendor","Google");
        jsonObject1.put("version", SystemInfoUtil.sysVersion());
        jsonObject1.put("height", DisplayUtil.getScreenHeight());
        jsonObject1.put("width", DisplayUtil.getScreenWidth());
        jsonObject1.put("resolutionHeight",DisplayUtil.getScreenlogicHeight());
        jsonObject1.put("resolutionWidth",DisplayUtil.getScreenlogicWidth());
        jsonObject1.put("scale", DisplayUtil.getDensity());
        jsonObject1.put("vendor", StatusBarUtil.getManufacturer());
        jsonObject1.put("model", StatusBarUtil.getModel());
        // Dividing by density turns pixels into density-independent units, for example 72 px at
        // density 3.0 gives 24.0.
        jsonObject1.put("statusbarHeight", StatusBarUtil.getStatusBarHeight(activity) / DisplayUtil.getDensity());
        jsonObject1.put("safeAreaInsets", SafeAreaInsetsUtil.getSafeAreaInsets());
        jsonObject1.put("orientation", StatusBarUtil.getOrientation(activity));
        jsonObject1.put("innerVersion", "fox v1.0.0");
        // Falls back to "10000004" when the preference holds no app id.
        jsonObject1.put("appid", ConfigPreference.getInstance().getString("appId_ebank", "10000004"));
        jsonObject1.put("packageId",AppUtils.getPackageName(activity));
        jsonObject1.put("isRoot",PrisonBreakChecker.isRoot());
        jsonObject1.put("imei",DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        // With org.json, putting a null value removes the key, so "isJbk" and "idfa" do not appear
        // in the result.
        jsonObject1.put("isJbk",null);
        jsonObject1.put("idfa",null);
        jsonObject1.put("ip",NetworkUtil.getLocalIP());
        jsonObject1.put("osType","android");
        jsonObject1.put("carrier",TelephonyUtil.getOperator(Platform.getInstance().getApplicationContext()));
        try {
            PackageManager packageManager = activity.getPackageManager();
            // The app name comes from the manifest meta-data key "app_name". If the package lookup
            // fails, the error is logged and "appName" is left out.
            android.content.pm.ApplicationInfo applicationInfo =  packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String appName = applicationInfo.metaData.getString("app_name");
            jsonObject1.put("appName", appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        jsonObject1.put("versionCode",AppUtils.getVersionCode(activity));
        // The launch type was read earlier from the same top activity's intent.
        jsonObject1.put("launcher",launchType);
        jsonObject1.put("arguments",arguments);

        return jsonObject1;

    }


}
