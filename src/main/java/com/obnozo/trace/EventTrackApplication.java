/*
 * Module lifecycle hook that, when the application is created, prepares the event database, starts
 * the reader and recorder, loads the gateway address and then marks tracking as ready.
 */
package com.obnozo.trace;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;

public class EventTrackApplication implements IApplicationLike {

	protected static boolean sInit;

	@Override
	public void onCreate(Application application) {
		initTrack(application);
	}

	/**
	 * @brief 初始化 Track 环境
	 * @param context input, 应用 ApplicationContext
	 * @return void
	 */
	public static void initTrack(Context context) {
		// The database context is set first because the reader and recorder start-ups query it;
		// sInit is set last, and EventTrack checks it before accepting events.
		EventDbDao.getInstance().initContext(context);
		EventReader.start();
		EventRecorder.start();
		EventSender.init();
		sInit = true;
	}

	@Override
	public void attachBaseContext(Context base) {
	}
}
