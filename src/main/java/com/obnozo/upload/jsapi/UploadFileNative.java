package com.obnozo.upload.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;
import com.obnozo.upload.OnStateChangeListener;
import com.obnozo.upload.UploadException;
import com.obnozo.upload.YUUploader;

import fox.core.cons.GlobalCode.UploadFileErrorCode;
import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's Uploader module. Actions (any case): createUpload {url, options}, addFile
 * {uploadId, path, options{key, name, mime}}, addData {uploadId, key, value}, start, resume,
 * pause, abort and stateChanged {uploadId}, startAll, clear and enumerate {state}. Answers carry
 * {"upload": {...}} or {"uploads": [...]}; stateChanged answers "1" on each change, then "0" with
 * the server's answer, or the upload error.
 */
@Route(path = "/obnozo_upload/UploadFileNative")
public class UploadFileNative implements INative {

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String action, String params, ICallback callback) {
        try {
            JSONObject json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
            if ("createUpload".equalsIgnoreCase(action)) {
                String url = json.optString("url");
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    callback.run(UploadFileErrorCode.UPLOAD_FILE_PARAM_ERROR, UploadFileErrorCode.getMsgByCode(UploadFileErrorCode.UPLOAD_FILE_PARAM_ERROR), "");
                    return;
                }
                callback.run("0", "createUpload success", YUUploader.createUpload(params));
            } else if ("addFile".equalsIgnoreCase(action)) {
                callback.run("0", "addFile success", YUUploader.addFile(json.getString("uploadId"), params));
            } else if ("addData".equalsIgnoreCase(action)) {
                callback.run("0", "addData success", YUUploader.addData(json.getString("uploadId"), params));
            } else if ("start".equalsIgnoreCase(action)) {
                callback.run("0", "start success", YUUploader.start(json.getString("uploadId")));
            } else if ("startAll".equalsIgnoreCase(action)) {
                callback.run("0", "startAll success", YUUploader.startAll());
            } else if ("resume".equalsIgnoreCase(action)) {
                callback.run("0", "resume success", YUUploader.resume(json.getString("uploadId")));
            } else if ("pause".equalsIgnoreCase(action)) {
                callback.run("0", "pause success", YUUploader.pause(json.getString("uploadId")));
            } else if ("abort".equalsIgnoreCase(action)) {
                callback.run("0", "abort success", YUUploader.abort(json.getString("uploadId")));
            } else if ("clear".equalsIgnoreCase(action)) {
                callback.run("0", "clear success", YUUploader.clear(json.getInt("state")));
            } else if ("enumerate".equalsIgnoreCase(action)) {
                callback.run("0", "enumerate success", YUUploader.enumerate(json.getInt("state")));
            } else if ("stateChanged".equalsIgnoreCase(action)) {
                YUUploader.stateChanged(json.getString("uploadId"), new OnStateChangeListener() {
                    @Override
                    public void onStateChange(String state) {
                        callback.run("1", "stateChanged", state);
                    }

                    @Override
                    public void onSuccess(String content) {
                        callback.run("0", "onSuccess", content);
                    }

                    @Override
                    public void onError(String errorMsg, String content) {
                        callback.run(UploadFileErrorCode.UPLOAD_FILE_EXCEPTION, errorMsg, content);
                    }
                });
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (UploadException refused) {
            String code = UploadFileErrorCode.refused(refused.getExceptionCode());
            callback.run(code, UploadFileErrorCode.getMsgByCode(code), "");
        } catch (JSONException e) {
            callback.run(UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY, UploadFileErrorCode.getMsgByCode(UploadFileErrorCode.UPLOAD_FILE_MAST_PARAM_EMPTY), "");
        } catch (RuntimeException e) {
            LogHelper.err(UploadFileNative.class, e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }
}
