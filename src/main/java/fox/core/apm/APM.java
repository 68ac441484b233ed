/*
 * Starts and stops performance monitoring for the app through one shared instance. `init`
 * registers a single activity lifecycle callback, which updates `ActivityStack` and passes every
 * event on to extra callbacks. `init` also subscribes to `LauncherPlugin` launch-time reports and
 * forwards each report to the registered `ApmLisenter` listeners. `stop` unregisters the lifecycle
 * callback and quits the background handler thread.
 */
package fox.core.apm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fox.core.apm.core.APMHandlerThread;
import fox.core.apm.core.ActivityStack;
import fox.core.apm.start.LauncherPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class APM {
    /**
     * Volatile so that the double-checked creation in `getInstance` publishes a fully constructed
     * object.
     */
    private static volatile APM sInstance = null;
    private Application application;
    /**
     * Set once by `init` and never cleared, so `init` takes effect only once per process, even
     * after `stop`.
     */
    private volatile boolean init = false;

    private List<ApmLisenter> mCollieListeners = new ArrayList<>();

    /**
     * A set, so adding the same callback twice keeps one copy. Callbacks run in no defined order.
     */
    private HashSet<Application.ActivityLifecycleCallbacks> mActivityLifecycleCallbacks = new HashSet<>();

    /**
     * The one callback registered with the application. It keeps `ActivityStack` in step and
     * forwards each event to `mActivityLifecycleCallbacks`.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            // The push happens before forwarding, so extra callbacks already find the new activity
            // on the stack.
            ActivityStack.getInstance().push(activity);

            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivityCreated(activity, bundle);
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            ActivityStack.getInstance().markStart();

            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            ActivityStack.getInstance().markStop();

            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivitySaveInstanceState(activity, bundle);
            }
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            for (Application.ActivityLifecycleCallbacks callbacks : mActivityLifecycleCallbacks) {
                callbacks.onActivityDestroyed(activity);
            }
            // The pop happens after forwarding, so destroy callbacks still find the activity on
            // the stack.
            ActivityStack.getInstance().pop(activity);
        }
    };

    /**
     * Bound to the looper of the thread held by `APMHandlerThread`, and created when `getInstance`
     * first builds the object.
     */
    private Handler mHandler = new Handler(APMHandlerThread.getInstance().getHandlerThread().getLooper());

    private APM() {
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Double-checked locking: only the first callers take the class lock, and the inner check
     * stops two threads from each creating an instance.
     */
    public static APM getInstance() {
        if (sInstance == null) {
            synchronized (APM.class) {
                if (sInstance == null) {
                    sInstance = new APM();
                }
            }
        }
        return sInstance;
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        mActivityLifecycleCallbacks.add(callbacks);
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        mActivityLifecycleCallbacks.remove(callbacks);
    }

    public void registerCollieListener(ApmLisenter listener) {
        mCollieListeners.add(listener);
    }

    public void unRegisterCollieListener(ApmLisenter listener) {
        mCollieListeners.remove(listener);
    }

    public void unRegisterCollieListenerAll() {
        mCollieListeners.clear();
    }

    /**
     * 结束性能监控
     */
    public void stop(@NonNull Application application) {
        // Only the lifecycle callback and the handler thread are torn down. The listeners and the
        // `LauncherPlugin` subscription remain, and `quitSafely` lets messages already due finish
        // first.
        application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallback);
        APMHandlerThread.getInstance().getHandlerThread().quitSafely();

    }


    /**
     * Forwards each launch report to every registered listener in registration order.
     */
    private LauncherPlugin.ILaunchTrackListener mILaunchTrackListener = new LauncherPlugin.ILaunchTrackListener() {

        @Override
        public void onAppColdLaunchCost(long cost, long startTime) {
            for (ApmLisenter listener : mCollieListeners) {
                listener.onAppColdLaunchCost(cost, startTime);
            }
        }

        @Override
        public void onActivityLaunchCost(Activity activity, long cost, long startTime, boolean isColdLaunch) {
            for (ApmLisenter listener : mCollieListeners) {
                listener.onActivityLaunchCost(activity, cost, startTime, isColdLaunch);
            }
        }
    };


    /**
     * 初始化性能监控
     */
    public void init(@NonNull Application application, ApmLisenter collieListener) {
        // Only the first call has any effect, and the listener passed to any later call is
        // ignored. The launch listener is added before `onStartPlugin` is called.
        if (!init) {
            this.application = application;
            //module init
            application.registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
            mCollieListeners.add(collieListener);
            LauncherPlugin.getInstance().addLaunchTrackListener(mILaunchTrackListener);
            LauncherPlugin.getInstance().onStartPlugin();
            init = true;
        }
    }

}
