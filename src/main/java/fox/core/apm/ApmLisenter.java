package fox.core.apm;

import android.app.Activity;

/**
 * Hears the launch costs APM measures, in milliseconds.
 */
public interface ApmLisenter {
    void onAppColdLaunchCost(long cost, long startTime);

    void onActivityLaunchCost(Activity activity, long cost, long startTime, boolean isColdLaunch);
}
