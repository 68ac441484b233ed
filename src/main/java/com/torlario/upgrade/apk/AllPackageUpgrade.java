/*
 * Checks a gateway for a newer APK and, depending on the reply, prompts for a forced or optional
 * install, or hands off to the offline resource-package check in ResourceUpgradeManager.
 * startUpgradeCheck stores its listener in a field that the later dialogs and offline checks
 * reuse, cancels any pending request for the same URL, and then sends the query from a background
 * executor. The no-argument overload supplies a listener that turns results into dialogs, and the
 * dialog buttons start the download. Download progress reaches the shared progress-dialog listener
 * on the UI thread, and the finished file is opened with the system package installer. Each show
 * call dismisses a still-visible dialog of its kind first, so a dialog field holds at most one
 * current dialog.
 */
package com.torlario.upgrade.apk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.velraria.nativeui.dialog.YuAlertDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mini.obnozo_upgrade.R;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.upgrade.apk.bean.PackageUpgradeBean;
import com.torlario.upgrade.helper.DownloadListener;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.helper.DownloadTask;
import com.torlario.upgrade.util.FileUtil;
import com.torlario.upgrade.web.ResourceEntity;
import com.torlario.upgrade.web.ResourceForceUpgrade;
import com.torlario.upgrade.web.ResourceSoftUpgrade;
import com.torlario.upgrade.web.ResourceUpgrade;
import com.torlario.upgrade.web.ResourceUpgradeManager;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;
import fox.core.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with ARouter under this path, so callers obtain the implementation by route rather
 * than by class name.
 */
@Route(path = "/obnozo_upgrade/AllPackageUpgrade")
public class AllPackageUpgrade implements IPackageUpgrade {

    /**
     * Listener from the latest startUpgradeCheck call. The select dialog's decline button and
     * startOfflineUpgradeCheck pass it to the offline check, so it is null until a check has
     * started.
     */
    IPackageUpgradeListener mIPackageUpgradeListener;
    /**
     * Progress dialog managed by iPackageDownloadListener: onStart replaces it, and onProgress
     * updates it or does nothing when it is null.
     */
    private DownloadProgressDialog progressDialog;

    /**
     * Only the first failed online request falls back to the offline check; later failures end
     * with onFinish and the status code. Nothing in this class resets it, so it holds for the life
     * of the instance.
     */
    boolean offLineChecked = false;

