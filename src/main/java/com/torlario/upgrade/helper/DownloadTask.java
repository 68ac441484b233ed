/*
 * Downloads one URL to a local file synchronously on the calling thread and reports start,
 * progress, finish or error to an optional listener. startDownload creates the parent directory
 * and the file, reads the content-length header and streams the body in 4 KB chunks. It closes
 * both streams in finally, whatever the outcome.
 */
package com.torlario.upgrade.helper;

import android.content.Context;

import fox.core.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    DownloadListener downloadListener;
    Context context;
    static final int BUFFER_SIZE = 1024 * 4;
    long currentLength = 0;
    String downLoadUrlPath = "";
    String saveFilePath;
    /**
     * Starts at 0, so the first chunk always passes the 200 ms check and produces a progress
     * callback.
     */
    long preWriteStreamTime = 0;


    /**
     * @param downLoadUrlPath 下载路径
     * @param context         上下文
     * @param saveFilePath    存放文件路径
     * @param downloadListener  下载监听器
     */
    public DownloadTask(String downLoadUrlPath, Context context, String saveFilePath, DownloadListener downloadListener) {
        this.downLoadUrlPath = downLoadUrlPath;
        this.context = context;
        this.saveFilePath = saveFilePath;
        this.downloadListener = downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        File saveFile = new File(saveFilePath);
        File parentDir = saveFile.getParentFile();
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            // 1、创建保存目录
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }


            URL url = new URL(downLoadUrlPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A missing header becomes -1. A value that is not a number makes Long.parseLong
            // throw, and the generic catch below turns that into onError.
            String fileLength = connection.getHeaderField("content-length");
            if (fileLength == null) {
                // 长度未知（如分块传输），与 getContentLength() 一致返回 -1
                fileLength = "-1";
            }
            if (downloadListener != null) {
                downloadListener.onStart(Long.parseLong(fileLength));
            }
            in = connection.getInputStream();
            out = new BufferedOutputStream(new FileOutputStream(saveFile));

            byte[] buff = new byte[BUFFER_SIZE];
            int len = 0;
            while ((len = in.read(buff, 0, BUFFER_SIZE)) != -1) {
                out.write(buff, 0, len);
                currentLength += len;

                // 每隔200毫秒回调一次进度
                long now = System.currentTimeMillis();
                // Progress callbacks are limited to one per 200 ms, so bytes from the last chunks
                // may never be reported through onProgress; onFinish follows the loop.
                if (now - preWriteStreamTime > 200) {
                    if (downloadListener != null) {
                        downloadListener.onProgress(Long.parseLong(fileLength), currentLength);
                    }
                    preWriteStreamTime = now;
                }
            }
            out.flush();

            // onFinish runs inside the try block, so an exception thrown by the listener here also
            // reaches onError.
            if (downloadListener != null) {
                downloadListener.onFinish(saveFile.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
            if (downloadListener != null) {
                downloadListener.onError(e.getLocalizedMessage());
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (downloadListener != null) {
                downloadListener.onError(e.getLocalizedMessage());
            }
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; in and out may still be null if the failure came
            // before they were opened.
            IOUtil.close(in);
            IOUtil.close(out);
        }
    }
}
