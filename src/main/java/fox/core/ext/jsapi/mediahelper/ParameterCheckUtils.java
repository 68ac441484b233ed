package fox.core.ext.jsapi.mediahelper;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 各种参数、路径检查工具
 */
public class ParameterCheckUtils {

    /**
     * 判断文件名是否合法
     *
     * @param filePathName 文件路径名
     * @return 合法true or 非法 false
     */
    public static boolean checkFilename(String filePathName) {
        // Null or empty input fails without touching the disk.
        if (TextUtils.isEmpty(filePathName))
            return false;
        FileOutputStream outputStream=null;
        File outFile =  new File(filePathName);
        //目录路径：不存在则创建
        if (outFile.isDirectory() || filePathName.endsWith("/"))
        {
            // Paths that already are directories, or that end with "/", are treated as
            // directories. A missing directory is created, and the check fails only if mkdirs
            // fails.
            if (!outFile.exists()) {
                if (outFile.mkdirs()) {
                    return true;
                } else {
                    return false;
                }
            }
            return true;
        }
        try {
            File file=outFile.getParentFile();
            // Parent directories are created and the result ignored. The stream open below then
            // decides the outcome.
            if (file!=null&&!file.exists())
                file.mkdirs();
            // Opening the stream in append mode creates the file, or leaves an existing one
            // intact. Any failure makes the check return false.
            outputStream=new FileOutputStream(outFile, true);
            outputStream.flush();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
