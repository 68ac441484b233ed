/*
 * A started service that checks once a second, on a main-thread Handler, whether this app's own
 * process has foreground importance. The first check that finds it not in front shows a toast with
 * the app label, and the toast comes back only after the app has been in front again.
 * onStartCommand starts the repeating task once; onDestroy and stopService remove it, and
 * onTaskRemoved stops the service.
 */
package cn.com.torlario;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

/**
 * 防劫持
 */
public class PreventHijackingService extends Service {

    /**
     * Set in onCreate from getApplicationName, so it is null when the package lookup fails.
     */
    private String mAppLabel;
    /**
     * 0 means no background toast has been shown since the app was last seen in front; it becomes
     * 1 after one toast.
     */
    public int count = 0;
    private boolean hasStart = false;

    HashMap<String, Class<?>> mSadStories = new HashMap<String, Class<?>>();
    Handler mHandler = new Handler();
    Runnable mTask = new Runnable() {
        @Override
        public void run() {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The system lists only this app's own tasks, so whether another app is in front is
            // read from the importance of this app's process.
            boolean inFront = false;
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only the entry whose pid matches this process counts, and |= keeps the flag
                    // true once that entry has matched.
                    inFront |= process.pid == android.os.Process.myPid() && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
            if (!inFront) {
                // Example: in front, so count is 0; next tick not in front, so count goes 0 to 1
                // and the toast shows; later background ticks see 1 and stay silent; back in
                // front, count resets to 0.
                if (count <= 0) {
                    count++;
                    showTextToast(mAppLabel + "已进入后台运行");
                }
            }
            if (inFront) {
                count = 0;
            }
            // The task posts itself again, so the one-second loop runs until removeCallbacks drops
            // the pending post.
            mHandler.postDelayed(mTask, 1000);
        }
    };

    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String applicationName = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }
    @Override
    public void onCreate() {
        mAppLabel = getApplicationName();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTask);
        mTask = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated startService calls reach here again; the flag keeps a second copy of the task
        // from being posted, which would double the checks.
        if (!hasStart) {
            hasStart = true;
            mHandler.postDelayed(mTask, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        mHandler.removeCallbacks(mTask);
        mTask = null;
        hasStart = false;
        return super.stopService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * One Toast is kept and its text replaced, so repeated messages update the visible toast
     * instead of queueing new ones.
     */
    private Toast toast = null;

    private void showTextToast(String text) {
        //防止重复的单例Toast
        if (toast == null)
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        else
            toast.setText(text);
        toast.show();
    }
}
