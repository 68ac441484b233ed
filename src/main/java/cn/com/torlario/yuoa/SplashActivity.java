/*
 * Launch screen that loads the hybrid engine on a pool thread with a ProgressMonitor. Result codes
 * 1 and 4 finish the activity, 3 relaunches the app, and if no status has these codes a privacy
 * dialog is shown on the UI thread, whose acceptance sets the consent flag, checks for updates and
 * starts X5. On create it also stores the "url" field from a JSON "payload" extra for later push
 * handling.
 */
package cn.com.torlario.yuoa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.utils.AppUpdateUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;

import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.protocol.PrivacyServiceProtocolDialog;
import fox.core.threadpool.YuExecutors;
import fox.web.tbs.application.TBSApplication;

import org.json.JSONObject;

/**
 * 首页启动页
 */
public class SplashActivity extends MyBaseActivity {

    private static final String TAG = "SplashActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initHybridCore();
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        handleOffPush();
    }

    /**
     * 初始化混合容器推动框架
     */
    private void initHybridCore() {
        final Runnable runnable = new Runnable() {
            public void run() {
                // With no engine registered the boot is cancelled and the activity finishes.
                IBootManager engine = ModuleRouterManager.engine();
                if (engine == null) {
                    cancelBoot();
                    return;
                }
                IProgressMonitor monitor = new ProgressMonitor();
                // Statuses are checked in order and the first with code 1, 3 or 4 decides; other
                // codes are skipped. Example: codes 0, 3, 1 lead to reBoot at the second status.
                for (Status status : engine.load(SplashActivity.this.getApplicationContext(), monitor)) {
                    if (status.getResultCode() == 1) {
                        cancelBoot();
                        return;
                    }
                    if (status.getResultCode() == 3) {
                        reBoot();
                        return;
                    }
                    if (status.getResultCode() == 4) {
                        cancelBoot();
                        return;
                    }
                }
                // Reached only when no status had code 1, 3 or 4.
                finishBoot();
            }
        };

        YuExecutors.getInstance().execute(runnable, "SplashActivity");
    }

    /**
     * 初始化失败，退出程序
     */
    public void cancelBoot() {
        finish();
    }

    /**
     * 初始化失败，重新启动
     */
    public void reBoot() {
        finish();
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // CLEAR_TOP removes activities above an existing instance of the launch activity in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 初始化成功
     */
    private void finishBoot() {
        Log.e(TAG, "finishBoot: ");
        runOnUiThread(() -> PrivacyServiceProtocolDialog.show(this, () -> {
            // The consent flag, update check and X5 start run only after the user agrees in the
            // dialog.
            YUOAConfig.agreePrivacyPolicy = true;
            AppUpdateUtil.INSTANCE.check();
            TBSApplication.initX5(getApplicationContext());
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the update check from finishBoot if the splash is left first.
        AppUpdateUtil.INSTANCE.cancel();
    }

    private void handleOffPush() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String payload = intent.getStringExtra("payload");
                //解析payload中的url
                if (!TextUtils.isEmpty(payload)) {
                    // Malformed JSON throws and is caught below; a missing "url" gives optString's
                    // empty string, which is still saved.
                    JSONObject jsonObject = new JSONObject(payload);
                    String url = jsonObject.optString("url");
                    //保存推送地址
                    GtPushUtil.savePushMsg(SplashActivity.this, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
