/*
 * Tracks whether the app is in the foreground by counting started minus stopped activities,
 * registers each activity with Platform, and emits analytics events. A start that raises the count
 * to 1 marks the app as foreground, records startTime and posts FOREG_ROUND; a stop that drops the
 * count to 0 marks it as background and posts BACK_GROUND. Neither transition counts when it comes
 * from a configuration change. Analytics are sent only while YUOAConfig.agreePrivacyPolicy is
 * true. Each trace method builds a JSON object of the form {eventId, properties} on the calling
 * thread, adds appId and other values on a YuExecutors worker, and hands the string to
 * ModuleRouterManager.eventTrack.
 */
package fox.app.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.com.torlario.yuoa.SplashActivity;
import cn.com.torlario.yuoa.YUOAConfig;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.app.checkroot.PrisonBreakChecker;
import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DeviceInfo;
import fox.core.util.DisplayUtil;
import fox.core.util.TelephonyUtil;

import java.util.TimeZone;

/**
 * @description App生命周期监听
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    // app前后台标识
    private boolean isAppForeground = false;
    /**
     * Set once the startup event is sent. It stays false until privacy consent, so the startup
     * event goes out on the first activity start after the user agrees.
     */
    private boolean isAppStartUp = false;

    /**
     * Wall-clock milliseconds of the latest switch to the foreground. For example, a switch at
     * 1,000,000 and a background switch at 1,060,000 report a useTime of 60000.
     */
    private long startTime;
    // 当前展示的Activity的个数
    private int activityReferences = 0;
    // 是否是config改变
    private boolean isActivityChangingConfigurations = false;

    /**
     * 有一个activity被创建
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every created activity is registered with Platform and unregistered again in
        // onActivityDestroyed.
        Platform.getInstance().registerActivity(activity);
    }

    private void freshLanguage() {
        // The language component is looked up by its ARouter path. A null result skips the call,
        // and parameter exceptions are only printed.
        INative languageNative = (INative) ARouter.getInstance().build("/obnozo_language/MultiLanguageNative").navigation();
        if (languageNative != null) {
            try {
                languageNative.call("changeAppLanguage", "", null);
            } catch (YUParamsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 有一个activity启动
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Pre-increment: only the 0 to 1 transition counts. The config-change flag still holds the
        // value from the last stop. During a rotation, the stop sets it true and the count falls 1
        // to 0 without a background event; the recreated activity then raises it 0 to 1 without a
        // foreground event.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            isAppForeground = true;
            startTime = System.currentTimeMillis();
            if(YUOAConfig.agreePrivacyPolicy){
                eventTraceAppForeground();
            }

            // 从后台切换到前台
            YUEventBus.getInstance().postEvent(YUEventType.FOREG_ROUND, (object, callback) -> callback.run("0", "OK", ""));
        }
        // This check is separate from the foreground branch and runs on every start, so consent
        // given later still produces one startup event.
        if (!isAppStartUp && YUOAConfig.agreePrivacyPolicy) {
            isAppStartUp = true;
            eventTraceAppStartUp();
        }
    }

    /**
     * 有一个activity可见
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activityReferences == 1) {
            if (activity instanceof SplashActivity) {
            }
        }
    }

    /**
     * 有一个activity暂停了
     */
    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * 有一个activity消失了
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Updated on every stop, before the decrement, so that both this check and the next start
        // see whether the stopping activity is being recreated.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            // 从前台切换到后台
            isAppForeground = false;
            if(YUOAConfig.agreePrivacyPolicy){
                // The elapsed time since the last foreground switch is passed as useTime.
                eventTraceAppBackground(System.currentTimeMillis() - startTime);
            }
            YUEventBus.getInstance().postEvent(YUEventType.BACK_GROUND, (object, callback) -> callback.run("0", "OK", ""));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // 有一个activity销毁了
        Platform.getInstance().unRegisterActivity(activity);
        Platform.getInstance().getTopRecordActivity();
    }

    /**
     * app启动事件
     */
    private void eventTraceAppStartUp() {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject jsonObject = new JsonObject();
        // Startup event. deviceId and imei both come from readDeviceId; longitude, latitude and
        // imsi are sent as empty strings.
        jsonObject.addProperty("eventId", "app-startup");

        JsonObject eventProperties = new JsonObject();
        jsonObject.add("properties", eventProperties);

        // 属性设置部分
        eventProperties.addProperty("ostype", "Android");
        eventProperties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventProperties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventProperties.addProperty("time", String.valueOf(System.currentTimeMillis()));
        eventProperties.addProperty("brand", android.os.Build.BRAND);
        eventProperties.addProperty("imei", DeviceIdGenerator.readDeviceId(context));
        // Formatted as "width * height", for example "1080 * 2340".
        eventProperties.addProperty("resolution", DisplayUtil.getScreenWidth() + " * " + DisplayUtil.getScreenHeight());
        eventProperties.addProperty("osversion", android.os.Build.VERSION.RELEASE);
        eventProperties.addProperty("iccId", TelephonyUtil.getIccId());
        eventProperties.addProperty("country", context.getResources().getConfiguration().locale.getCountry());
        eventProperties.addProperty("phoneNo", TelephonyUtil.getNumber());
        eventProperties.addProperty("devicemodel", android.os.Build.MODEL);
        // getDisplayName(true, 0) gives the short name, in its daylight-saving form, for the
        // default locale.
        eventProperties.addProperty("timezone", TimeZone.getDefault().getDisplayName(true,0));
        eventProperties.addProperty("carrier", TelephonyUtil.getOperator(context));
        eventProperties.addProperty("longitude", "");
        eventProperties.addProperty("latitude", "");
        eventProperties.addProperty("imsi", "");

        // The worker adds appId (defaulting to "10000004" when unset), isRoot as "1" or "0" and
        // the network type name, then sends. The calling thread has finished its writes before the
        // task is submitted.
        YuExecutors.getInstance().execute(()->{
            eventProperties.addProperty("appId", ConfigPreference.getInstance().getString("appId_ebank", "10000004"));
            eventProperties.addProperty("isRoot", PrisonBreakChecker.isRoot() ? "1" : "0");
            eventProperties.addProperty("accesstype", Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
            ModuleRouterManager.eventTrack(jsonObject.toString(), true);
        },"eventTraceAppStartUp");
    }


    /**
     * 应用退出
     */
    private void eventTraceAppExit() {
        Context context = Platform.getInstance().getApplicationContext();

        JsonObject jsonObject = new JsonObject();
        // Exit event with only the basic properties; it passes false to eventTrack, unlike the
        // other events.
        jsonObject.addProperty("eventId", "app-exit");

        JsonObject eventProperties = new JsonObject();
        jsonObject.add("properties", eventProperties);

        // 属性设置部分
        eventProperties.addProperty("ostype", "Android");
        eventProperties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventProperties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventProperties.addProperty("time", String.valueOf(System.currentTimeMillis()));

        YuExecutors.getInstance().execute(()-> {
            eventProperties.addProperty("appId", ConfigPreference.getInstance().getString("appId_ebank", "10000004"));
            ModuleRouterManager.eventTrack(jsonObject.toString(), false);
        },"eventTraceAppExit");
    }

    /**
     * 应用切换到前台
     */
    private void eventTraceAppForeground() {
        Context context = Platform.getInstance().getApplicationContext();

        JsonObject jsonObject = new JsonObject();
        // The foreground switch is traced with the eventId "before-switch".
        jsonObject.addProperty("eventId", "before-switch");

        JsonObject eventProperties = new JsonObject();
        jsonObject.add("properties", eventProperties);

        // 属性设置部分
        eventProperties.addProperty("ostype", "Android");
        eventProperties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventProperties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventProperties.addProperty("time", String.valueOf(System.currentTimeMillis()));

        YuExecutors.getInstance().execute(()-> {
            eventProperties.addProperty("appId", ConfigPreference.getInstance().getString("appId_ebank", "10000004"));
            ModuleRouterManager.eventTrack(jsonObject.toString(), true);
        },"eventTraceAppForeground");
    }


    /**
     * 应用切换到后台
     */
    private void eventTraceAppBackground(long useTime) {
        Context context = Platform.getInstance().getApplicationContext();
        JsonObject jsonObject = new JsonObject();
        // The background switch is traced with the eventId "after-switch".
        jsonObject.addProperty("eventId", "after-switch");

        JsonObject eventProperties = new JsonObject();
        jsonObject.add("properties", eventProperties);

        // 属性设置部分
        eventProperties.addProperty("ostype", "Android");
        eventProperties.addProperty("deviceId", DeviceIdGenerator.readDeviceId(context));
        eventProperties.addProperty("version", String.valueOf(AppUtils.getVersionName(context)));
        eventProperties.addProperty("time", String.valueOf(System.currentTimeMillis()));
        // useTime is the caller's elapsed value; startTime is the raw timestamp of the last
        // foreground switch.
        eventProperties.addProperty("useTime", String.valueOf(useTime));
        eventProperties.addProperty("startTime", String.valueOf(startTime));

        YuExecutors.getInstance().execute(()-> {
            eventProperties.addProperty("appId", ConfigPreference.getInstance().getString("appId_ebank", "10000004"));
            ModuleRouterManager.eventTrack(jsonObject.toString(), true);
        },"eventTraceAppBackground");
    }
}
