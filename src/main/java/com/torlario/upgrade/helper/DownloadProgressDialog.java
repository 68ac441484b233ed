/*
 * Builds a progress dialog from an inflated layout holding a percent label, a progress bar and a
 * size label, then updates those views as download progress arrives. Callers create it, may call
 * setTotalSize, call show, feed refreshDownloadInfo repeatedly and end with dissDialog. After a
 * dismissal the dialog reference is null, so show and setTitle then do nothing.
 */
package com.torlario.upgrade.helper;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;
import com.torlario.upgrade.util.FileUtil;

import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;

public class DownloadProgressDialog {

    private Dialog mProgressDialog;
    private TextView tvProgressPercent;
    private ProgressBar progress;
    private TextView tvDownloadSize;
    private long totalSize;

    public DownloadProgressDialog() {
        View layout_upgrade_downloads_progress = View.inflate(Platform.getInstance().getContext(), R.layout.layout_download_progress, null);
        tvProgressPercent = layout_upgrade_downloads_progress.findViewById(R.id.tvProgressPercent);
        progress = layout_upgrade_downloads_progress.findViewById(R.id.progress);
        tvDownloadSize = layout_upgrade_downloads_progress.findViewById(R.id.tv_total_size);
        mProgressDialog = new YuAlertDialog.Builder(Platform.getInstance().getContext())
                    .setTitle(ResourseUtil.getStringById(R.string.upgrade_downloading))
                    .setCloseButtonEnable(false)
                    .setView(layout_upgrade_downloads_progress).create();
        // Both flags block outside taps and the back key, so the dialog only goes away through
        // dissDialog.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        // Resets the display to zero against the new total: for 2048 bytes the size label reads
        // "0KB/2.0KB" and the bar and label show 0%.
        refreshDownloadInfo(0, "0KB/" + FileUtil.getPrintSize(totalSize));
    }

    /**
     * 显示dialog
     */
    public void show() {
        try {
            LogHelper.info(DownloadProgressDialog.class, "show progressUpgradeDialog ");
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } catch (Exception e) {

        }
    }

    public void dissDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                // The reference is cleared only after dismissing a showing dialog; a dialog that
                // was never shown keeps it.
                mProgressDialog = null;
            }
        } catch (Exception e) {
            mProgressDialog = null;
        }
    }


    public void refreshDownloadInfo( int persent, String curentProgress) {
        LogHelper.info(DownloadProgressDialog.class, "refreshDownloadInfo persent "+persent + " curentProgress "+curentProgress);
        tvProgressPercent.setText(persent + "%");
        tvDownloadSize.setText(curentProgress);
        progress.setProgress(persent);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvProgressPercent.getLayoutParams();
        // Centres the percent label over the filled end of the bar: with a 400px bar, 50% and a
        // 60px label, 400*50/100 - 30 = 170. Before layout both widths are 0, so the margin clamps
        // to 0 and the check below leaves it unchanged.
        int leftMargin = (int)(progress.getWidth() * persent / 100F - tvProgressPercent.getWidth() / 2);
        if(leftMargin < 0) {
            leftMargin = 0;
        }
        // The new margin is kept only when the label would still end inside the bar; otherwise the
        // previous margin stays, so near 100% the label stops moving.
        if(leftMargin + tvProgressPercent.getWidth() < progress.getWidth()) {
            layoutParams.leftMargin = leftMargin;
        }
    }

    public void setTitle(String title) {
        if (title != null && mProgressDialog != null) {
            // Looks up the platform title view inside the dialog; this is skipped for a null title
            // or after dismissal.
            TextView titleView = mProgressDialog.findViewById(android.R.id.title);
            titleView.setText(title);
        }
    }
}