    /**
     * Nothing to set up here; state is created by the check and download calls.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void startUpgradeCheck(IPackageUpgradeListener iPackageUpgradeListener) {

        mIPackageUpgradeListener = iPackageUpgradeListener;


        // 取消尚未完成的升级请求
        cancleUpgrade();

        // The request, and any wait in getHttpInputData for a gateway address, run off the
        // caller's thread, so a blank address does not block the caller.
        YuExecutors.getInstance().execute(() -> {

            try {
                ModuleRouterManager.httpForHttpInputData(getHttpInputData(), new IHttpClientCallback() {
                    @Override
                    public void onSuccess(HttpResultData resultData) {
                        // The payload is expected to be a JSON object whose "data" member is
                        // itself a JSON string that Gson maps to PackageUpgradeBean.
                        String data = resultData.getData().toString();
                        // Starts true so that any reply not recognised as an APK upgrade falls
                        // through to the offline resource check below. That covers a parse
                        // failure, a null bean, or a fileUrl not ending in ".apk".
                        boolean needOffLineCheck = true;
                        try {
                            JSONObject jsonObject = JsonHelper.parser(data);
                            String code = jsonObject.getString("data");
                            String headInfo = resultData.getHeader().toString();
                            LogHelper.info(AllPackageUpgrade.class, " onSuccess " + data + " head:" + headInfo);
                            PackageUpgradeBean packageUpgradeBean = GsonHelper.toJsonObject(code, PackageUpgradeBean.class);


                            if (packageUpgradeBean != null && packageUpgradeBean.fileUrl != null && packageUpgradeBean.fileUrl.endsWith(".apk")) {

                                // Flags "1" (forced) and "2" (optional) are handled here and
                                // suppress the offline check; any other value, for example "0",
                                // leaves needOffLineCheck true.
                                needOffLineCheck = !TextUtils.equals(packageUpgradeBean.upgradeFlag, "1") && !TextUtils.equals(packageUpgradeBean.upgradeFlag, "2");
                                if (TextUtils.equals(packageUpgradeBean.upgradeFlag, "1")) {// 强制升级
                                    if (mIPackageUpgradeListener != null) {
                                        mIPackageUpgradeListener.onForceUpload(AllPackageUpgrade.this, packageUpgradeBean.fileUrl);
                                    }
                                } else if (TextUtils.equals(packageUpgradeBean.upgradeFlag, "2")) {
                                    if (mIPackageUpgradeListener != null) {
                                        mIPackageUpgradeListener.onSelectUpload(AllPackageUpgrade.this, packageUpgradeBean.fileUrl);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Runs only when no APK prompt was raised, so one reply never triggers
                        // both an APK dialog and the offline check.
                        if (needOffLineCheck) {
                            ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
                        }

                        String msg = resultData.getMessage();
                        LogHelper.info(AllPackageUpgrade.class, " onSuccess " + msg);
                    }

                    @Override
                    public void onError(HttpResultData resultData) {

                        String msg = resultData.getMessage();

                        String code = resultData.statusCode;
                        LogHelper.info(AllPackageUpgrade.class, " onError: " + msg + " code:" + code);

                        // The first failure tries the offline resource check instead of reporting.
                        // A second failure on this instance ends the check through the listener
                        // passed to this call, with the status code.
                        if (!offLineChecked) {
                            offLineChecked = true;
                            ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
                        } else {
                            iPackageUpgradeListener.onFinish(resultData.statusCode);
                        }

                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (Exception e) {
                // Any exception thrown while building or sending the request falls back to the
                // offline check without touching offLineChecked.
                e.printStackTrace();
                ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
            }

        }, "AllPackageUpgrade");

    }

    @Override
    public void startUpgradeCheck() {
        // Default listener: APK results become dialogs, offline results are parsed into
        // ResourceEntity.Data lists and run directly, and onFinish is ignored.
        startUpgradeCheck(new IPackageUpgradeListener() {
            @Override
            public void onForceUpload(IPackageUpgrade pkgUpgrade, String upgradeUrl) {
                showForceUpgradeDialog(upgradeUrl);

            }

            @Override
            public void onSelectUpload(IPackageUpgrade pkgUpgrade, String upgradeUrl) {
                showSelectUpgradeDialog(upgradeUrl);
            }

            @Override
            public void onOfflineForceUpload(String data) {
                // The offline data arrives as a JSON array; the TypeToken keeps the element type
                // so Gson builds ResourceEntity.Data items rather than generic maps.
                List<ResourceEntity.Data> upgradeDatas = (List<ResourceEntity.Data>) GsonHelper.toJsonObject(data, new TypeToken<List<ResourceEntity.Data>>() {
                }.getType());
                new ResourceForceUpgrade().forceUpgrade(upgradeDatas);
            }

            @Override
            public void onOfflineSelectUpload(String data) {
                List<ResourceEntity.Data> upgradeDatas = (List<ResourceEntity.Data>) GsonHelper.toJsonObject(data, new TypeToken<List<ResourceEntity.Data>>() {
                }.getType());
                new ResourceSoftUpgrade().softUpgrade(upgradeDatas);
            }

            @Override
            public void onFinish(String code) {

            }
        });
    }

    /**
     * Shared listener for APK downloads started from the dialogs; download posts each callback
     * through runOnUIThread, so these run on the UI thread.
     */
    IPackageDownloadListener iPackageDownloadListener = new IPackageDownloadListener() {
        @Override
        public void onStart(int total, int index, long totalLength) {

            Context context = Platform.getInstance().getContext();
            // The cast assumes the platform context is an Activity. When it is missing or
            // finishing, no progress dialog is shown and onProgress then does nothing.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }


            // A dialog left from an earlier download is dismissed before a new one is created, so
            // only one stays on screen.
            if (progressDialog != null) {
                progressDialog.dissDialog();
                progressDialog = null;
            }

            progressDialog = new DownloadProgressDialog();
            progressDialog.setTotalSize(totalLength);
            progressDialog.show();
        }

        @Override
        public void onProgress(long totalLength, long currentLength, int rate) {
            // Integer percentage from the byte counts; for example, 5,242,880 of 10,485,760 bytes
            // gives 50. The multiplication is done in long, so large sizes do not overflow int.
            int percent = (int) (100 * currentLength / totalLength);
            if (progressDialog == null) {
                return;
            }
            // Shows the percentage with a readable "done/total" size string built by
            // FileUtil.getPrintSize.
            progressDialog.refreshDownloadInfo(percent, FileUtil.getPrintSize(currentLength) + "/" + FileUtil.getPrintSize(totalLength));

        }

        @Override
        public void onError(String error) {

            // The dialog is dismissed on failure but the field keeps the reference, and the next
            // onStart dismisses it again before replacing it.
            if (progressDialog != null) {
                progressDialog.dissDialog();
            }
        }

        @Override
        public void onAllFinish() {

        }
    };

    @Override
    public void startDownloadApk(String upgradeUrl, IPackageDownloadListener iPackageDownloadListener) {
        // Callbacks go to the caller's listener; the dialogs pass the shared
        // iPackageDownloadListener.
        download(upgradeUrl, iPackageDownloadListener);
    }

