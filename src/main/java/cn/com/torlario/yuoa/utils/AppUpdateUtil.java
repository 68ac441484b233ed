/*
 * Runs the app's update check through the module router's upgrade facade and reacts to its
 * callbacks. An APK upgrade, forced or optional, first shows a dialog that cannot be cancelled and
 * then starts the download. An offline-package upgrade starts downloading straight away. One
 * download listener drives a progress dialog; when all downloads finish it either switches to the
 * new offline resources and goes to login, or exits the app after an APK upgrade, and on error it
 * shows a failure dialog at most once per day. The enum singleton holds state that check(), every
 * callback and cancel() read and reset: isChecking, isOffUpload, the dialogs and newOffObj.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.torlario.yuoa.SplashActivity;
import cn.com.torlario.yuoa.login.LoginActivity;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.view.actionsheet.InfoDialog3Builder;
import cn.com.torlario.yuoa.view.actionsheet.UpdateErrDialog;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.util.OffUpdateStateUtil;
import com.torlario.upgrade.web.ResourceUpgradeManager;
import com.torlario.upgrade.web.ResourceVersionManager;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.SystemInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-constant enum, so every caller shares one instance and its mutable state.
 */
public enum AppUpdateUtil {
    INSTANCE;

    /**
     * Guards check() against overlapping runs. checkUpdate sets it; onFinish, onError,
     * onAllFinish, the error dialog's menu and cancel() clear it.
     */
    boolean isChecking = false;
    /**
     * Set when an offline-package download starts; onAllFinish reads it to choose between
     * switching resources and exiting the app, then resets it.
     */
    boolean isOffUpload = false;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Fetched again on each checkUpdate; the callbacks and the upgrade dialog's button use it to
     * start downloads.
     */
    private IPackageUpgrade allPackageUpgrade;
    /**
     * 显示下载弹窗 有刷新展示
     */
    private DownloadProgressDialog progressDialog;
    /**
     * 更新失败弹出框
     */
    private UpdateErrDialog updateErrDialog;
    /**
     * 强制更新弹窗
     */
    private Dialog forceDialog;
    /**
     * 更新超时弹窗提示
     */
    private Dialog timeoutDialog;
    /**
     * 记录 新  离线包 更新通知json
     */
    private JSONObject newOffObj;
    /**
     * Latest step description from the state listener, sent to the server by sendErrMail.
     */
    private String errMsg = "";

