/*
 * Downloads web resource packages while a blocking progress dialog is on screen, then swaps in the
 * new resources and restarts the app. forceUpgrade creates the dialog and passes a listener to the
 * inherited upgrade. The listener fills in the dialog title and progress. The base-class hooks
 * onAllFinish and onUpgradeException either finish the job or show an error prompt, and both paths
 * end by restarting the app.
 */
package com.torlario.upgrade.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.util.FileUtil;

import fox.core.Platform;
import fox.core.util.ResourseUtil;

import java.util.List;

/**
 * Web 资源强制升级
 */
public class ResourceForceUpgrade extends ResourceUpgrade {

    public ResourceForceUpgrade() {
    }

    public void forceUpgrade(final List<ResourceEntity.Data> entity) {
        // The context is cast to Activity so its finishing state can be checked; with no live
        // screen nothing is downloaded.
        Activity topActivity = (Activity) Platform.getInstance().getContext();
        if (topActivity == null || topActivity.isFinishing()) {
            return;
        }
        // The dialog must exist before upgrade starts, because onStart and onProgress only update
        // it when this field is non-null.
        progressDialog = new DownloadProgressDialog();
        upgrade(entity, new IPackageDownloadListener() {
            @Override
            public void onStart(int current, int total, long totalSize) {
                if (progressDialog != null) {
                    // The title shows the package position, e.g. the second of three packages
                    // gives "(2/3)" after the downloading text.
                    String dialogTitle = ResourseUtil.getStringById(R.string.upgrade_downloading)
                            + "(" + current + "/" + total + ")";
                    progressDialog.setTitle(dialogTitle);
                    progressDialog.setTotalSize(totalSize);
                    progressDialog.show();
                }
            }

            @Override
            public void onProgress(long totalSize, long currentSize, int percent) {
                // Percent is recomputed from the byte sizes: 5 MB of 20 MB gives 100 * 5 / 20 =
                // 25.
                int progress = (int) (100 * currentSize / totalSize);
                if (progressDialog != null) {
                    progressDialog.refreshDownloadInfo(progress,
                            FileUtil.getPrintSize(currentSize) + "/" + FileUtil.getPrintSize(totalSize));
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onAllFinish() {

            }
        });
    }

    @Override
    protected void onAllFinish() {
        // The move of new resource folders into place is started before the UI-thread restart is
        // posted.
        ResourceUpgradeManager.useNewVersionIfNeed();
        Platform.getInstance().runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dissDialog();
            }
            Platform.getInstance().reStartApp();
        });
    }

    @Override
    protected void onUpgradeException(String msg) {
        forceUpgradeExceptionTip();
    }

    static void forceUpgradeExceptionTip() {
        Platform.getInstance().runOnUiThread(() -> {
            Context context = Platform.getInstance().getContext();
            Activity topActivity = (Activity) context;
            if (context == null || topActivity.isFinishing()) {
                return;
            }
            // The alert has no close button and cannot be cancelled, so its only exit is the
            // button that restarts the app.
            Dialog dialog = new YuAlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.webupgrade_dialog_soft_upgrade_title))
                    .setMessage(context.getString(R.string.webupgrade_dialog_exception_dec))
                    .setCloseButtonEnable(false)
                    .setPositiveButton(R.string.webupgrade_dialog_exception_positive, (dialog1, which) -> {
                        dialog1.dismiss();
                        Platform.getInstance().reStartApp();
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
