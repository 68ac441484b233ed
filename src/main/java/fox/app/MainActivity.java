/*
 * Hosts a splash fragment and a web view fragment side by side, and decides when the web content
 * starts based on whether the configured start file existed before the splash ran. initView reads
 * the start URL from preferences, resolves it to an absolute file and records whether it exists
 * and when it was last modified. If the file exists, the web view starts at once; otherwise
 * starting waits for the splash finish callback, which also reloads when the file's timestamp
 * changed in the meantime. That callback then triggers an upgrade check and shows either a guide
 * or an advertising screen in the workbench container. Back keys go to the web view fragment
 * first.
 */
package fox.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import cn.com.torlario.yuoa.SplashActivity;

import com.google.gson.reflect.TypeToken;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.torlario.upgrade.web.ResourceVersionManager;

import fox.app.checkroot.CheckRootManager;
import fox.app.startup.splash.SplashFragment;
import fox.app.test.ShakeUtils;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.util.json.GsonHelper;
import fox.core.view.WebViewFragment;
import fox.core.view.YuWebView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * onKeyDown and the splash finish callback read this field when they run, so they use
     * whichever fragment was last passed to assignWebViewFragment.
     */
    private WebViewFragment mWebViewFragment;
    private YuWebView mYuWebView;
    private SplashFragment mSplashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CheckRootManager.checkDeviceRooted();
        initView();
    }

    /**
     * Passed to ShakeUtils.init in test(); it only swaps the reference used for later key and
     * reload handling and does not put the new fragment into the layout.
     */
    private void assignWebViewFragment(WebViewFragment fragment){
        mWebViewFragment = fragment;
    }

    /**
     * 初始化view
     */
    private void initView() {
        mYuWebView = new YuWebView(MainActivity.this);
        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.setWebView(mYuWebView);
        String startUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
        File file = new File(FileAccessor.getInstance().convert2AbsFullPath(startUrl));
        // Existence and timestamp are captured before the splash runs so the finish callback can
        // compare against them; File.lastModified returns 0 for a missing file.
        boolean isExists = file.exists();
        long lastModified = file.lastModified();
        mYuWebView.setmUrl(startUrl);
        mSplashFragment = new SplashFragment();
        mSplashFragment.setWebViewFragment(mWebViewFragment);
        mSplashFragment.setFragmentFinishListener(()->{
            // The same path is resolved again after the splash. If the file was missing at
            // creation, the web view has not started yet and starts now. If it existed, the web
            // view was already started, so a changed timestamp triggers a reload instead. An
            // unchanged timestamp does nothing.
            File networkFile = new File(FileAccessor.getInstance().convert2AbsFullPath(startUrl));
            if(!isExists){
                mYuWebView.startWeb();
            }else if(lastModified != networkFile.lastModified()){
                mWebViewFragment.reloadWeb();
            }
            // A null result, when no upgrade module is available, skips the upgrade check.
            IPackageUpgrade packageUpgrade = ModuleRouterManager.upgrade();
            if(packageUpgrade != null){
                packageUpgrade.startUpgradeCheck();
            }
            ModuleRouterManager.advertisingInit(this);
            // Advertising is shown in the workbench container only when guide returns false.
            if(!ModuleRouterManager.guide(getSupportFragmentManager(),R.id.workbench)){
                ModuleRouterManager.advertising(getSupportFragmentManager(),R.id.workbench);
            };
        });
        // Each fragment is committed in its own transaction into its own container. The web view
        // is started afterwards only when the start file already existed.
        addSplashFragment();
        addWebViewFragment();
        if(isExists){
            mYuWebView.startWeb();
        }
        test();
    }

    private void addSplashFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.splashContainer, mSplashFragment);
        fragmentTransaction.commit();
    }

    private void addWebViewFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.webViewContainer, mWebViewFragment);
        fragmentTransaction.commit();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Platform.getInstance().cleanExtensionRegistry();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the fragment consumes the key, a back event is posted and true is returned, so the
        // activity's default key handling does not run.
        if(mWebViewFragment.onKeyDownChild(keyCode,event)){
            postBackEvent(keyCode);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here opens without a transition animation.
        overridePendingTransition(0,0);
    }

    //在工作台上为每个本地资源版本添加一个测试按钮
    private void test(){
        // Test panel: a vertical LinearLayout filling the workbench container, with one button per
        // entry of the local resource versions.
        FrameLayout contentView = findViewById(R.id.workbench);
        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(linearLayout);
        ShakeUtils.init(this, this::assignWebViewFragment);
        String json = ResourceVersionManager.readLocalVersions();
        // The TypeToken keeps the generic HashMap<String,String> type for Gson. A null parse
        // result adds no buttons.
        Type type=new TypeToken<HashMap<String,String>>() {

        }.getType();

        HashMap<String, String> map = (HashMap<String, String>) GsonHelper.toJsonObject(json, type);
        if(map!=null) {
            for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                Button button = new Button(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(params);
                // Each button is labelled with a map key, but every button opens SplashActivity
                // whatever its key.
                button.setText(stringStringEntry.getKey());
                button.setOnClickListener((v)->{
                    startActivity(new Intent(this, SplashActivity.class));
                });
                linearLayout.addView(button);
            }
        }
    }
}