    /**
     * Returns at once while a check is running; otherwise clears the stored notification,
     * registers the step listener and starts checkUpdate.
     */
    public void check() {
        if (isChecking) {
            log("正在完成上次检查更新");
            return;
        }
        log("开始检查更新...");
        // Cleared so a notification from an earlier run is not reported by md() or shown by
        // onError.
        newOffObj = null;
        OffUpdateStateUtil.setStateListener((step, result, errMsg) -> {
            if (!TextUtils.isEmpty(errMsg)) {
                try {
                    // The listener's errMsg text is parsed as JSON and the first element of its
                    // "data" array becomes newOffObj; text that is not JSON is caught and the
                    // previous value is kept.
                    JSONObject errObj = new JSONObject(errMsg);
                    errObj.optInt("code");
                    JSONArray arr = errObj.optJSONArray("data");
                    if (arr != null && arr.length() > 0) {
                        newOffObj = arr.optJSONObject(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A result of 0 means failure and any other value means success; only steps 3 to 5 put
            // it into the text.
            String s = result == 0 ? "失败" : "成功";
            String stepMsg;
            if (step == 1) {
                stepMsg = "请求离线包升级前埋点";
            } else if (step == 2) {
                stepMsg = "离线包升级接口获取服务端返回数据";
            } else if (step == 3) {
                stepMsg = "离线包下载" + s;
            } else if (step == 4) {
                stepMsg = "离线包解压" + s;
            } else if (step == 5) {
                stepMsg = "离线包替换文件" + s;
            } else {
                // Unknown steps give an empty description, which still overwrites errMsg.
                stepMsg = "";
            }

            this.errMsg = stepMsg;
            log("更新状态：" + stepMsg);
            // Every step, known or not, is passed to md() with its raw result and step number.
            md(result, step);
        });
        //根据服务返回数据去更新
        checkUpdate();
    }

    /**
     * 弹窗提示检查 失败
     */
    private void showTimeoutDialog() {
        // Dismisses any dialog still showing before building a new one, so at most one is held.
        if (timeoutDialog != null && timeoutDialog.isShowing()) {
            timeoutDialog.dismiss();
            timeoutDialog = null;
        }
        Context context = Platform.getInstance().getContext();
        // Returns without a dialog when there is no context or its Activity is finishing.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // Any menu choice retries through checkUpdate directly, so the isChecking guard in check()
        // is not consulted.
        timeoutDialog = new InfoDialog3Builder()
                .setOnMenuClickListener(which -> {
                    //重新检查更新
                    checkUpdate();
                })
                .build(context);

        // Neither Back nor an outside touch closes it, so the user must pick a menu item.
        timeoutDialog.setCanceledOnTouchOutside(false);
        timeoutDialog.setCancelable(false);
        timeoutDialog.show();


    }


    // 模块更新---检查、处理、安装模块
    private void checkUpdate() {
        // Set before the facade lookup so that check() refuses a second run while this one is in
        // progress.
        isChecking = true;
        allPackageUpgrade = ModuleRouterManager.upgrade();
        // With no facade, no check runs: the flag is cleared and a splash screen moves straight on
        // to login.
        if (allPackageUpgrade != null) {
            allPackageUpgrade.startUpgradeCheck(new IPackageUpgradeListener() {
                @Override
                public void onForceUpload(IPackageUpgrade upgrade, String json) {
                    showForceUpgradeDialog(json);
                }

                @Override
                public void onSelectUpload(IPackageUpgrade upgrade, String json) {
                    showForceUpgradeDialog(json);
                }

                @Override
                public void onOfflineForceUpload(String json) {
                    //强制离线包更新
                    isOffUpload = true;
                    allPackageUpgrade.startDownloadOfflinePackage(json, iPackageDownloadListener);
                }

                @Override
                public void onOfflineSelectUpload(String json) {
                    //非强制离线包更新
                    isOffUpload = true;
                    allPackageUpgrade.startDownloadOfflinePackage(json, iPackageDownloadListener);
                }

                @Override
                public void onFinish(String json) {
                    // The json argument is treated as a status: anything other than "200" shows
                    // the network toast, and a splash screen moves on to login in every case.
                    log("onFinish:" + json);
                    isChecking = false;
                    try {
                        Activity activity = Platform.getInstance().getTopRecordActivity();
                        if (!"200".equals(json)) {
                            //未检查成功 弹出提示
                            ToastUtil.showToast(activity, "网络不可以用,请检查网络...");
                        }
                        if (activity != null && activity instanceof SplashActivity) {
                            // 当前在启动页时跳转到登录页
                            userLogin(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            isChecking = false;
            Activity activity = Platform.getInstance().getTopRecordActivity();
            if (activity instanceof SplashActivity) {
                userLogin(activity);
            }
        }
    }

    /**
     * 弹出框提示用户 更新版本
     */
    private void showForceUpgradeDialog(String upgradejson) {
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
            forceDialog = null;
        }
        Context context = Platform.getInstance().getContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        // The close button is disabled and the dialog cannot be cancelled, so its only way out is
        // the upgrade button.
        forceDialog = new YuAlertDialog.Builder(Platform.getInstance().getContext())
                .setTitle("更新提示")
                .setMessage("发现版本请立即更新")
                .setCloseButtonEnable(false)
                .setPositiveButton("立即升级", (dialog, which) -> {
                    dialog.dismiss();
                    //版本更新
                    allPackageUpgrade.startDownloadApk(upgradejson, iPackageDownloadListener);
                })
                .create();
        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.setCancelable(false);
        forceDialog.show();
    }


    /**
     * 监听资源更新的回调
     */
    IPackageDownloadListener iPackageDownloadListener = new IPackageDownloadListener() {
        @Override
        public void onStart(int packageCount, int type, long total) {
            Context context = Platform.getInstance().getContext();
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            // Replaces any earlier progress dialog; total is the byte count the dialog is sized
            // to.
            if (progressDialog != null) {
                progressDialog.dissDialog();
                progressDialog = null;
            }
            progressDialog = new DownloadProgressDialog();
            progressDialog.setTotalSize(total);
            progressDialog.show();
        }

        @Override
        public void onProgress(long total, long cur, int type) {
            // Percentage done: cur 512000 of total 2048000 gives 51200000 / 2048000 = 25. The
            // multiply is done in long before the int cast.
            int progress = (int) (cur * 100 / total);
            if (progressDialog != null) {
                String curSize = com.torlario.upgrade.util.FileUtil.getPrintSize(cur);
                String totalSize = com.torlario.upgrade.util.FileUtil.getPrintSize(total);
                // Both sizes are formatted by getPrintSize and joined with a slash, as
                // "current/total".
                progressDialog.refreshDownloadInfo(progress, curSize + "/" + totalSize);
            }
        }

        @Override
        public void onError(String msg) {
            // Clears the flag before the dialog, so a new check can start even while the error is
            // showing.
            isChecking = false;
            log("onError: 更新出错会走到这里" + msg);
            if (progressDialog != null) {
                progressDialog.dissDialog();
            }
            //资源更新拿到了提示 拼上离线包通知的提示信息
            String show = "检查更新失败，继续使用以下功能可能会受到影响:\n";
            if (newOffObj != null) {
                show += newOffObj.optString("influence");
            }
            showErrorDialog(show);
            // Cleared so the next run does not report the same notification.
            newOffObj = null;
        }

        @Override
        public void onAllFinish() {
            isChecking = false;
            log("onAllFinish-更新成功");
            if (isOffUpload) {
                log("离线包升级完毕");
                if (progressDialog != null) {
                    progressDialog.dissDialog();
                }
                // Activates the downloaded offline resources if needed, then goes to login from
                // the top activity; userLogin does nothing if that is null or finishing.
                ResourceUpgradeManager.useNewVersionIfNeed();
                Activity activity = Platform.getInstance().getTopRecordActivity();
                userLogin(activity);
            } else {
                //整包更新完成后退出app
                log("整包升级完毕");
                // After an APK upgrade the app exits instead of continuing.
                Platform.getInstance().exitApp();
            }
            // Resets both pieces of per-run state for the next check.
            isOffUpload = false;
            newOffObj = null;
        }
    };

    /**
     * 更新失败
     */
    public void showErrorDialog(String show) {
        // Limits the dialog to once per day by storing today's date string under "showErrTips"; on
        // a repeat the same day a splash screen simply goes to login.
        try {
            Activity activity = Platform.getInstance().getTopRecordActivity();
            String showErrTips = (String) SPUtils.get(activity, "showErrTips", "");
            String curTimeStr = TimeUtils.getTodayTime();
            LogUtil.e("curTimeStr=" + curTimeStr);
            LogUtil.e("oldTimeStr=" + showErrTips);
            if (curTimeStr.equals(showErrTips)) {
                // 今天已经提示过，不再弹框
                if (activity instanceof SplashActivity) {
                    userLogin(activity);
                }
                return;
            }
            // Stored before the activity check, so the day counts as shown even if no dialog
            // appears.
            SPUtils.put(activity, "showErrTips", "" + curTimeStr);
            if (activity != null && !activity.isFinishing()) {
                // Built on the UI thread, dismissing any earlier error dialog first.
                activity.runOnUiThread(() -> {
                    if (updateErrDialog != null) {
                        updateErrDialog.dismiss();
                    }
                    updateErrDialog = new UpdateErrDialog(activity)
                            .setTitle("提示")
                            .setInfoMsg(show)
                            .setOnMenuClickListener(which -> {
                                // Choice 1 also reports the failure by mail; every choice then
                                // lets a splash screen go to login and clears isChecking.
                                if (which == 1) {
                                    sendErrMail();
                                }

                                if (activity instanceof SplashActivity) {
                                    userLogin(activity);
                                }
                                isChecking = false;
                            })
                            .builder();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送更新失败的报错信息给服务器
     */
    public void sendErrMail() {
        // Collects user, device, OS and version fields plus the last step text and posts them. Any
        // exception, such as unparsable version JSON, skips the post; a failed response is
        // ignored.
        try {
            Context context = Platform.getInstance().getApplicationBaseContext();
            Map params = new HashMap<>();
            params.put("userNo", "" + LoginUserInfo.getUserNo());
            params.put("userName", "" + LoginUserInfo.getUserName());
            params.put("deviceId", "" + DeviceIdGenerator.readDeviceId(context));
            params.put("os", "" + SystemInfoUtil.os());
            params.put("phoneModel", "" + Build.MODEL);
            params.put("osVersion", "" + SystemInfoUtil.sysVersion());
            params.put("appVersion", "" + AppUtils.getVersionName(context));
            String h5Version = ResourceVersionManager.readLocalVersions();
            JSONObject jsonObject = new JSONObject(h5Version);
            // The "oa-app" entry of the local resource-version JSON is reported as h5Version.
            String v1 = jsonObject.optString("oa-app");
            params.put("h5Version", "" + v1);
            params.put("errMsg", errMsg);
            ItServiceUtil.INSTANCE.postLoginOld("/TorlarioVersion/sendErrorMail", params, new ItServiceUtil.OnRequestCallBack() {
                @Override
                public void onSucceed(String response) {
                    log("成功返回：" + response);
                }

                @Override
                public void onFailed(int i, String e) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用接口进行 离线包升级埋点
     *
     * @param result 1成功，0失败
     * @param step   更新步骤 1请求离线包升级前埋点，2获取服务端返回数据，3下载，4解压，5替换文件
     */
    public void md(int result, int step) {
        // Sends one statistics event per update step, with empty strings for the package fields
        // when no notification was captured; every exception is swallowed.
        try {
            String strStep = step + "";
            String strResult = result + "";
            String offId = "";
            String moduleNm = "";
            String offType = "";
            String json = "";
            if (newOffObj != null) {
                offId = newOffObj.optString("offId");
                moduleNm = newOffObj.optString("moduleNm");
                offType = newOffObj.optString("offType");
                json = newOffObj.toString();
            }
            String h5Version = ResourceVersionManager.readLocalVersions();
            JSONObject jsonObject = new JSONObject(h5Version);
            String v1 = jsonObject.optString("oa-app");
            log("开始离线包升级埋点");

            Statics.appUpdate(LoginUserInfo.getUserNo(), v1, offId, moduleNm, offType, strStep, strResult, json);
        } catch (Exception e) {

        }
    }


    // 跳转到登录页
    private void userLogin(Activity activity) {
        // Runs 500 ms later on the main looper and checks the activity again then, because it may
        // have finished in the meantime. Finishing it removes it from the back stack once
        // LoginActivity starts.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();

        }, 500);
    }


    private void log(String msg) {
        LogUtil.e(msg);
    }

    public void cancel() {
        // Dismisses the error and progress dialogs and clears both flags, so a later check() is
        // not refused.
        if (updateErrDialog != null) {
            updateErrDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dissDialog();
        }
        isChecking = false;
        isOffUpload = false;

    }
}
