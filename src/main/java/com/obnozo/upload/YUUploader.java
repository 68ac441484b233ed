/*
 * Static facade over the upload request queue that takes JSON strings from callers and returns
 * JSON strings describing upload tasks. A task is created with createUpload and filled with
 * addFile and addData under its upload id. It is then controlled with start, pause, resume, abort
 * or startAll, and tasks can be listed or cleared by state. The create, add and control calls
 * initialise the component on first use with a default configuration that disables the database;
 * clear, enumerate and stateChanged do not, so they rely on earlier initialisation. A single
 * result is wrapped as {"upload":...} and a list as {"uploads":[...]}.
 */
package com.obnozo.upload;

import android.content.Context;
import android.text.TextUtils;

import com.obnozo.upload.core.Core;
import com.obnozo.upload.internal.ComponentHolder;
import com.obnozo.upload.internal.UploadRequestQueue;
import com.obnozo.upload.request.UploadRequest;
import com.obnozo.upload.request.UploadRequestBuilder;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.util.json.JsonHelper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传类
 */
public class YUUploader {
    /**
     * Set once initialisation completes; any later initialize call, even with another config, is
     * ignored.
     */
    private static boolean isInitialize = false;

    /**
     * 初始化配置
     *
     * @param context
     */
    public static void initialize(Context context) {
        YUUploadererConfig config = YUUploadererConfig.newBuilder().build();
        config.setDatabaseEnabled(false);
        initialize(context, config);
    }

    /**
     * 初始化配置
     *
     * @param context
     */
    public static void initialize(Context context, YUUploadererConfig config) {
        if (!isInitialize) {
            ComponentHolder.getInstance().init(context, config);
            // 初始化上传请求队列
            UploadRequestQueue.initialize();
            isInitialize = true;
        }
    }

    /**
     * 检测是否初始化，没有，采用默认配置初始化
     */
    private static void checkAndInitialize() {
        // Falls back to the platform's application context when the caller never initialised the
        // component.
        if (!isInitialize) {
            Context ctx = Platform.getInstance().getContext();
            initialize(ctx.getApplicationContext());
        }
    }

    /**
     * 创建上传任务JSON字符串
     *
     * @param uploadJson
     * @return
     */
    public static String createUpload(String uploadJson) throws JSONException {
        checkAndInitialize();
        // Malformed JSON throws JSONException here, before any request is built or queued.
        JSONObject uploadJsonObject = new JSONObject(uploadJson);

        UploadRequest uploadRequest = new UploadRequestBuilder(uploadJsonObject).build();
        // 任务入队列
        UploadRequestQueue.getInstance().create(uploadRequest);
        return resultUploadJson(uploadRequest);
    }

    /**
     * 添加上传文件JSON串
     *
     * @param uploadId
     * @param fileJson
     * @return
     * @throws JSONException
     * @throws UploadException
     */
    public static boolean addFile(String uploadId, String fileJson) throws JSONException, UploadException {
        checkAndInitialize();
        UploadRequest uploadRequest = UploadRequestQueue.getInstance().getUploadRequest(uploadId);
        if (uploadRequest == null) {
            // 参数错误
            throw new UploadException(-1);
        }
        JSONObject fileJsonObject = new JSONObject(fileJson);
        // 文件的完整路径,不可为空
        String path = JsonHelper.getString(fileJsonObject, "path", "");
        if (TextUtils.isEmpty(path)) {
            throw new JSONException("path error, path null!");
        }
        // A path starting with "_" is converted by FileAccessor to an absolute path before the
        // existence check.
        if (path.startsWith("_")) {
            path = FileAccessor.getInstance().convert2AbsFullPath(path);
        }
        File file = new File(path);
        if (!file.exists()) {
            // 文件未找到
            throw new UploadException(8);
        }
        // 一次上传需要上传的文件，支持多个
        UploadRequest.UploadFileInfo uploadFileInfo = new UploadRequest.UploadFileInfo();
        uploadFileInfo.setPath(path);
        // 上传文件的附加属性
        JSONObject optionsJson = JsonHelper.getJSONObject(fileJsonObject, "options");

        ////////// “key”
        String key = JsonHelper.getString(optionsJson, "key", "");
        if (TextUtils.isEmpty(key)) {
            // key为空，默认采用文件名称
            key = file.getName();
        }
        uploadFileInfo.setKey(key);
        ////////// “文件名称”
        String fileName = JsonHelper.getString(optionsJson, "name", "");
        if (TextUtils.isEmpty(fileName)) {
            // 名称为空，默认采用文件名称
            fileName = file.getName();
        }
        uploadFileInfo.setName(fileName);
        ////////// “MIME类型”
        String mime = JsonHelper.getString(optionsJson, "mime", "");
        // The fallback uses the resolved display name, not the path, so a name option without an
        // extension gives an empty mime.
        if (TextUtils.isEmpty(mime)) {
            // MIME类型为空，默认采用文件名称中的扩展名
            int pointIndex = fileName.lastIndexOf(".");
            mime = "";
            // Only a dot after the first character counts, and the dot is kept: "photo.jpg" gives
            // ".jpg", while ".bashrc" or "README" give "".
            if (pointIndex > 0) {
                mime = fileName.substring(pointIndex);
            }
        }
        uploadFileInfo.setMime(mime);
        uploadRequest.addFile(uploadFileInfo);
        return true;
    }

