/*
 * Forwards the host application's two lifecycle callbacks to seven module entry objects, in the
 * same fixed order, starting with TBSApplication and ending with StartApp. Each call creates fresh
 * instances, so no module object is shared between attachBaseContext and onCreate.
 */
package com.obnozo.framework.core;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.application.ARouterApplication;
import com.obnozo.trace.EventTrackApplication;
import com.torlario.mobile.http.application.HttpApplication;
import com.torlario.upgrade.UpgradeApplication;

import fox.app.start.StartApp;
import fox.crash.java.application.YuCrashApplication;
import fox.web.tbs.application.TBSApplication;

/**
 * @brief 模块Application 管理类
 */
public class ApplicationManager {
	/**
	 * Must be called from the host Application's attachBaseContext, before onCreate; each module
	 * receives the base context directly.
	 */
	public static void attachBaseContext(Context base) {
		new TBSApplication().attachBaseContext(base);
		new EventTrackApplication().attachBaseContext(base);
		new HttpApplication().attachBaseContext(base);
		new YuCrashApplication().attachBaseContext(base);
		new ARouterApplication().attachBaseContext(base);
		new UpgradeApplication().attachBaseContext(base);
		new StartApp().attachBaseContext(base);
		
	}

	/**
	 * Event tracking is initialised here through EventTrackApplication.onCreate, which must run
	 * before any EventTrack.track call, or tracked events are dropped.
	 */
	public static void onCreate(Application application) {
		System.out.println("init");
		new TBSApplication().onCreate(application);
		new EventTrackApplication().onCreate(application);
		new HttpApplication().onCreate(application);
		new YuCrashApplication().onCreate(application);
		new ARouterApplication().onCreate(application);
		new UpgradeApplication().onCreate(application);
		new StartApp().onCreate(application);
	}
}
