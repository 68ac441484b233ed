/*
 * Initialises ARouter when the application is created, turning on its logging first when AppUtils
 * reports debug; attachBaseContext() does nothing, so all setup waits for onCreate().
 */
package com.obnozo.framework.application;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.core.AppUtils;
import com.obnozo.framework.facade.template.IApplicationLike;

/**
 * Starts ARouter, through which every module is found.
 */
public class ARouterApplication implements IApplicationLike {

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application) {
        if (AppUtils.isDebug()) {
            ARouter.openLog();
        }
        ARouter.init(application);
    }
}
