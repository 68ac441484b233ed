/*
 * Measures launch costs in milliseconds of uptime. onStartPlugin registers lifecycle callbacks
 * with APM: each activity's creation time is kept in a WeakHashMap, and on the first resume after
 * creation a task posted to its decor view reports the elapsed time to every listener. The first
 * such report also sends the cold-launch cost, measured from the process start. Listeners must be
 * added before launches happen, since reports go only to listeners present at that moment.
 */
package fox.core.apm.start;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;

import fox.core.apm.APM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Measures launches: from the process start to the first activity's first frame (cold launch),
 * and for every activity from its creation to its first frame.
 */
public class LauncherPlugin {

    /**
     * Hears the launch costs, in milliseconds of uptime.
     */
    public interface ILaunchTrackListener {
        void onAppColdLaunchCost(long cost, long startTime);

        void onActivityLaunchCost(Activity activity, long cost, long startTime, boolean isColdLaunch);
    }

    private static final LauncherPlugin INSTANCE = new LauncherPlugin();
    private final List<ILaunchTrackListener> listeners = new ArrayList<>();
    /**
     * Weak keys, so an activity that is created but never resumed or destroyed does not stay
     * reachable through this map.
     */
    private final Map<Activity, Long> created = new WeakHashMap<>();
    /**
     * Set once, at the first report, and never reset; from then on every activity is reported with
     * isColdLaunch false.
     */
    private boolean coldLaunchReported;

    public static LauncherPlugin getInstance() {
        return INSTANCE;
    }

    public void addLaunchTrackListener(ILaunchTrackListener listener) {
        listeners.add(listener);
    }

    public void onStartPlugin() {
        APM.getInstance().addActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                created.put(activity, SystemClock.uptimeMillis());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // remove makes the report happen once per creation; a later resume after a pause
                // finds no entry and reports nothing.
                Long start = created.remove(activity);
                if (start != null) {
                    // The measurement ends when the posted task runs on the decor view's queue,
                    // after this resume callback has returned; the time spent waiting for that
                    // task is included in the cost.
                    activity.getWindow().getDecorView().post(() -> reportFirstFrame(activity, start));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Drops the start time of an activity destroyed before it resumed.
                created.remove(activity);
            }
        });
    }

    private void reportFirstFrame(Activity activity, long start) {
        long now = SystemClock.uptimeMillis();
        // Example: the process started at uptime 1000 and the task runs at 1800, so listeners get
        // cost 800 and startTime 1000.
        boolean cold = !coldLaunchReported;
        if (cold) {
            coldLaunchReported = true;
            long processStart = Process.getStartUptimeMillis();
            for (ILaunchTrackListener listener : listeners) {
                listener.onAppColdLaunchCost(now - processStart, processStart);
            }
        }
        // Sent for every reported activity; cold is true only for the one that also produced the
        // cold-launch report. Example: created at 1200 and posted task at 1800 gives cost 600.
        for (ILaunchTrackListener listener : listeners) {
            listener.onActivityLaunchCost(activity, now - start, start, cold);
        }
    }
}
