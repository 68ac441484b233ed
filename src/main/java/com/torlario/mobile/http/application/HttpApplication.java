package com.torlario.mobile.http.application;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;

/**
 * The HTTP module's start-up share: it needs nothing before its first request, which builds the
 * request queues on demand.
 */
public class HttpApplication implements IApplicationLike {

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application) {
    }
}
