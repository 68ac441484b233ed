/*
 * Hosts the local "mine" web page in a fragment and records how long the page stays visible.
 * onViewCreated builds a YuWebView at runtime inside the layout's frame and points it at
 * customPageIndex.html, resolved to an absolute file path. onResume reloads the page when
 * UserPlugin.changeUserAvatar is set, then clears the flag. startTime is reset on resume and
 * whenever the fragment is shown again. pageStayTime reports the elapsed time to Statics when the
 * fragment is hidden, or when the host HomeActivity pauses while this fragment is current.
 */
package cn.com.torlario.yuoa.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.plugin.UserPlugin;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.todo.TimeUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

/**
 * web我的界面
 *
 */
public class MineFragment extends BaseFragment {
    private YuWebView mWebView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout webViewFl = view.findViewById(R.id.webViewFl);
        mWebView = new YuWebView(getContext());
        webViewFl.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String startPageUrl = WebPageUtil.getWWW_Path() + "customPageIndex.html?setCustomPage=mine";
        String startUrl = "file:///" + FileAccessor.getInstance().convert2AbsFullPath(startPageUrl);
        mWebView.loadUrl(startUrl, null);
    }

    @Override
    public void onMessage(Bundle msg) {
    }


    @Override
    public void onResume() {
        super.onResume();
        if (UserPlugin.changeUserAvatar) {
            // The flag is cleared only after a reload actually happens, so a resume without a web
            // view leaves it set for a later resume.
            if (mWebView != null) {
                mWebView.reload();
                UserPlugin.changeUserAvatar = false;
            }
        }
        // Starts a new visible interval; pageStayTime measures from this moment.
        startTime = System.currentTimeMillis();
    }
    private long startTime = 0;
    private final String pageName = "我的";
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding ends the interval and reports it, while showing again starts a fresh one, so each
        // visible stretch is reported once.
        if (hidden) {
            pageStayTime();
        } else {
            startTime = System.currentTimeMillis();
        }
    }
    private void pageStayTime() {
        try {
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds; for example, a start at 10,000 and an end at 25,000 give a
            // stay of 15,000.
            long stayTime = endTime - startTime;
            Statics.pageTime(LoginUserInfo.getUserNo(), pageName, "", pageName, "" + TimeUtil.format(startTime), stayTime, getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // The host is cast to HomeActivity; a null context means the fragment is detached, and
        // nothing is reported.
        HomeActivity context = (HomeActivity) getContext();
        if (context == null) {
            return;
        }
        Fragment fragment = context.getCurrentFragment();
        boolean isMineFragment = fragment instanceof MineFragment;
        // Reports only when this fragment is the current one, so a fragment that was already
        // hidden, and reported in onHiddenChanged, is not counted again when the activity pauses.
        if (isMineFragment) {
            pageStayTime();
        }
    }
}
