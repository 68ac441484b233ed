/*
 * Downloads a file for the H5 plugin "MyFilePlugin" through the "downloadFile" action. It reads
 * url, fileName and an optional encodeParam object from the JSON params. The file is placed in
 * FileAccessor's download directory, and isInsideDir rejects any name that resolves outside it.
 * The encodeParam values are URL-decoded as UTF-8 and passed with the request to
 * ItServiceUtil.downloadFile. On success the page receives locPath, the absolute path of the saved
 * file.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.text.TextUtils;

import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.plugin.H5Plugin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFilePlugin implements H5Plugin {
    public static final String  NICKNAME = "MyFilePlugin";
    public static final String  TAG = NICKNAME;

    @Override
    public void call(String action, String params, final ICallback callback) throws YUParamsException {
        final Context context = Platform.getInstance().getContext().getApplicationContext();
        if ("downloadFile".equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String url = jsonObject.optString("url");
                String fileName = jsonObject.optString("fileName");
                // A missing or empty url is answered with "2" before any path is built.
                if (TextUtils.isEmpty(url)) {
                    callback.run("2","下载出错","");
                    return;
                }
                String fileDirPath = context.getFilesDir().getAbsolutePath();
                // Without fileName the last URL segment is used, so a url ending in
                // "a/b/report.pdf" saves as "report.pdf"; a url ending in "/" gives "", which
                // makes dest the directory itself.
                String filename = TextUtils.isEmpty(fileName) ? url.substring(url.lastIndexOf("/") + 1) : fileName;
                final File dest = new File(FileAccessor.getInstance().getsDownloadFullPath(), filename);
                File downloadDir = new File(FileAccessor.getInstance().getsDownloadFullPath(), "");
                // Names such as "../x" resolve to a path outside the directory and fail here; the
                // empty-name case also fails, because the directory's canonical path lacks the
                // trailing separator the check needs.
                if (!isInsideDir(downloadDir, dest)) {
                    callback.run("2","下载出错","");
                    return;
                }
                // 前台编码过的请求参数，在此解码
                JSONObject jsonObj = jsonObject.optJSONObject("encodeParam");
                Map<String, String> encodeParams = new HashMap<String, String>();
                if (jsonObj != null) {
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = null;
                        try {
                            // A decoding exception leaves value null, and that null is still put
                            // into the map under its key; getString throwing a JSONException ends
                            // in the outer catch.
                            value = URLDecoder.decode(jsonObj.getString(key), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        encodeParams.put(key, value);
                    }
                }
                ItServiceUtil.INSTANCE.downloadFile(url, dest.getAbsolutePath(), encodeParams, new ItServiceUtil.OnRequestCallBack() {
                    @Override
                    public void onSucceed(String results) {
                       JSONObject rspData = new JSONObject();
                        try {
                            rspData.put("locPath",dest.getAbsolutePath()+"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the other answers, the result here is a JSONObject, not a string.
                        callback.run("0", "下载成功", rspData);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        // Both errorCode and errorMsg are discarded; the page only sees a fixed
                        // failure message.
                        callback.run("2", "下载失败", "");

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                callback.run("2","下载出错","");

            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator so
     * a sibling such as "downloads2" does not match "downloads"; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }
}