    /**
     * 添加上传数据JSON串
     *
     * @param uploadId
     * @param paramsJson
     * @return
     * @throws UploadException
     * @throws JSONException
     */
    public static boolean addData(String uploadId, String paramsJson) throws UploadException, JSONException {
        checkAndInitialize();
        UploadRequest uploadRequest = UploadRequestQueue.getInstance().getUploadRequest(uploadId);
        if (uploadRequest == null) {
            // 参数错误
            throw new UploadException(-1);
        }
        JSONObject paramsJsonObject = new JSONObject(paramsJson);
        // A missing key or value becomes an empty string rather than an error; the pair is passed
        // to the request unchanged.
        String key = JsonHelper.getString(paramsJsonObject, "key", "");
        String value = JsonHelper.getString(paramsJsonObject, "value", "");
        uploadRequest.addData(key, value);
        return true;
    }

    /**
     * 启动上传列表中ID对应的上传任务
     *
     * @param uploadId
     */
    public static String start(String uploadId) throws UploadException {
        checkAndInitialize();
        // The declared UploadException can only come from the queue call, because
        // checkAndInitialize and resultUploadJson declare none.
        UploadRequest uploadRequest = UploadRequestQueue.getInstance().start(uploadId);
        return resultUploadJson(uploadRequest);
    }


    /**
     * 启动上传中队列中所有的上传任务
     */
    public static String startAll() throws UploadException {
        checkAndInitialize();
        ArrayList<UploadRequest> uploadRequests = UploadRequestQueue.getInstance().startAll();
        return resultUploadsJson(uploadRequests);
    }

    /**
     * 重新开始任务
     *
     * @param [in] uploadId  input, 上传任务ID
     * @return 上传任务信息
     */
    public static String resume(String uploadId) throws UploadException {
        checkAndInitialize();
        UploadRequest uploadRequest = UploadRequestQueue.getInstance().resume(uploadId);
        return resultUploadJson(uploadRequest);
    }

    /**
     * 暂停任务
     *
     * @param [in] uploadId  input, 上传任务ID
     * @return 上传任务信息
     */
    public static String pause(String uploadId) throws UploadException {
        checkAndInitialize();
        final UploadRequest uploadRequest = UploadRequestQueue.getInstance().pause(uploadId);
        return resultUploadJson(uploadRequest);
    }

    /**
     * 放弃任务
     *
     * @param [in] uploadId  input, 上传任务ID
     * @return 上传任务信息
     */
    public static String abort(String uploadId) throws UploadException {
        checkAndInitialize();
        // abort maps to the queue's cancel.
        final UploadRequest uploadRequest = UploadRequestQueue.getInstance().cancel(uploadId);
        return resultUploadJson(uploadRequest);
    }

    /**
     * 清空
     *
     * @param state 上传任务的状态
     */
    public static String clear(int state) {
        // Returns the requests that the queue's clear hands back, in the {"uploads":[...]} list
        // form.
        final ArrayList<UploadRequest> uploadRequests = UploadRequestQueue.getInstance().clear(state);
        return resultUploadsJson(uploadRequests);
    }

    /**
     * 罗列制定状态下面所有的上传任务
     *
     * @param state
     * @return
     */
    public static String enumerate(int state) {
        final ArrayList<UploadRequest> uploadRequests = UploadRequestQueue.getInstance().enumerate(state);
        return resultUploadsJson(uploadRequests);
    }

    /**
     * 并监听当前上传任务状态改变
     *
     * @param uploadId
     * @param onStateChangeListener
     */
    public static String stateChanged(String uploadId, OnStateChangeListener onStateChangeListener) throws UploadException {
        // Registers the listener with the queue and returns the request the queue hands back as
        // JSON.
        final UploadRequest uploadRequest = UploadRequestQueue.getInstance().stateChanged(uploadId, onStateChangeListener);
        return resultUploadJson(uploadRequest);
    }

    /**
     * Success 回调数据
     *
     * @param uploadRequest 上传传任务
     * @return 回调数据
     */
    public static String resultUploadJson(UploadRequest uploadRequest) {
        String resultData = "";
        // A null request gives an empty string, not a JSON object.
        if (uploadRequest == null) {
            return resultData;
        }

        String responseJSON = uploadRequest.toJson();
        // A request whose toJson is {...} gives {"upload":{...}}.
        resultData = "{\"upload\":" + responseJSON + "}";
        return resultData;
    }

    public static String resultUploadsJson(ArrayList<UploadRequest> uploadRequests) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{\"uploads\":[");
        // A null or empty list still gives valid JSON: {"uploads":[]}.
        if (uploadRequests != null && uploadRequests.size() > 0) {
            for (int i = 0; i < uploadRequests.size(); i++) {
                UploadRequest uploadRequest = uploadRequests.get(i);
                stringBuffer.append(uploadRequest.toJson());
                // Commas go only between elements: three requests give a,b,c with no trailing
                // comma.
                if (i != uploadRequests.size() - 1) {
                    stringBuffer.append(",");
                }
            }
        }
        stringBuffer.append("]}");
        return stringBuffer.toString();
    }

    /**
     * 停止组件
     */
    public static void shutDown() {
        // Delegates to Core; the isInitialize flag is not reset here.
        Core.shutDown();
    }

}
