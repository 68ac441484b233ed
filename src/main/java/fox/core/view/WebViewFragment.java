/*
 * Hosts a YuWebView built elsewhere as a page fragment, wrapping it in a full-size FrameLayout
 * that onCreateView returns. setWebView has to run before the view is created, since the fragment
 * never builds a web view itself. Back key presses arrive through onKeyDownChild. It first closes
 * the newest visible dialog from WebViewDialogPool, then steps back in the web history, and
 * finally needs a second press within two seconds to finish the activity.
 */
package fox.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torlario.mobile.webview.R;

import fox.core.util.LogHelper;
import fox.core.view.protocol.ProtocolUtil;

import java.util.ArrayList;

public final class WebViewFragment extends Fragment {
    private static final String EXTRA_KEY_START_URL = "extra_key_start_url";

    FrameLayout frameLayout = null;
    private YuWebView webView;
    private Class TAG = WebViewFragment.class;

    public YuWebView getWebView() {
        return webView;
    }

    /**
     * Also builds the wrapping FrameLayout from the web view's context; each call makes a new
     * wrapper.
     */
    public void setWebView(YuWebView webView) {
        this.webView = webView;
        this.frameLayout = new FrameLayout(this.webView.getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        this.frameLayout.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean isPageFinished() {
        // 如果webView为空也返回true
        return webView == null || webView.isPageCompleted();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String startUrl = savedInstanceState.getString(EXTRA_KEY_START_URL);
            // The saved URL is applied only when a web view was set before onCreate; otherwise it
            // is dropped.
            if (!TextUtils.isEmpty(startUrl) && webView != null) {
                webView.setmUrl(startUrl);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AndroidBug5497Workaround.assistActivity(getActivity());
        return frameLayout;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.info(TAG, " fragment onDestroyView " + this);
        // Empties the whole dialog registry, not only the dialogs this fragment opened.
        WebViewDialogPool.getInstance().clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.info(TAG, " fragment onDetach " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.info(TAG, " fragment onDestroy " + this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(EXTRA_KEY_START_URL, webView.getmUrl());
        }
    }

    public boolean reloadWeb() {
        if (this.webView != null) {
            this.webView.reload();
            return true;
        } else {
            return false;
        }
    }

    private long mExitTime;

    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        // True whenever the key is back, so the caller treats back as handled here; other keys
        // return false.
        boolean isKeyDownumed = false;
        // A detached fragment handles nothing and returns false.
        if (getContext() == null) return isKeyDownumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isKeyDownumed = true;
                boolean isDispatchBack = false;
                /***************************处理dialog回退逻辑，dialog要优先处理*************************/
                ArrayList<String> containerIds = WebViewDialogPool.getInstance().getWebViews();
                if (containerIds.size() > 0) {
                    // Walks from the newest id down. Each checked entry is taken out of the pool,
                    // so dialogs that are not visible are dropped on the way until the first
                    // visible one is dismissed. Example: with ids [a, b, c], c hidden and b
                    // visible, c and b are removed and b is dismissed, leaving a.
                    for (int i = containerIds.size() - 1; i >= 0; i--) {
                        WebViewDialogFragment dialogFragment = WebViewDialogPool.getInstance().remove(containerIds.get(i));
                        if (getFragmentManager() != null && dialogFragment.isVisible()) {
                            dialogFragment.dismiss();
                            isDispatchBack = true;
                            break;
                        }
                    }
                }
                /***************************处理fragment回退及退出*************************/
                if (!isDispatchBack) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // mExitTime starts at 0, so the first press always shows the tip. Example:
                        // after the tip at time t, a press at t + 1500 ms finishes the activity,
                        // while a press at t + 2500 ms shows the tip again and restarts the
                        // window.
                        if (System.currentTimeMillis() - mExitTime > 2000) {
                            Toast.makeText(getContext(), R.string.web_back_exit_tip, Toast.LENGTH_SHORT).show();
                            mExitTime = System.currentTimeMillis();
                        } else {
                            getActivity().finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return isKeyDownumed;
    }

    public void showProtocol() {
        ProtocolUtil.initDialog(this);
    }
}
