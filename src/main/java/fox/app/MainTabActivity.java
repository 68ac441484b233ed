/*
 * Same startup pattern as the web view main activity, but it hosts a tab fragment container in
 * place of a single web view. initView logs the configured start URL, builds the splash fragment
 * and the tab container, and commits each into its own layout container. When the splash finishes,
 * its callback runs the upgrade check and the guide-or-advertising choice, then has the tab
 * container show its protocol and clear its navigation flag. Back keys go to the tab container
 * first.
 */
package fox.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.obnozo.framework.facade.IPackageUpgrade;

import fox.app.checkroot.CheckRootManager;
import fox.app.router.fragment.TabFragmentContainer;
import fox.app.startup.splash.SplashFragment;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

/**
 * 基于tab,webView的mainActivity
 *
 * @ClassName: MainTabActivity
 */
public class MainTabActivity extends BaseActivity {

    /**
     * Created in initMainFragmentContainer before the splash can finish, because both the splash
     * finish callback and onKeyDown use it.
     */
    private TabFragmentContainer mMainFragmentContainer;
    private SplashFragment mSplashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CheckRootManager.checkDeviceRooted();
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // The start URL is only logged here; this activity does not load it directly.
        String startUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
        LogHelper.info(MainTabActivity.class, "   start url " + startUrl);
        initSplashFragment();
        initMainFragmentContainer();
        addSplashFragment();
        addMainFragmentContainer();
    }

    private void initSplashFragment() {
        mSplashFragment = new SplashFragment();
        // The listener is set before the splash fragment is committed, so it is in place when the
        // splash finishes.
        mSplashFragment.setFragmentFinishListener(() -> {
            IPackageUpgrade packageUpgrade = ModuleRouterManager.upgrade();
            if (packageUpgrade != null) {
                packageUpgrade.startUpgradeCheck();
            }
            ModuleRouterManager.advertisingInit(this);
            if (!ModuleRouterManager.guide(getSupportFragmentManager(), R.id.workbench)) {
                ModuleRouterManager.advertising(getSupportFragmentManager(), R.id.workbench);
            }

            // The protocol and navigation flag are handled after the upgrade check and the
            // guide-or-advertising choice have run.
            mMainFragmentContainer.showProtocol();
            mMainFragmentContainer.clearNavigationFlag();
        });
    }

    private void initMainFragmentContainer() {
        mMainFragmentContainer = new TabFragmentContainer();
    }

    private void addSplashFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.splashContainer, mSplashFragment);
        fragmentTransaction.commit();
    }

    private void addMainFragmentContainer() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mainFragmentContainer, mMainFragmentContainer);
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Platform.getInstance().cleanExtensionRegistry();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A consumed key posts a back event and returns true, which skips the activity's default
        // key handling.
        if (mMainFragmentContainer.OnKeyDown(keyCode, event)) {
            postBackEvent(keyCode);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Activities started from here open without a transition animation.
        overridePendingTransition(0, 0);
    }

}