    @Override
    public void startDownloadOfflinePackage(String data, IPackageDownloadListener
            iPackageDownloadListener) {

        // Same JSON array of resource entries as in the offline callbacks of the default listener.
        List<ResourceEntity.Data> upgradeDatas = (List<ResourceEntity.Data>) GsonHelper.toJsonObject(data, new TypeToken<List<ResourceEntity.Data>>() {
        }.getType());

        // The anonymous ResourceUpgrade leaves its own error and completion hooks empty; progress
        // is passed on through the given listener.
        new ResourceUpgrade() {

            @Override
            protected void onUpgradeException(String errorMsg) {

            }

            @Override
            protected void onAllFinish() {

            }
        }.upgrade(upgradeDatas, iPackageDownloadListener);

    }

    @Override
    public void startOfflineUpgradeCheck() {

        // Uses the listener stored by the last startUpgradeCheck call, so calling this before any
        // check passes null.
        ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);

    }

    /**
     * Builds the POST request for the upgrade query from three parts. The URL is the gateway base
     * address plus the upgrade path formatted with the app id. The JSON body holds the local IP
     * and channel type, and the appId and appType headers match it.
     */
    private HttpInputData getHttpInputData() {
        String url;

        url = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
        // With no address there is nothing to send, so the thread sleeps one second, reloads the
        // preferences and reads the address again. The loop repeats until a non-empty value
        // appears and has no upper bound.
        if (TextUtils.isEmpty(url)) {
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException clears.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                }
                ConfigPreference.getInstance().refresh();
                url = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
            } while (TextUtils.isEmpty(url));
        }

        String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");

        // The resource string is formatted with the app id, for example the default "10000004",
        // and appended as is, with no separator added.
        url += ResourseUtil.getStringArgsById(R.string.upgrade_protocol_url, appId);
        LogHelper.info(AllPackageUpgrade.class, " getUpgradeInfo url " + url);
        JsonObject parameter = new JsonObject();
        try {
            // If the local IP cannot be read, the body is sent without ipAddr rather than failing
            // the request.
            parameter.addProperty("ipAddr", NetworkUtil.getLocalIP());
        } catch (IOException e) {
            e.printStackTrace();
        }

        parameter.addProperty("appType", ConfigPreference.getInstance().getString("app_channel_type", "0"));


        HashMap<String, String> head = new HashMap<>();
        head.put("appId", appId);
        head.put("appType", ConfigPreference.getInstance().getString("app_channel_type", "0"));

        String headInfo = head.toString();
        LogHelper.info(AllPackageUpgrade.class, "  send head " + headInfo);

        HttpInputData httpInputData = new HttpInputData();
        httpInputData.setHeader(head);
        httpInputData.setUrl(url);
        httpInputData.setIsEncrypt("0");
        httpInputData.setMethod("POST");
        httpInputData.setParameter(parameter);
        httpInputData.setTimeout(5);

        return httpInputData;
    }


    private Dialog forceDialog;
    private Dialog selectDialog;


    /**
     * Modal prompt whose only action starts the APK download. There is no close button, and
     * neither back nor an outside tap dismisses it.
     */
    private void showForceUpgradeDialog(String upgradeUrl) {

        // A still-visible forced dialog is dismissed first, so repeated results do not stack
        // dialogs.
        if (forceDialog != null && forceDialog.isShowing()) {
            forceDialog.dismiss();
            forceDialog = null;
        }

        Context context = Platform.getInstance().getContext();
        // Same Activity-context guard as the progress dialog; with no usable Activity the prompt
        // is skipped and nothing else happens.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        forceDialog = new YuAlertDialog.Builder(Platform.getInstance().getContext())
                .setTitle(ResourseUtil.getStringById(R.string.force_upgrade_title))
                .setMessage(ResourseUtil.getStringById(R.string.upgrade_content))
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.upgrade_now, (dialog, which) -> {
                    dialog.dismiss();

                    // The download reports to the shared listener, which opens and updates the
                    // progress dialog.
                    startDownloadApk(upgradeUrl, iPackageDownloadListener);
                })
                .create();

        forceDialog.setCanceledOnTouchOutside(false);
        forceDialog.setCancelable(false);
        forceDialog.show();
    }


    /**
     * Optional-upgrade prompt: declining continues with the offline resource check, and accepting
     * starts the APK download.
     */
    private void showSelectUpgradeDialog(String upgradeUrl) {

        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
            selectDialog = null;
        }

        Context context = Platform.getInstance().getContext();
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }

        selectDialog = new YuAlertDialog.Builder(context)
                .setTitle(ResourseUtil.getStringById(R.string.force_upgrade_title))
                .setMessage(ResourseUtil.getStringById(R.string.upgrade_content))
                .setNegativeButton(R.string.not_upgrade_now, (dialog, which) -> {
                    dialog.dismiss();
                    // Resumes the offline check that needOffLineCheck suppressed when the optional
                    // APK was offered.
                    ResourceUpgradeManager.checkOffLineNewVersion(mIPackageUpgradeListener);
                })
                .setPositiveButton(R.string.upgrade_now, (dialog, which) -> {
                    dialog.dismiss();

                    startDownloadApk(upgradeUrl, iPackageDownloadListener);

                })
                .create();

        selectDialog.setCanceledOnTouchOutside(false);
        selectDialog.setCancelable(false);
        selectDialog.show();


    }

    /**
     * Every download targets the same path, apps/obnozo.apk under the external files directory.
     * Each DownloadTask callback is logged and then forwarded to the UI thread.
     */
    private void download(String url, IPackageDownloadListener iPackageDownloadListener) {
        String loadPath = new File(FileAccessor.getInstance().getFileExternal()) + "/apps/obnozo.apk";

        // 下载
        DownloadTask downloadTask = new DownloadTask(url, Platform.getInstance().getContext(), loadPath, new DownloadListener() {
            @Override
            public void onStart(long totalSize) {
                // Whole megabytes for the log only, by integer division; for example, 15,728,640
                // bytes gives 15.
                long totalMB = totalSize / 1048576;
                LogHelper.info(AllPackageUpgrade.class, "onstart download apk  totalSize = " + totalSize + " totalMB " + totalMB + "MB");
                // A single APK is reported as file 1 of 1.
                runOnUIThread(() -> iPackageDownloadListener.onStart(1, 1, totalSize));
            }

            @Override
            public void onProgress(long totalSize, long writeSize) {
                LogHelper.info(AllPackageUpgrade.class, "onProgress download apk  currentSize = " + writeSize);
                // rate is passed as 0; the shared listener computes its own percentage from the
                // byte counts.
                runOnUIThread(() -> iPackageDownloadListener.onProgress(totalSize, writeSize, 0));
            }

            @Override
            public void onFinish(String finishMessage) {
                LogHelper.info(AllPackageUpgrade.class, "onFinish download apk");
                // When the router has an engine, its released flag is cleared before the installer
                // is opened.
                IBootManager bootManager = ModuleRouterManager.engine();
                if (bootManager != null) {
                    bootManager.clearReleasedFlag();
                }
                // finishMessage is used as the path of the downloaded file. installApp runs on the
                // callback's own thread, before onAllFinish is posted to the UI thread.
                installApp(finishMessage);

                runOnUIThread(() -> iPackageDownloadListener.onAllFinish());
            }

            @Override
            public void onError(String errorMessage) {
                LogHelper.info(AllPackageUpgrade.class, " download error with errorStr = " + errorMessage);
                runOnUIThread(() -> iPackageDownloadListener.onError(errorMessage));
            }
        });

        // Runs on the shared executor under the name "download", so the dialog button handler
        // returns at once.
        YuExecutors.getInstance().execute(downloadTask::startDownload, "download");
    }


    private void runOnUIThread(Runnable runnable) {

        Platform.getInstance().runOnUiThread(runnable);
    }

    /**
     * Opens the downloaded file with the system installer using ACTION_VIEW and the APK MIME type,
     * started from the top recorded Activity.
     */
    private void installApp(String loadPath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        // android 7以上即 sdk>=24  需特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 授予目标文件临时读权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // On API 24 and above this is a content URI, which the installer can read only because of
        // the grant flag added above.
        intent.setDataAndType(getPathUri(Platform.getInstance().getContext(), loadPath), "application/vnd.android.package-archive");

        LogHelper.info(AllPackageUpgrade.class, " install apkk");

        Activity acrivity = Platform.getInstance().getTopRecordActivity();
        // Assumes an Activity is on record, since the result is used without a check.
        acrivity.startActivity(intent);
    }

    private static Uri getPathUri(Context context, String loadPath) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppUtils.getPackageName(context) + ".share.fileProvider", new File(loadPath));

        } else {
            uri = Uri.fromFile(new File(loadPath));
        }
        LogHelper.info(AllPackageUpgrade.class, " getPathUri " + uri.toString());

        return uri;
    }


    /**
     * Cancels a pending upgrade request by its URL, rebuilt here from the same preferences and
     * defaults as getHttpInputData; the two must stay in step or the cancel misses. A
     * YUModuleException from the router is only logged.
     */
    private void cancleUpgrade() {
        try {
            ModuleRouterManager.cancelHttpRequest(ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/")
                    + ResourseUtil.getStringArgsById(R.string.upgrade_protocol_url, ConfigPreference.getInstance().getString("appId_ebank", "10000004")));
        } catch (YUModuleException e) {
            e.printStackTrace();
        }
    }
}
