/*
 * Hosts three tab fragments in a column layout built in code, with a content frame on top and a
 * bar of three text tabs below. It registers itself as the platform's native router on create and
 * unregisters on destroy if it is still the one registered. changeTo hides the current tab, shows
 * or adds the chosen one and tells both through onCheckChange. The back key is passed to the shown
 * tab.
 */
package fox.app.router.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import fox.app.router.iml.FragmentBackIml;
import fox.core.INativeRouterBehavior;
import fox.core.Platform;
import fox.core.view.protocol.ProtocolUtil;

/**
 * The tab screen of the container: the Main, Second and Mine tabs over a bottom bar. It is the
 * native router that a page's selectTab switches, and hands key presses to the shown tab.
 */
public class TabFragmentContainer extends Fragment implements FragmentBackIml, INativeRouterBehavior {

    private static final String[] TITLES = {"首页", "发现", "我的"};
    /**
     * New instances on every creation of the container; onCreate removes any restored copies so
     * only these are used.
     */
    private final BaseFragment[] tabs = {new MainFragment(), new SecondFragment(), new MineFragment()};
    private final TextView[] tabViews = new TextView[TITLES.length];
    /**
     * -1 until the first tab is shown from onViewCreated.
     */
    private int current = -1;
    /**
     * Generated so the content frame has an id that transactions can add tabs into.
     */
    private final int contentId = View.generateViewId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction restored = getChildFragmentManager().beginTransaction();
        for (String title : TITLES) {
            Fragment old = getChildFragmentManager().findFragmentByTag(title);
            if (old != null) {
                restored.remove(old);
            }
        }
        // Committed now, before any changeTo, so a restored fragment with the same tag cannot sit
        // beside a new one.
        restored.commitNowAllowingStateLoss();
        Platform.getInstance().setmINativeRouters(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(getContext());
        content.setId(contentId);
        // Height 0 with weight 1 lets the frame take all the space the bar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getContext());
        bar.setBackgroundColor(Color.WHITE);
        // 12 dp converted to pixels, e.g. 36 at density 3.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            final int index = i;
            tab.setOnClickListener(v -> changeTo(index));
            tabViews[i] = tab;
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changeTo(0);
    }

    /**
     * Shows the tab at the index and tells the old and new tab of the change.
     */
    @Override
    public void changeTo(int tabIndex) {
        // Does nothing for an out-of-range index, the tab already shown, or a call while the
        // fragment is not added, so a repeated selectTab is ignored.
        if (tabIndex < 0 || tabIndex >= tabs.length || tabIndex == current || !isAdded()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(tabs[current]);
            tabs[current].onCheckChange(false);
        }
        BaseFragment next = tabs[tabIndex];
        // The first visit adds the tab with its title as tag; later visits only show it, which
        // keeps its state.
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(contentId, next, TITLES[tabIndex]);
        }
        // Committed now, so next.isAdded is already true on the next call and onCheckChange(true)
        // follows the completed switch.
        transaction.commitNowAllowingStateLoss();
        next.onCheckChange(true);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == tabIndex ? Color.parseColor("#1E6FD9") : Color.parseColor("#888888"));
        }
        current = tabIndex;
    }

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is passed on, and only while a tab is shown; false lets the caller
        // handle the key.
        return keyCode == KeyEvent.KEYCODE_BACK && current >= 0 && tabs[current].OnKeyDown(keyCode, event);
    }

    public void showProtocol() {
        ProtocolUtil.initDialog(this);
    }

    /**
     * Lets the tab screen draw above a translucent navigation bar no more.
     */
    public void clearNavigationFlag() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only if it is still this container, so a newer container's registration
        // survives.
        if (Platform.getInstance().getmINativeRouters() == this) {
            Platform.getInstance().setmINativeRouters(null);
        }
    }
}
