/*
 * Extracts the zip archives bundled in the assets' version folder into the app's www directory,
 * once per app version name. release skips the work only when the stored version equals the
 * current one and a per-version released flag is set. Otherwise it copies each archive to the
 * cache directory, unpacks it with Zip4j, deletes the copy and advances progress. The flag is set
 * only when that loop finishes without an exception, and clearReleasedFlag resets it so the next
 * release extracts again. State is kept in preferences through PreferencesUtil.
 */
package com.torlario.mobile.engine.version;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.exception.ZipException;

import org.apache.tools.zip.ZipFile;

/**
 * 版本更新发布模块
 */
public class VersionRelease {
    private static VersionRelease instance = new VersionRelease();

    public static VersionRelease getInstance() {
        return instance;
    }

    private VersionRelease() {
    }

    /**
     * Preference key for the version name stored by the last isSameVersion call.
     */
    private static final String RELEASE_CURRENT_VERSION = "release_current_version";
    /**
     * Prefix of the per-version flag key; the current version name is appended, so each version
     * has its own flag.
     */
    private static final String RELEASE_INITIAL_VERSION = "release_initial_version";

    /**
     * Compares the current version name with the stored one, then stores the current one. For a
     * given version it returns true only from the second call on, and a null current name gives
     * false.
     */
    private static boolean isSameVersion() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        String lastVersion = (String) PreferencesUtil.getInstance()
                .init(Platform.getInstance().getApplicationContext()).getParam(RELEASE_CURRENT_VERSION, "");
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .saveParam(RELEASE_CURRENT_VERSION, currentVersion);
        return (currentVersion != null && currentVersion.equals(lastVersion));
    }

    /**
     * Reads the current version's flag, which is false when it was never saved.
     */
    private static boolean isReleasedInitialVersion() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        return (Boolean) PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .getParam(RELEASE_INITIAL_VERSION + currentVersion, false);
    }

    private static void saveReleasedInitialVersion() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .saveParam(RELEASE_INITIAL_VERSION + currentVersion, true);
    }

    /**
     * Writes false rather than removing the key, so the next release runs the extraction again for
     * this version.
     */
    public static void clearReleasedFlag() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .saveParam(RELEASE_INITIAL_VERSION + currentVersion, false);
    }

    /**
     * 解压资源文件
     */

    public Status release(IProgressMonitor monitor) {
        // Both helpers run before the check, and isSameVersion always records the current version.
        // After an upgrade the first release therefore extracts, and later ones skip once the flag
        // is set.
        boolean isReleasedInitialVersion = isReleasedInitialVersion();
        if (isSameVersion() && isReleasedInitialVersion) {
            monitor.done();
            return new Status(0);
        }
        try {
            Context context = Platform.getInstance().getContext();
            Resources rs = context.getResources();
            AssetManager am = rs.getAssets();
            String[] sourceFiles = am.list("version");
            FileAccessor fa = FileAccessor.getInstance();

            if (sourceFiles != null && sourceFiles.length > 0) {
                List<String> multiSourceFileList = new ArrayList<>();
                for (int i = 0; i < sourceFiles.length; i++) {
                    if (sourceFiles[i].endsWith(".zip")) {
                        multiSourceFileList.add(sourceFiles[i]);
                    }
                }
                int len = multiSourceFileList.size();
                // With no zip assets this returns success without setting the flag, so each later
                // release lists the assets again. The finally block still calls done.
                if (len == 0) {
                    return new Status(0);
                }
                // Integer share of 100 per archive with a floor of 1: 3 archives give 33 each, and
                // 150 archives give 1 each.
                int per = 100 / len;
                if (per == 0) {
                    per = 1;
                }
                String destAbsFullPath = FileAccessor.getInstance().convert2AbsFullPath(
                        FileAccessor.getInstance().getRelWwwDir());

                File cacheDir = new File(fa.getCacheDir());
                for (int i = 0; i < multiSourceFileList.size(); i++) {
                    String sourceFile = multiSourceFileList.get(i);
                    if (isDictionary(sourceFile)) {
                        continue;
                    }
                    // The counter is 1-based: the second of three archives shows (2/3).
                    monitor.setTaskName("解压初始版本文件(" + (i + 1) + "/" + len + ")");
                    String sourceAssetPath = "version/" + sourceFile;
                    // unzip4j reads from a File, so each asset archive is first copied into the
                    // cache directory and unpacked from there.
                    File toFile = new File(cacheDir, sourceFile);
                    copy(sourceAssetPath, toFile, am);
                    // The password is applied only if unzip4j finds the archive encrypted.
                    unzip4j(toFile, destAbsFullPath, "<zip-password>");
                    //将zip文件删除
                    fa.deleteFile(toFile);
                    monitor.worked(per);
                }
            }
            // Reached only when every archive unpacked without an exception, so a failure leaves
            // the flag unset and the next release tries again.
            saveReleasedInitialVersion();
            return new Status(0);
        } catch (Exception e) {
            LogHelper.err(VersionRelease.class, e.getMessage());
            return new Status(1);
        } finally {
            monitor.done();
        }
    }

    /**
     * 解压
     */
    public void unzip(File file, String dir) throws Exception {
        ZipFile f = new ZipFile(file);
        f.close();
        java.util.zip.ZipFile zf;
        // The ZipFile constructor that takes a charset is available on Android only from API level
        // 24; older levels use the default decoding of entry names.
        if (Build.VERSION.SDK_INT >= 24) {
            zf = new java.util.zip.ZipFile(file, Charset.forName(EncodeUtil.getEncode(file.getPath(), true)));
        } else {
            zf = new java.util.zip.ZipFile(file);
        }
        Enumeration<? extends ZipEntry> entries = zf.entries();
        byte[] buf = new byte[8192];
        while (entries.hasMoreElements()) {
            ZipEntry ze = entries.nextElement();
            InputStream is = null;
            OutputStream os = null;
            // Directory entries are created and skipped. File entries are written under dir at the
            // entry's relative name, and missing parent directories are created first.
            if (ze.isDirectory()) {
                String dirstr = dir + File.separator + ze.getName();
                new File(dirstr).mkdirs();
                continue;
            }
            try {
                is = zf.getInputStream(ze);
                File newf = new File(dir + File.separator + ze.getName());
                if (!newf.exists()) {
                    File dirf = newf.getParentFile();
                    if (!dirf.exists()) {
                        dirf.mkdirs();
                    }
                }
                newf.createNewFile();
                os = new FileOutputStream(newf);
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                os.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        zf.close();
    }

    /**
     * 使用Zip4j进行zip解压
     */
    public void unzip4j(File file, String dir, String password) throws Exception {
        net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(file);
        // Entry names are decoded with the charset name that EncodeUtil.getEncode gives for this
        // file's path.
        zipFile.setFileNameCharset(String.valueOf((Charset.forName(EncodeUtil.getEncode(file.getPath(), true)))));
        //校验压缩文件是否合法
        if (!zipFile.isValidZipFile()) {
            // release catches this and turns it into code 1.
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File targetDir = new File(dir);
        if (targetDir.isDirectory() && !targetDir.exists()) {
            targetDir.mkdir();
        }
        //判断解压目标文件是否加密
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(password.toCharArray());
        }
        //开始解压
        zipFile.extractAll(dir);

    }

    private boolean isDictionary(String name) {
        return !name.contains(".zip");
    }

    /**
     * Streams an asset into toFile in 512 KB chunks after creating its parent directory. It
     * returns true or throws, and a failed close of either stream is ignored, so it does not stop
     * the other from closing.
     */
    private boolean copy(String sourceAssetPath, File toFile, AssetManager am) throws Exception {
        File parentFile = toFile.getParentFile();
        if (!parentFile.isDirectory()) {
            parentFile.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(am.open(sourceAssetPath));
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            int BUFFER_LEN = 512 * 1024;
            byte[] buffer = new byte[BUFFER_LEN];
            int l;
            while ((l = in.read(buffer)) != -1) {
                out.write(buffer, 0, l);

            }
            out.flush();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

}
