/*
 * Delivers startActivityForResult results to a ResultCallBack instead of an onActivityResult
 * override. It does this by launching through a headless ResultFragment attached to the activity.
 * with() wraps the activity, setOnResultCallBack stores the callback, and startActivityForResult
 * reuses or adds the fragment under a fixed tag before handing it the request. The fragment keeps
 * one callback per request code until the result arrives or the launch fails.
 */
package fox.core.resultfragment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Starts an activity for a result from any FragmentActivity and hands the result to a callback,
 * through a headless fragment added for the purpose.
 */
public class ActivityResult {

    /**
     * A fixed tag lets later requests on the same activity find and reuse the one fragment instead
     * of stacking new ones.
     */
    private static final String TAG = "fox.core.resultfragment.ActivityResult";
    private final Activity activity;
    private ResultCallBack callBack;

    private ActivityResult(Activity activity) {
        this.activity = activity;
    }

    public static ActivityResult with(Activity activity) {
        return new ActivityResult(activity);
    }

    public ActivityResult setOnResultCallBack(ResultCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Only a FragmentActivity has a support fragment manager; for any other activity the error
        // is reported and nothing launches.
        if (!(activity instanceof FragmentActivity)) {
            if (callBack != null) {
                callBack.onError(ActivityResult.class.getName(), "the top activity cannot deliver results");
            }
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment before start() runs, since an unattached fragment
            // cannot start activities. The state-loss variant still commits after the activity has
            // saved its state.
            manager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        fragment.start(intent, requestCode, callBack);
    }

    /**
     * Headless fragment that owns the request and forwards its result.
     */
    public static class ResultFragment extends Fragment {

        private final android.util.SparseArray<ResultCallBack> callBacks = new android.util.SparseArray<>();

        void start(Intent intent, int requestCode, ResultCallBack callBack) {
            // A second pending request with the same code replaces the first one's callback.
            callBacks.put(requestCode, callBack);
            try {
                startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                // The entry is dropped so a failed launch is reported once, through onError only.
                callBacks.remove(requestCode);
                if (callBack != null) {
                    callBack.onError(e.getClass().getName(), e.getMessage());
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ResultCallBack callBack = callBacks.get(requestCode);
            // Removing the entry means each callback fires at most once; codes not registered here
            // are passed over.
            callBacks.remove(requestCode);
            if (callBack != null) {
                callBack.onActivityResult(getClass().getName(), requestCode, resultCode, data);
            }
        }
    }
}
