/*
 * Asks the user, through a non-cancellable dialog, whether to apply new web resources now or
 * later. softUpgrade stores the package list in a field that both button handlers read. The
 * positive choice hands the list to a new ResourceForceUpgrade, which downloads with a progress
 * dialog and restarts. The negative choice runs the inherited upgrade in the background with this
 * object's own hooks.
 */
package com.torlario.upgrade.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.torlario.upgrade.util.FileUtil;

import fox.core.Platform;
import fox.core.util.ResourseUtil;

import java.util.List;

public class ResourceSoftUpgrade extends ResourceUpgrade {

    public ResourceSoftUpgrade() {
    }

    /**
     * Package list kept between softUpgrade and the dialog button callbacks.
     */
    private List<ResourceEntity.Data> datas;

    public void softUpgrade(List<ResourceEntity.Data> datas) {
        this.datas = datas;
        showSoftUpgradeDialog();
    }

    void showSoftUpgradeDialog() {
        Context context = Platform.getInstance().getContext();
        Activity topActivity = (Activity) context;
        // The cast happens before the null test; casting null is allowed, and the check returns
        // early when there is no usable screen.
        if (context == null || topActivity.isFinishing()) {
            return;
        }
        Dialog dialog = new YuAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.webupgrade_dialog_soft_upgrade_title))
                .setMessage(context.getString(R.string.webupgrade_dialog_soft_upgrade_content))
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.webupgrade_dialog_soft_upgrade_positive, (dialog1, which) -> {
                    ResourceForceUpgrade forceUpgrade = new ResourceForceUpgrade();
                    forceUpgrade.forceUpgrade(datas);
                    dialog1.dismiss();
                })
                .setNegativeButton(R.string.webupgrade_dialog_soft_upgrade_negtive, (dialog1, which) -> {
                    // On this path progressDialog is never assigned, so every dialog update in the
                    // callbacks below is skipped and the download shows no progress.
                    upgrade(datas, new IPackageDownloadListener() {
                        @Override
                        public void onStart(int current, int total, long totalSize) {
                            if (progressDialog != null) {
                                String dialogTitle = ResourseUtil.getStringById(R.string.upgrade_downloading)
                                        + "(" + current + "/" + total + ")";
                                progressDialog.setTitle(dialogTitle);
                                progressDialog.setTotalSize(totalSize);
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onProgress(long totalSize, long currentSize, int percent) {
                            // Progress is computed from bytes, e.g. 3 MB of 12 MB gives 25.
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
                    dialog1.dismiss();
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onAllFinish() {
        // The app restarts only when a progress dialog exists; after the background path none
        // exists, so the new version stays recorded as pending for a later useNewVersionIfNeed.
        Platform.getInstance().runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dissDialog();
                Platform.getInstance().reStartApp();
            }
        });
    }

    /**
     * Failures trigger no prompt here; upgrade only calls this hook for force-flagged packages.
     */
    @Override
    protected void onUpgradeException(String msg) {
    }
}
