/*
 * Base fragment that keeps an optional YuWebView's isHide flag in step with the fragment's
 * visibility, logs lifecycle events, handles the back key and builds web dialogs. Subclasses that
 * host a web view assign mYuWebView in onCreateView. The lifecycle hooks and OnKeyDown read it and
 * skip the web view when it is null. OnKeyDown first lets the web view go back, then needs two
 * presses within two seconds to finish the activity.
 */
package fox.app.router.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fox.app.R;
import fox.app.router.iml.FragmentBackIml;
import fox.app.router.iml.OnFragmentCheckIml;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.view.WebViewDialogFragment;
import fox.core.view.YuWebView;

import java.util.HashMap;

public class BaseFragment extends Fragment implements FragmentBackIml, OnFragmentCheckIml {
    protected Class TAG=BaseFragment.class;
    /**
     * Set by subclasses; it stays null for fragments without a web view, and the methods here
     * check for that before using it.
     */
    public YuWebView mYuWebView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        LogHelper.info(TAG,getClass().getSimpleName() + " onAttach " + mYuWebView);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        LogHelper.info(TAG,getClass().getSimpleName() + " onAttachFragment " + mYuWebView);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mYuWebView != null) {
            mYuWebView.isHide = false;
        }
        LogHelper.info(TAG,getClass().getSimpleName() + " onStart " + mYuWebView);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mYuWebView != null) {
            mYuWebView.isHide = true;
        }
        LogHelper.info(TAG,getClass().getSimpleName() + " onStop " + mYuWebView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mYuWebView != null) {
            mYuWebView.isHide = hidden;
        }
        LogHelper.info(TAG,getClass().getSimpleName() + " onHiddenChanged " + hidden + " webview " + mYuWebView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.info(TAG,getClass().getSimpleName() + " onDestroyView  webview " + mYuWebView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.info(TAG,getClass().getSimpleName() + " onDetach  webview " + mYuWebView);
    }

    /**
     * Time of the last back press that showed the exit toast. It is 0 until then, so the first
     * press always shows the toast.
     */
    private long mExitTime;

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        LogHelper.info(TAG,getClass().getName() + " keydown keycode = " + keyCode);
        LogHelper.info(TAG,getClass().getName() + " mYuWebView is null  " + (mYuWebView == null));
        // Web history is used only when the view can go back and also has a non-empty container
        // id.
        if (mYuWebView != null && mYuWebView.canGoBack() && !TextUtils.isEmpty(mYuWebView.getmContainerId())) {
            mYuWebView.goBack();
            return true;
        }
        // Example: the toast at t=10000 sets mExitTime. A press at 11500 (1500 ms later) finishes
        // the activity and returns false; a press at 12500 would show the toast again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getContext(), R.string.web_back_exit_tip, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    /**
     * Returns null when the fragment has no context. Width and height come from the style map's
     * "width" and "height" strings, default to 0 and pass through AppUtils.dp2px. A missing or
     * non-numeric value throws NumberFormatException, which is swallowed, so width "300" with a
     * bad height keeps 300 and leaves height 0.
     */
    protected WebViewDialogFragment create(String url, String webId, HashMap<String, String> style, String ainmal) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        int width = 0;
        int height = 0;
        try {
            if (style != null) {
                width = Integer.parseInt(style.get("width"));
                height = Integer.parseInt(style.get("height"));
            }
        } catch (NumberFormatException e) {
        }

        WebViewDialogFragment.Builder builder = new WebViewDialogFragment.Builder();
        WebViewDialogFragment webViewDialog = builder.setContainerId(webId)
                .setStartUrl(url)
                .setHeight(AppUtils.dp2px(height, context))
                .setWidth(AppUtils.dp2px(width, context))
                .setAnimationType(ainmal)
                .onCreate();
        return webViewDialog;

    }

    @Override
    public void onCheckChange(Boolean isCheckChange) {
        LogHelper.info(TAG,getClass().getSimpleName() + " onCheckChange " + isCheckChange + " webview " + mYuWebView);

    }
}
