/*
 * Static file helpers that format byte counts for display, check a file's MD5 digest, copy a
 * directory tree and delete a file or directory tree. The checking, copying and deleting helpers
 * print caught exceptions and return false on failure.
 */
package com.torlario.upgrade.util;

import fox.core.security.sign.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class FileUtil {

    public static String getPrintSize(long size) {
        // Below the GB unit, each unit is chosen so the value is at least 1 and below 1024 of that
        // unit. The pattern keeps one decimal, so 1536 gives "1.5KB", 512 gives "512.0B" and -1
        // gives "-1.0B".
        DecimalFormat df = new DecimalFormat("#.0");

        // Zero is returned directly because the pattern would format it as ".0".
        if (size == 0)
            return "0B";
        if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576)
            return df.format((double) size / 1024) + "KB";
        else if (size < 1073741824)
            return df.format((double) size / 1048576) + "MB";
        else
            return df.format((double) size / 1073741824) + "GB";

    }

    public static boolean digestMD5Check(File file, String curDigest) {
        boolean result = false;
        String digest = null;
        try {
            digest = MD5Util.digestMD5(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // A digest that could not be computed, or a null expected value, yields false; the
        // comparison is an exact, case-sensitive String match.
        if (digest != null && digest.equals(curDigest)) {
            result = true;
        }
        return  result;
    }

    public static boolean copyFolder(String oldPath, String newPath) {

        (new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
        File oldDir = new File(oldPath);
        String[] file = oldDir.list();
        File temp = null;
        // A missing, empty or unlistable source leaves only the created destination directory and
        // still returns true.
        if (file != null && file.length > 0) {
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one; the recursive
                // call below always inserts a separator.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = null;
                    FileOutputStream output = null;
                    try {
                        input = new FileInputStream(temp);
                        // An existing file of the same name in the destination is overwritten,
                        // since FileOutputStream truncates it.
                        output = new FileOutputStream(newPath + File.separator
                                + (temp.getName()).toString());
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure on any one file stops the whole copy with false after the
                        // finally block closes both streams; files already copied stay in place.
                        return false;
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
                if (temp.isDirectory()) {// 如果是子文件夹
                    if (!copyFolder(oldPath + File.separator + file[i], newPath + File.separator + file[i]))
                        return false;
                }
            }
        }
        return true;
    }

    public static boolean deleteDir(String filePath) {
        try {
            File root = new File(filePath);
            if(!root.exists())
                return false;
            if (root.isFile()) {
                return root.delete();
            }
            // listFiles returns null for an unreadable directory; the resulting exception is
            // caught and reported as false.
            for (File childFile : root.listFiles()) {
                if(childFile.isFile()) {
                    // Stops at the first entry that cannot be deleted and leaves the rest of the
                    // tree in place.
                    if(!childFile.delete())
                        return false;
                } else {
                    if(!deleteDir(childFile.getAbsolutePath()))
                        return false;
                }
            }
            return root.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
