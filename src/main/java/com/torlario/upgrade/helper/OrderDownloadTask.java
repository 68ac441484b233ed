/*
 * Runs download tasks one after another. Each task downloads, then starts its successor or, if it
 * is last, reports onAllFinish, unless a failure has flagged it. setOrderDownloadListener wraps an
 * OrderDownloadListener in a plain DownloadListener; the wrapper adds the task's position to
 * progress reports and lets the listener reject a finished file.
 */
package com.torlario.upgrade.helper;

import android.content.Context;

public class OrderDownloadTask extends DownloadTask {

    OrderDownloadTask mNext;
    int mOrder;
    OrderDownloadListener mOrderDownloadListener;
    /**
     * Set by any onError from the wrapper and never cleared; once true, this task never starts its
     * successor.
     */
    private boolean mInterrupt = false;


    public OrderDownloadTask(String downLoadUrlPath, Context context, String saveFilePath) {
        super(downLoadUrlPath, context, saveFilePath, null);
    }

    public void setOrderDownloadListener(OrderDownloadListener orderDownloadListener) {
        this.mOrderDownloadListener = orderDownloadListener;

        setDownloadListener(new DownloadListener() {
            @Override
            public void onStart(long fileTotalSize) {
                if(orderDownloadListener != null) {
                    orderDownloadListener.onStart(fileTotalSize);
                }
            }

            @Override
            public void onProgress(long totalSize, long curentSize) {
                if(orderDownloadListener != null) {
                    orderDownloadListener.onProgress(totalSize, curentSize, mOrder);
                }
            }

            @Override
            public void onFinish(String saveFilePath) {
                if (orderDownloadListener != null) {
                    boolean valiFile = orderDownloadListener.onFinish(saveFilePath);
                    //文件不合法，停止下载
                    if(!valiFile) {
                       // A rejected file is handled like a download error: it sets mInterrupt and
                       // passes an empty message to the listener.
                       onError("");
                    }
                }
            }

            @Override
            public void onError(String error) {
                mInterrupt = true;
                if (orderDownloadListener != null) {
                    orderDownloadListener.onError(error);
                }
            }
        });
    }

    @Override
    public void startDownload() {
        super.startDownload();
        if(mInterrupt) {
            return;
        }
        if(mNext != null) {
            // The next task runs inside this call, so the whole chain executes on one thread and
            // nests one call deeper per task.
            mNext.startDownload();
        } else {
            if(mOrderDownloadListener != null) {
                mOrderDownloadListener.onAllFinish();
            }
        }
    }
}
