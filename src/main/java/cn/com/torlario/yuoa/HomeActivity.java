/*
 * Main screen with a bottom tab bar over four fragments: to-do, applets, community and mine. Tab
 * clicks swap fragments in one container by hiding the current one and adding or showing the
 * chosen one, except that tab 2 opens the community web page. On create it asks for ad data, shows
 * the fingerprint prompt when LoginHelper asks for it, records a login statistic and checks for
 * updates. Each resume refreshes the to-do badge, back must be pressed twice within 1.5 seconds to
 * leave, and destroy clears the push message and records an exit statistic.
 */
package cn.com.torlario.yuoa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.torlario.yuoa.adv.AdvActivity;
import cn.com.torlario.yuoa.adv.AdvUtil;
import cn.com.torlario.yuoa.applet.AppletFragment;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.common.MineFragment;
import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.community.CommunityFragment;
import cn.com.torlario.yuoa.login.LoginHelper;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.todo.TimeUtil;
import cn.com.torlario.yuoa.todo.ToDoFragmnet;
import cn.com.torlario.yuoa.todo.ToDoUtil;
import cn.com.torlario.yuoa.utils.AppUpdateUtil;
import cn.com.torlario.yuoa.utils.FingerprintUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.BottomTabBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页activity类
 */

public class HomeActivity extends MyBaseActivity {

    private static final String TAG = "HomeActivity";
    /**
     * Static, so the flag is shared across instances; a delayed task in exit turns it back to
     * false.
     */
    private static boolean isExit = false;//是否退出
    private BottomTabBar bottomTabBar;
    private List<BaseFragment> fragments = new ArrayList<>();
    private Fragment currentFragment = null;
    private Context mContext;
    /**
     * Set in the ad callback when an ad or questionnaire is opened; push messages are then fetched
     * in onResume after returning, otherwise the callback fetches them at once.
     */
    boolean hasAdv = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragment state is dropped before super.onCreate so the fragment manager does not
        // recreate fragments; the list below always holds new instances and currentFragment starts
        // null, so restored copies would not be tracked.
        if(savedInstanceState!=null){
			savedInstanceState.remove("android:support:fragments");
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        mContext = this;
        initView();
        checkFingerprint();//屏幕解锁显示提示dialog
        String nowTime = TimeUtil.format(System.currentTimeMillis());
        // Passes the time as the third argument with code 3; onDestroy passes it as the second
        // argument with code 4.
        Statics.appLogin(LoginUserInfo.getUserNo(), "", nowTime, 0, 3);
        AppUpdateUtil.INSTANCE.check();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initView() {
        getAdvData(); // 获取广告页数据
        bottomTabBar = (BottomTabBar) findViewById(R.id.bottomTabBar);
        bottomTabBar.setOnTabBarClickListener(new BottomTabBar.OnTabBarClickListener() {
            @Override
            public void onTabItemClick(int index) {
                // A click on 2 opens a web page and never calls switchFragment, so the list entry
                // at index 2 is not shown from here.
                if (index == 2) {//社区
                    openCommunityPage();
                } else {//待办、应用、我的
                    Bundle bundle = new Bundle();
                    bundle.putInt("tabIndex", index);
                    switchFragment(index, bundle);
                }
            }
        });

        // Order must match tab indices 0 to 3, because switchFragment looks fragments up by tab
        // index.
        fragments.add( new ToDoFragmnet(bottomTabBar)); // 待办
        fragments.add(new AppletFragment()); // 应用
        fragments.add(new CommunityFragment()); // 社区
        fragments.add(new MineFragment()); // 我的
        // Called after the list is filled, so any switch it starts can find the fragment by index.
        bottomTabBar.switchTab(1);

        LoginHelper.getUserInfo(this);//获取用户信息
    }

    // 底部tab切换，切换至对应页面
    private void switchFragment(int index, Bundle bundle) {
        // The index must be 0 to 3; anything else throws IndexOutOfBoundsException.
        Fragment fragment = fragments.get(index);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // First visit: hide the previous fragment if any and add this one, tagged with its class
        // name; later visits only hide and show.
        if (!fragment.isAdded()) {
            if (currentFragment != null)
                transaction.hide(currentFragment);
            transaction.add(R.id.empty_view, fragment, fragment.getClass().getName());
        } else {
            // Choosing the tab already shown hides and shows the same fragment, so it stays
            // visible.
            transaction.hide(currentFragment).show(fragment);
        }
        currentFragment = fragment;
        // commit only schedules the transaction, so the onMessage call below runs before the
        // fragment is actually added or shown.
        transaction.commit();
        ((BaseFragment) currentFragment).onMessage(bundle);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed without calling super, so the activity finishes only through exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        if (!isExit) {
            // Example: a first press at time t sets the flag and shows a toast; a second press
            // before t+1500 ms finishes; after 1500 ms the flag clears and the next press counts
            // as first again.
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            new Handler(Looper.myLooper()).postDelayed(() -> isExit = false, 1500);
        } else {
            //直接退出
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GtPushUtil.clearPushMsg(this);
        String nowTime = TimeUtil.format(System.currentTimeMillis());
        // Runs after super.onDestroy and uses the application context, since this activity is
        // already torn down.
        Statics.appLogin(LoginUserInfo.getUserNo(), nowTime, "", 0, 4, getApplicationContext());
    }


    //发起验证按压钥匙登录
    private void checkFingerprint() {
        if (LoginHelper.showFingerprintTips) {
            new FingerprintUtil().showFingerprintDialog(this);
        }
    }

    /**
     * 获取用户待办数
     *
     * @param context
     */
    private void getUserToDoNum(Context context) {
        ToDoUtil.getUserToDoNum(new ToDoUtil.OnResultCallback() {
            @Override
            public void onResult(int toDoCount) {
                LogUtil.e("拉取待办数 " + toDoCount);
                // The count may arrive late, so the bar is null-checked before the badge is set.
                if (bottomTabBar != null) {
                    bottomTabBar.setUnReadToDoCount(toDoCount);
                }
            }
        });
    }

    //获取广告页数据
    private void getAdvData() {
        try {
            AdvUtil.getAdvData(advls -> {
                // An ad list wins over a questionnaire; only the first questionnaire's URL is
                // opened.
                if (advls.size() > 0) {
                    Intent intent = new Intent(HomeActivity.this, AdvActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else if (AdvUtil.ques.size() > 0) {//问卷展示
                    WebPageUtil.openWebPage(HomeActivity.this, AdvUtil.ques.get(0).getQUESURL());
                }
                if (advls.size() > 0 || AdvUtil.ques.size() > 0) {
                    hasAdv = true;
                } else {
                    GtPushUtil.getPushMsg(HomeActivity.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasAdv) {
            GtPushUtil.getPushMsg(HomeActivity.this);
        }
        // Called on every resume, so returning from another screen updates the to-do badge.
        getUserToDoNum(mContext); // 获取用户代办数
    }

    private void openCommunityPage() {
        WebPageUtil.openWebPage(HomeActivity.this,
                CommunityFragment.getCommunityHomeUrl(), true, true);
    }


}
