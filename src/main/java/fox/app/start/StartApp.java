package fox.app.start;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.com.torlario.PreventHijackingService;

import com.obnozo.framework.facade.template.IApplicationLike;

/**
 * The app's own start-up share: it starts the anti-hijacking watch.
 */
public class StartApp implements IApplicationLike {

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application) {
        try {
            application.startService(new Intent(application, PreventHijackingService.class));
        } catch (IllegalStateException e) {
            // Background service starts are not allowed while the process runs in the background.
        }
    }
}
