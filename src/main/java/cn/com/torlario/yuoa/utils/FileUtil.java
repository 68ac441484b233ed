/*
 * Static helpers for copying, moving and deleting files and directory trees, checking external
 * storage, and reading a file as Base64. copyDir walks subdirectories recursively and copies each
 * file with copyFile; when the source is a single file it hands off to copyFileToDir. Every stream
 * is closed through closeQuietly. The copy methods print exceptions and report failure as false
 * rather than throwing.
 */
package cn.com.torlario.yuoa.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 复制目录，源路径为文件时复制到目标目录下
     *
     * @param srcDir
     * @param destDir
     * @return
     */
    public static boolean copyDir(String srcDir, String destDir) {
        // Despite its name, this is the source path.
        File desFile = new File(srcDir);
        if (!desFile.exists()) {
            return false;
        }
        if (desFile.isDirectory()) {
            File[] files = desFile.listFiles();
            // Child names are appended directly to destDir, so it must end with a separator:
            // copyDir("/a/", "/b/") copies /a/x.txt to /b/x.txt and /a/sub to /b/sub/.
            File mulu = new File(destDir);
            if (!mulu.exists()) {
                mulu.mkdirs();
            }
            // Keeps copying after a failed child and returns false if any child failed.
            boolean ok = true;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    if (!copyDir(files[i].getPath() + "/", destDir + files[i].getName() + "/")) {
                        ok = false;
                    }
                } else {
                    if (!copyFile(files[i].getPath(), destDir + files[i].getName())) {
                        ok = false;
                    }
                }
            }
            return ok;
        } else {
            return copyFileToDir(srcDir, destDir);
        }

    }

    /**
     * Overwrites desPath; its parent directory must already exist or the copy returns false.
     */
    public static boolean copyFile(String srcPath, String desPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            int byteread = 0; //读到字节数

            is = new FileInputStream(srcPath);
            os = new FileOutputStream(desPath);
            byte[] buffer = new byte[1024];
            while ((byteread = is.read(buffer)) > 0) {
                os.write(buffer, 0, byteread);
            }
            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both paths, so streams left open by an exception are still closed.
            closeQuietly(is);
            closeQuietly(os);
        }
        return false;
    }

    /**
     * mkdir creates only the last directory level; the file keeps its own name inside desDir.
     */
    public static boolean copyFileToDir(String srcPath, String desDir) {
        File file = new File(desDir);
        if (!file.exists()) {
            file.mkdir();
        }
        File desFile = new File(srcPath);
        String desPath = desDir + "/" + desFile.getName();
        InputStream is = null;
        OutputStream os = null;
        try {
            int byteread = 0; //读到字节数

            is = new FileInputStream(srcPath);
            os = new FileOutputStream(desPath);
            byte[] buffer = new byte[1024];
            while ((byteread = is.read(buffer)) > 0) {
                os.write(buffer, 0, byteread);
            }
            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * Returns copyDir's result; the source is left in place.
     */
    public static boolean moveFile(String srcPath, String desPath) {
        if (copyDir(srcPath, desPath)) {
            return true;
        }
        return false;
    }

    /**
     * 递归删除文件夹
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Deletes children first, since a directory can only be removed once it is empty, then the
        // entry itself.
        if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        } else {
            file.delete();
        }
        file.delete();
    }

    // 判断是否有SD卡
    public static boolean isSdCardExist() {
        // The labeled break skips "return false", so the result is true only when the state is
        // MEDIA_MOUNTED.
        to:
        {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                break to;
            else
                return false;
        }
        return true;
    }

    /**
     * 将文件转成base64字符串
     *
     * @param path
     * @return
     */
    public static String getFileBase64(String path) {

        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Reads in 100-byte chunks and holds the whole file in memory before encoding; returns
            // null on any failure.
            byte[] buff = new byte[100];
            int rc = 0;
            while ((rc = in.read(buff, 0, 100)) > 0) {
                baos.write(buff, 0, rc);
            }
            byte[] es = baos.toByteArray();
            String imgStr = Base64.encodeToString(es, Base64.NO_WRAP);
            return imgStr;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
        }
        return null;

    }

    /**
     * A null stream is ignored and close errors are printed, not thrown, so cleanup never hides
     * the caller's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
