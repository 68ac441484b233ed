/*
 * Fragment whose whole view is a YuWebView loading Constant.SECOND_FRAGMENT_URL, with lifecycle
 * hooks that log the web view id.
 */
package fox.app.router.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velraria.nativeui.util.Constant;

import fox.core.util.LogHelper;
import fox.core.view.YuWebView;

public class SecondFragment extends BaseFragment implements View.OnClickListener {

    private String url = "http://172.16.20.69:9103/#/";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the inherited mYuWebView so BaseFragment's isHide tracking and back-key
        // handling act on this web view. A new web view is built each time the view is created.
        mYuWebView = new YuWebView(getContext());
        mYuWebView.setmUrl(Constant.SECOND_FRAGMENT_URL);
        mYuWebView.startWeb();
        return mYuWebView;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        String mWebViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class,"  onattach " + mWebViewId);
    }

    @Override
    public void onResume() {
        super.onResume();
        String mWebViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class,"  onResume " + mWebViewId);
    }

    @Override
    public void onPause() {
        super.onPause();
        String mWebViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class,"  onPause " + mWebViewId);

    }

    @Override
    public void onStart() {
        // super.onStart clears the web view's isHide flag before the id is logged.
        super.onStart();
        String mWebViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class,"  onStart " + mWebViewId);
    }

    @Override
    public void onCheckChange(Boolean checked) {
        // Only forwards to the base method, which logs the change.
        super.onCheckChange(checked);
    }

    private void initListener() {
    }


    private void initView(View v) {
    }


    @Override
    public void onClick(View v) {
    }
}
