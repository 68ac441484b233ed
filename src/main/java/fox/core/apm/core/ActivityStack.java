/*
 * Tracks live activities as weak references in push order, plus a count of started ones; every
 * method synchronizes on the single instance, so lifecycle calls from any thread update both
 * together.
 */
package fox.core.apm.core;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first, and how many of them are started.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private int started;

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void pop(Activity activity) {
        // Walks backwards so that removing index i leaves the unvisited indices unchanged; it
        // drops every copy of the activity and any entry whose activity was already collected.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity held = activities.get(i).get();
            if (held == null || held == activity) {
                activities.remove(i);
            }
        }
    }

    public synchronized void markStart() {
        started++;
    }

    public synchronized void markStop() {
        // Clamped at zero, so a stop without a matching start cannot make the count negative.
        started = Math.max(0, started - 1);
    }
}
