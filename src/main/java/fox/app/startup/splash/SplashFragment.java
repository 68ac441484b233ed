/*
 * Shows the splash layout while a boot manager loads on a background thread, then uses the
 * returned statuses to close the activity, relaunch the app or finish. Finishing polls the web
 * view fragment every 100 ms until its page is done, bounded by a minimum and a maximum stay
 * measured from view creation. When it proceeds, it calls the finish listener on the UI thread and
 * removes itself 200 ms later. The web view fragment passed to setWebViewFragment is what the wait
 * polls.
 */
package fox.app.startup.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.facade.engine.Status;

import fox.app.MainTabActivity;
import fox.app.R;
import fox.app.startup.FragmentFinishListener;
import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;
import fox.core.view.WebViewFragment;

public class SplashFragment extends Fragment {


    private static final String TAG = "SplashFragment";


    protected FragmentFinishListener mListener;


    /**
     * Bounds in milliseconds since onViewCreated. The minimum overrides a finished page, and the
     * maximum overrides an unfinished one.
     */
    private static final long MIN_STAY_DURATION = 2000;
    private static final long MAX_STAY_DURATION = 4000;


    private long startTime;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View splashView = inflater.inflate(R.layout.splash, null, false);
        mViewBg = splashView.findViewById(R.id.iv_backgroud);
        return splashView;
    }


    private WebViewFragment mWebViewFragment;

    public void setWebViewFragment(WebViewFragment webViewFragment) {
        this.mWebViewFragment = webViewFragment;
    }


    public void setFragmentFinishListener(FragmentFinishListener listener) {
        this.mListener = listener;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start of the stay window that waitForWebViewComplete measures against. It is set before
        // boot, so the load time counts toward it.
        startTime = System.currentTimeMillis();
        boot();
    }

    /**
     * Created with the fragment. The polling and the delayed removal both post to it.
     */
    private Handler mHander = new Handler();


    @Override
    public void onResume() {
        super.onResume();
        LogHelper.info(MainTabActivity.class, "onResume");
    }


    private View mViewBg;


    /**
     * The application context is taken on the calling thread. load and all status handling,
     * including cancelBoot and reBoot, run on the executor thread. The first status with code 1, 3
     * or 4 decides the outcome, other codes let the loop go on, and finishBoot runs only when none
     * match.
     */
    public void boot() {
        final Context appContext = getContext().getApplicationContext();
        Runnable run = new Runnable() {
            public void run() {
                IBootManager iBootManager = ModuleRouterManager.engine();
                // Without a boot manager nothing can load, so the activity is closed.
                if (iBootManager == null) {
                    cancelBoot();
                    return;
                }
                ProgressMonitor monitor = new ProgressMonitor();
                Status[] statuses = iBootManager.load(appContext, monitor);
                for (int index = 0; index < statuses.length; index++) {
                    if (statuses[index].getResultCode() == 1) {
                        cancelBoot();
                        return;
                    } else if (statuses[index].getResultCode() == 3) {
                        reBoot();
                        return;
                    } else if (statuses[index].getResultCode() == 4) {
                        cancelBoot();
                        return;
                    }
                }
                finishBoot();
            }
        };
        YuExecutors.getInstance().execute(run, "SplashFragment");
    }

    /**
     * Finishes the host activity only while this fragment is still added.
     */
    public void cancelBoot() {
        if (isAdded() && !isDetached()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void reBoot() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
        // Relaunches the app through its own launcher intent after the current activity is
        // finished. CLEAR_TOP clears activities above the launched one if it is already in the
        // task.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void finishBoot() {
        waitForWebViewComplete();
    }

    private void waitForWebViewComplete() {
        LogHelper.info(SplashFragment.class, "  enter ");
        boolean waitForComplete = true;
        try {
            // If no web view fragment was set, the call throws and the exception is caught.
            // waitForComplete then stays true, so only the minimum stay holds the splash back.
            waitForComplete = mWebViewFragment.isPageFinished();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Elapsed time overrides the page state. With the 2000/4000 ms bounds, a page done at 1500
        // ms still waits and a page not done at 4100 ms proceeds. Between the bounds, the page
        // state decides.
        if (System.currentTimeMillis() - startTime > MAX_STAY_DURATION) {
            LogHelper.info(SplashFragment.class, "  time out for max wait time");
            waitForComplete = true;
        }
        if (System.currentTimeMillis() - startTime < MIN_STAY_DURATION) {
            LogHelper.info(SplashFragment.class, "  time in for min wait time");
            waitForComplete = false;
        }
        if (!waitForComplete) {
            LogHelper.info(SplashFragment.class, "  postDelayed");
            // Re-checks every 100 ms on mHander, so later passes run on that handler's thread
            // rather than on the executor.
            mHander.postDelayed(() -> {
                LogHelper.info(SplashFragment.class, "  postDelayed run");
                waitForWebViewComplete();
            }, 100);
        } else {
            LogHelper.info(SplashFragment.class, " not waitFor complete start");
            // The listener is notified first. Removal follows 200 ms later, and only if the
            // activity still exists and is not finishing. commitNowAllowingStateLoss applies the
            // removal at once, even after state is saved.
            Platform.getInstance().runOnUiThread(() -> {
                mHander.postDelayed(() -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        FragmentManager fragmentManager = getFragmentManager();
                        if (fragmentManager != null) {
                            fragmentManager.beginTransaction().remove(SplashFragment.this).commitNowAllowingStateLoss();
                            LogHelper.info(SplashFragment.class, " remove this ");
                        }
                    }
                }, 200);
                if (mListener != null) {
                    mListener.onFinish();
                }
            });
        }
    }
}
