/*
 * Downloads a list of zipped web resource packages in order, checks each one, unpacks it into a
 * versioned folder under the www directory and records the version as pending. upgrade builds one
 * OrderDownloadTask per package, pushes them into an OrderDownloadTaskPool and starts the pool on
 * a background executor. Start and progress events are forwarded to the caller's listener on the
 * UI thread, while completion and errors also call the subclass hooks onAllFinish and
 * onUpgradeException. Each finished download goes through an MD5 check, a path check, an optional
 * copy of old files, extraction, folder flattening and manifest deletions before its version is
 * written.
 */
package com.torlario.upgrade.web;

import android.text.TextUtils;

import com.obnozo.framework.facade.IPackageDownloadListener;
import com.torlario.upgrade.apk.AllPackageUpgrade;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.helper.OrderDownloadListener;
import com.torlario.upgrade.helper.OrderDownloadTask;
import com.torlario.upgrade.helper.OrderDownloadTaskPool;
import com.torlario.upgrade.util.FileUtil;
import com.torlario.upgrade.util.OffUpdateStateUtil;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.GZIPUtil;
import fox.core.util.IOUtil;
import fox.core.util.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源升级基类
 */
public abstract class ResourceUpgrade {
    /**
     * Values of a package's upgradeFlag: "1" marks a forced package, "2" a soft one.
     */
    static final String FORCE_UPGRADE_FLAG = "1";
    static final String SOFT_UPGRADE_FLAG = "2";
    DownloadProgressDialog progressDialog = null;

    private static final int INCREMENT_UPGRADE = 1;// 增量包
    private static final int ALL_UPGRADE = 2;// 全量包

    protected abstract void onAllFinish();

    protected abstract void onUpgradeException(String msg);

