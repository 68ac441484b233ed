package fox.web.tbs.application;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;
import com.tencent.smtt.sdk.QbSdk;

import fox.core.util.LogHelper;

/**
 * The web core module. Its core is started by initX5 once the user has agreed to the privacy
 * policy, not at process start.
 */
public class TBSApplication implements IApplicationLike {

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application) {
    }

    public static void initX5(Context context) {
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogHelper.info(TBSApplication.class, " core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogHelper.info(TBSApplication.class, " web view core is " + (isX5Core ? "X5" : "system"));
            }
        });
    }
}
