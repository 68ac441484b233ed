package com.obnozo.framework.facade.template;

import android.app.Application;
import android.content.Context;

/**
 * A module's share of the Application's start-up.
 */
public interface IApplicationLike {

    void attachBaseContext(Context base);

    void onCreate(Application application);
}
