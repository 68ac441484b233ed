/*
 * Application entry point whose setup depends on the process it runs in. The main process, whose
 * name equals APPLICATION_ID, initialises Platform, MultiDex, ConfigPreference and
 * ApplicationManager in attachBaseContext, then runs ApplicationManager.onCreate and registers the
 * lifecycle monitor in onCreate. Other processes on Android 9 or later get their own WebView data
 * directory suffix. OkHttp and plugin registration run in every process, and the push SDK starts
 * only once the privacy policy is agreed.
 */
package fox.app.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.getui.GetuiPushUtil;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.obnozo.framework.core.ApplicationManager;

import fox.app.BuildConfig;
import fox.app.plugin.CustomPluginManager;
import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.protocol.PrivacyServiceProtocolDialog;
import fox.core.util.AppUtils;

import java.util.List;

public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A null name, possible before Android 9, makes TextUtils.equals false, so the process is
        // treated as a non-main process.
        String processName = getProcessName(this);
        if (TextUtils.equals(processName, BuildConfig.APPLICATION_ID)) {
            // Platform is initialised first, then MultiDex.install, then ConfigPreference and
            // ApplicationManager.
            Platform.getInstance().init(base, this);
            // 解决5.0以下有些多dex异常
            MultiDex.install(this);
            ConfigPreference.getInstance().init();
            ApplicationManager.attachBaseContext(base);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 非主进程使用独立的WebView数据目录
            WebView.setDataDirectorySuffix(processName);
        }
    }

    @Override
    public void onCreate() {
        //日志框架配置
        AppUtils.setIsDebug(true);
        super.onCreate();
        // The process name is resolved again here; only the main process runs
        // ApplicationManager.onCreate and registers the lifecycle monitor.
        if (TextUtils.equals(getProcessName(this), BuildConfig.APPLICATION_ID)) {
            ApplicationManager.onCreate(this);
            registerActivityLifecycle();
        }
        // Runs in every process, main or not.
        ItServiceUtil.INSTANCE.initOkHttp(this);

        CustomPluginManager.register(this);

        //隐私服务政策同意
        if (PrivacyServiceProtocolDialog.isAgree(getApplicationContext())) {
            GetuiPushUtil.initSdk(getApplicationContext());
            GtPushUtil.addPushMsgListener(this);
            // Push SDK log lines are written to Logcat at error level under the tag PUSH_LOG.
            PushManager.getInstance().setDebugLogger(this, new IUserLoggerInterface() {
                @Override
                public void log(final String s) {
                    Log.e("PUSH_LOG", s);
                }
            });
        }


    }

    /**
     * When the running-process list is null or no entry matches this pid, returns the platform's
     * process name on Android 9 or later, and null before.
     */
    private String getProcessName(Context context) {
        // 任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null; otherwise it is scanned for the entry whose pid matches this
        // process.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            // 遍历进程列表，找到当前应用pid对应的进程
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == android.os.Process.myPid() && process.processName != null) {
                    return process.processName;
                }
            }
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
    }

    /**
     * 注册Activity的生命周期的回调方法
     */
    private void registerActivityLifecycle() {
        // Called only from onCreate in the main process, so that process gets one monitor.
        registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
    }
}
