/*
 * Shows the remote community web page in a fragment. onViewCreated adds a full-size YuWebView to
 * the layout's frame, logs the start URL and loads the transition route, passing the actor number
 * from WebPageUtil as a query parameter. The static getCommunityHomeUrl builds the home route of
 * the same site with the same parameter, so other code can use it without a fragment instance.
 * Messages sent to onMessage are ignored.
 */
package cn.com.torlario.yuoa.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import fox.core.view.YuWebView;

/**
 * web社区界面
 *
 */
public class CommunityFragment extends BaseFragment {
    private YuWebView mWebView;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FrameLayout webViewFl = view.findViewById(R.id.webViewFl);
        //加载web
        mWebView = new YuWebView(getContext());
        webViewFl.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The actor number is appended as is, without URL encoding, after the '#', so it is part
        // of the fragment that the page's client-side router reads.
        String communityUrl = "https://tools.example/ytmpMobile/#/pages/transition?actorno=" + WebPageUtil.getActorno();
        String startUrl = communityUrl;
        LogUtil.e("startUrl="+ startUrl);
        mWebView.loadUrl(startUrl, null);
    }

    public static String getCommunityHomeUrl(){
        // Reads the actor number at call time, so the URL reflects whatever WebPageUtil holds when
        // this is called.
        return "https://tools.example/ytmpMobile/#/?actorno=" + WebPageUtil.getActorno();
    }

    @Override
    public void onMessage(Bundle msg) {
    }

}
