/*
 * Holds one process-wide gate that defers activity starts and finishes. While it is blocked,
 * BaseActivity hands its intents and finish calls here instead of running them. Finishing an
 * activity whose class matches a queued intent removes that intent instead of queueing the finish.
 * release() lowers the gate, replays queued intents from the top record activity, then finishes
 * the queued activities.
 */
package fox.core.base;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.util.ArrayList;

/**
 * 管理 Activity blocking ，blocking 时缓存 start 的 Intent 和要 finish 的 Activity，
 * release 时设置 mBlock = false，执行缓存的 start 和 finish 操作。
 *
 */
public class ActivityBlockManager {


    private ActivityBlockManager() {

    }

    /**
     * Returns the lazily built singleton; the holder class is loaded, and the instance created, on
     * the first call.
     */
    public static ActivityBlockManager getInstance() {
        return SingleHolder.INSTANCE;
    }


    private static final class SingleHolder {
        private static final ActivityBlockManager INSTANCE = new ActivityBlockManager();
    }

    /**
     * It is true between block() and release(); volatile, and also read under the lock by isBlock.
     */
    private volatile boolean mBlock = false;
    /**
     * Both lists stay null until first use, so every reader checks for null.
     */
    private ArrayList<Intent> mPendingIntents;
    private ArrayList<Activity> mFinishActivities;


    synchronized void cacheIntent(Intent intent) {
        if (mPendingIntents == null) {
            mPendingIntents = new ArrayList<>();
        }

        mPendingIntents.add(intent);
    }

    /**
     * 执行被 pending intent
     */
    synchronized void executePendingIntent(Activity activity) {
        // With no activity to start from, the intents stay queued for a later call.
        if (activity == null) {
            return;
        }

        if (mPendingIntents != null && mPendingIntents.size() > 0) {
            for (Intent intent : mPendingIntents) {
                // Each cached intent is started as a copy, and the list is cleared afterwards so
                // each intent runs once.
                activity.startActivity((Intent) intent.clone());
            }

            mPendingIntents.clear();
        }
    }

    /**
     * 执行 finish activity
     */
    synchronized void executeFinishingActivity() {
        if (mFinishActivities != null && mFinishActivities.size() > 0) {
            for (Activity activity : mFinishActivities) {
                // Activities already finishing are skipped so finish is not called twice.
                if(!activity.isFinishing()) {
                    activity.finish();
                }
            }

            mFinishActivities.clear();
        }
    }

    /**
     * Discards queued starts and finishes without running them; the block flag is left as it is.
     */
    public synchronized void clear() {
        if (mPendingIntents != null && mPendingIntents.size() > 0) {
            mPendingIntents.clear();
        }

        if (mFinishActivities != null && mFinishActivities.size() > 0) {
            mFinishActivities.clear();
        }
    }


    synchronized void cacheFinishActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        if (mPendingIntents == null || mPendingIntents.isEmpty()) {
            return;
        }

        // This is the position of the first queued intent whose explicit target class equals this
        // activity's class; intents without a component never match.
        int index = -1;
        for (int i = 0; i < mPendingIntents.size(); i++) {
            Intent pendingIntent = mPendingIntents.get(i);
            ComponentName component = pendingIntent.getComponent();
            if (component == null) {
                continue;
            }
            if (component.getClassName().equals(activity.getComponentName().getClassName())) {
                index = i;
                break;
            }
        }

        // Example: if an intent for DetailActivity is queued and a DetailActivity finishes while
        // blocked, that intent is dropped and no finish is queued; only the first match is
        // removed.
        if (index != -1) {
            mPendingIntents.remove(index);
        } else {
            if (mFinishActivities == null) {
                mFinishActivities = new ArrayList<>();
            }

            mFinishActivities.add(activity);
        }
    }

    synchronized boolean isBlock() {
        return mBlock;
    }

    public synchronized void block() {
        LogHelper.info(ActivityBlockManager.class, "  block");
        mBlock = true;
    }

    public synchronized void release() {
        LogHelper.info(ActivityBlockManager.class, "  release");
        // The flag is cleared before replaying so the finish calls, and starts that reach
        // BaseActivity's override, run at once instead of being cached again.
        mBlock = false;
        executePendingIntent(Platform.getInstance().getTopRecordActivity());
        executeFinishingActivity();
    }
}