    public void upgrade(List<ResourceEntity.Data> datas, IPackageDownloadListener listener) {
        // An empty or null list reports completion straight to the listener; the subclass
        // onAllFinish hook is not called in that case.
        if (datas == null || datas.size() < 1) {
            listener.onAllFinish();
            return;
        }
        OrderDownloadTaskPool downloadTaskPool = new OrderDownloadTaskPool();
        for (int i = 0, size = datas.size(); i < size; i++) {
            ResourceEntity.Data data = datas.get(i);
            // Counters are one-based for display, e.g. the first of three tasks reports 1 and 3.
            final int current = i + 1;
            final int taskSize = size;
            final String moduleName = data.getModuleNm(), version = String.valueOf(data.getOffId()), md5 = data.getMd5();
            final int offType = data.getOffType();
            StringBuilder savePathBuilder = new StringBuilder(FileAccessor.getInstance().getCacheDir());
            // The zip path is the cache dir plus module name and id, e.g. module "home" with offId
            // 12 gives home_12.zip.
            savePathBuilder.append(File.separator).append(data.moduleNm).append("_").append(data.offId).append(".zip");
            OrderDownloadTask downloadTask = new OrderDownloadTask(data.offUrl, Platform.getInstance().getContext(), savePathBuilder.toString());
            downloadTask.setOrderDownloadListener(new OrderDownloadListener() {
                @Override
                public void onStart(long totalSize) {
                    LogHelper.info(ResourceUpgradeManager.class, "DownloadTask start ");
                    Platform.getInstance().runOnUiThread(() -> {
                        listener.onStart(current, taskSize, totalSize);
                    });

                }

                @Override
                public void onProgress(long currentSize, long totalSize, int percent) {
                    LogHelper.info(AllPackageUpgrade.class, "onProgress download apk  currentSize = " + totalSize);
                    Platform.getInstance().runOnUiThread(() -> {
                        listener.onProgress(currentSize, totalSize, percent);
                    });
                }

                @Override
                public boolean onFinish(String absoluteDestPath) {
                    File destFile = new File(absoluteDestPath);//安装包
                    // Each failing step records a state code with 0 and returns false; each
                    // passing step records 1.
                    if (!destFile.exists()) {
                        OffUpdateStateUtil.setState(3, 0, "");
                        return false;
                    }
                    OffUpdateStateUtil.setState(3, 1, "");
                    // A file whose digest differs from the server's md5 is deleted so it cannot be
                    // extracted.
                    if (!FileUtil.digestMD5Check(destFile, md5)) {
                        FileAccessor.getInstance().deleteFile(destFile);
                        OffUpdateStateUtil.setState(4, 0, "");
                        return false;
                    }

                    StringBuilder destPath = new StringBuilder(FileAccessor.getInstance().getRelWwwDir());
                    destPath.append(File.separator).append(moduleName).append("_").append(version);

                    // The target is www/<module>_<version>, e.g. www/home_12; the live www/home
                    // folder is left untouched until useNewVersionIfNeed swaps them.
                    String appDataDir = FileAccessor.getInstance().convert2AbsFullPath(destPath.toString());
                    File appDataFile = new File(appDataDir);
                    File wwwDirFile = new File(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
                    // Module names come from the server, so a name containing .. could point
                    // outside www; such packages are discarded.
                    if (!isInsideDir(wwwDirFile, appDataFile)) {
                        FileAccessor.getInstance().deleteFile(destFile);
                        OffUpdateStateUtil.setState(4, 0, "");
                        return false;
                    }
                    if (!appDataFile.exists()) {
                        appDataFile.mkdirs();
                    }
                    //增量包 第一步 复制原资源
                    if (INCREMENT_UPGRADE == offType) {
                        // For incremental packages (type 1) the current www/<module> folder is
                        // copied into the new folder first, so the zip only needs to overwrite
                        // changed files.
                        String relWwwModuleDir = new StringBuilder(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()))
                                .append(File.separator).append(moduleName).toString();
                        FileUtil.copyFolder(relWwwModuleDir, appDataFile.getAbsolutePath());
                    }

                    // 解压，先按 GBK 编码，失败再按 UTF-8
                    boolean unzipResult = false;
                    try {
                        // GBK is tried first for entry names; any exception switches to UTF-8, and
                        // only an IOException there ends in failure.
                        GZIPUtil.unzipFile(destFile, appDataFile, "GBK");
                        unzipResult = true;
                    } catch (Exception gbk) {
                        try {
                            GZIPUtil.unzipFile(destFile, appDataFile, "UTF-8");
                            unzipResult = true;
                        } catch (IOException utf8) {
                            utf8.printStackTrace();
                        }
                    }
                    if (!unzipResult) {
                        OffUpdateStateUtil.setState(4, 0, "");
                        return false;
                    } else {
                        OffUpdateStateUtil.setState(4, 1, "");
                    }
                    // The zip is deleted only after a successful extraction; on failure above it
                    // stays in the cache.
                    FileAccessor.getInstance().deleteFile(destFile);
                    // Some zips wrap their files in a top-level folder named after the module; its
                    // contents are lifted one level up and the folder is removed, e.g.
                    // www/home_12/home/index.html becomes www/home_12/index.html.
                    File unzipDestPathFile = new File(appDataFile.getAbsolutePath() + File.separator + moduleName);

                    if (unzipDestPathFile.exists()) {
                        boolean copySdResult = FileUtil.copyFolder(unzipDestPathFile.getAbsolutePath(), appDataFile.getAbsolutePath());
                        if (!copySdResult) {
                            OffUpdateStateUtil.setState(5, 0, "");
                            return false;
                        }else {
                            OffUpdateStateUtil.setState(5, 1, "");
                        }
                        //拷贝完成删除
                        FileUtil.deleteDir(unzipDestPathFile.getAbsolutePath());
                    }

                    //删除清单中列出的文件
                    String versionManifestPath = appDataFile.getAbsolutePath() + File.separator + "version.manifest";
                    // Each line of version.manifest names a path, relative to the new folder, to
                    // delete; entries resolving outside that folder are ignored.
                    ArrayList<String> list = getDeleteFileList(versionManifestPath);
                    if (list != null && list.size() > 0) {
                        for (String fileName : list) {
                            File file = new File(appDataFile.getAbsolutePath(), fileName);
                            if (isInsideDir(appDataFile, file) && file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    // Recording the version as pending is the final step, so a package that failed
                    // any check is never swapped in.
                    ResourceVersionManager.writeCacheVersion(moduleName, version);
                    return true;
                }

                @Override
                public void onError(String msg) {
                    // Only forced packages trigger the subclass error hook; the listener hears
                    // every error.
                    if (FORCE_UPGRADE_FLAG.equals(data.upgradeFlag)) {
                        onUpgradeException(msg);
                    }
                    listener.onError(msg);
                }

                @Override
                public void onAllFinish() {
                    ResourceUpgrade.this.onAllFinish();
                    listener.onAllFinish();
                }
            });
            downloadTaskPool.push(downloadTask);
        }

        // The pool starts on a background executor, so upgrade returns before any download begins.
        YuExecutors.getInstance().execute(() -> downloadTaskPool.start(), "webResourceDownload");
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved first. The trailing
     * separator stops a sibling with a shared prefix from matching: with base /x/www, /x/www/a
     * passes but /x/www2/a fails. Any I/O error counts as outside, and dir itself also fails.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 读取删除列表
     */
    private ArrayList<String> getDeleteFileList(String filePath) {
        // Returns null when the path is empty or the file is absent, otherwise the trimmed
        // non-blank lines read as UTF-8; a read error returns the lines read so far.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        ArrayList<String> listString = new ArrayList<>();
        String line;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(file);
            isr = new InputStreamReader(is, "UTF-8"); // 这里指定你的文件编码
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0)
                    continue;

                listString.add(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.close(is);
            IOUtil.close(isr);
            IOUtil.close(br);
        }

        return listString;
    }
}
