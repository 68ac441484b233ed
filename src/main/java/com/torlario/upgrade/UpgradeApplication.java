package com.torlario.upgrade;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;
import com.torlario.upgrade.web.ResourceUpgradeManager;

/**
 * At start-up, applies the offline web packages that an earlier run downloaded but did not use.
 */
public class UpgradeApplication implements IApplicationLike {

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application) {
        ResourceUpgradeManager.useNewVersionIfNeed();
    }
}
