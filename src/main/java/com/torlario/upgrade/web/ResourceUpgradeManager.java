/*
 * Asks the gateway which web resource packages have newer versions, and later moves downloaded
 * packages into their live folders. queryUpgradeInfo posts the locally stored versions and device
 * details on a background executor, parses the reply and passes it to handleUpgrade. handleUpgrade
 * filters usable packages and tells the listener whether a forced or optional upgrade is due, and
 * every failure along the way ends in listener.onFinish. useNewVersionIfNeed reads the pending
 * versions written after download, renames each www/<module>_<version> folder to www/<module> and
 * updates the stored versions.
 */
package com.torlario.upgrade.web;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.upgrade.util.FileUtil;
import com.torlario.upgrade.util.OffUpdateStateUtil;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.json.GsonHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 资源升级管理者
 */
public class ResourceUpgradeManager {
    private static final String TAG = "ResourceUpgradeManager";
    /**
     * Appended to the configured gateway address to form the request URL.
     */
    private static final String UPGRADE_URL_SUFFIX = "api/puboffline/upgrade";

    public static void queryUpgradeInfo(IPackageUpgradeListener listener) {
        // A state code is recorded before the request starts; later steps record their own codes.
        OffUpdateStateUtil.setState(1, 1, "");
        LogHelper.info(ResourceUpgradeManager.class, "YuExecutors start");
        YuExecutors.getInstance().execute(() -> {
            String address_gateway = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "YOUR_APP_ID");
            String localVersions = ResourceVersionManager.readLocalVersions();
            String mobileModel = Build.MODEL;

            JsonObject bodyParams = new JsonObject();
            bodyParams.addProperty("offPkg", localVersions);
            bodyParams.addProperty("mobileModel", mobileModel);
            bodyParams.addProperty("mobileOS", "Android");
            String net = null;
            try {
                // If the local IP cannot be read, the ipAddr field is simply omitted and the
                // request still goes out.
                net = NetworkUtil.getLocalIP();
                bodyParams.addProperty("ipAddr", net);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bodyParams.addProperty("appType", ConfigPreference.getInstance().getString("app_channel_type", "0"));

            String upgradePath = address_gateway + UPGRADE_URL_SUFFIX;
            HashMap<String, String> header = new HashMap<>();
            header.put("appId", appId);
            // Appending "" turns a null device id into the text "null" rather than a null header
            // value.
            header.put("deviceId", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()) + "");
            header.put("appVer", AppUtils.getVersionName(Platform.getInstance().getApplicationContext()));

            HttpInputData<JsonObject> httpInputData = new HttpInputData<>();
            httpInputData.setUrl(upgradePath);
            httpInputData.setHeader(header);
            httpInputData.setParameter(bodyParams);
            httpInputData.setIsEncrypt("0");
            httpInputData.setMethod("POST");
            httpInputData.setTimeout(5);

            try {
                LogHelper.info(ResourceUpgradeManager.class, "native start");
                ModuleRouterManager.httpForHttpInputData(httpInputData, new IHttpClientCallback() {
                    @Override
                    public void onProgress() {

                    }

                    @Override
                    public void onSuccess(HttpResultData resultData) {
                        try {
                            String data = resultData.getData().toString();
                            JSONObject jsonObject = new JSONObject(data);
                            // Reply code "0" marks success in the recorded state; the raw reply
                            // text is stored with either outcome, and parsing continues even for a
                            // non-zero code.
                            if ("0".equals(jsonObject.optString("code"))) {
                                OffUpdateStateUtil.setState(2, 1, resultData.getData().toString());
                            } else {
                                OffUpdateStateUtil.setState(2, 0, resultData.getData().toString());
                            }
                            LogHelper.info(ResourceUpgradeManager.class, "native success");
                            // Any exception in parsing or handling, including a malformed reply,
                            // ends with onFinish("200"), the same result as no upgrade.
                            ResourceEntity entity = GsonHelper.toJsonObject(resultData.getData().toString(), ResourceEntity.class);
                            handleUpgrade(entity, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onFinish("200");
                        }

                    }

                    @Override
                    public void onError(HttpResultData resultData) {
                        LogHelper.info(ResourceUpgradeManager.class, "native error");
                        // Transport errors store the message for the state report and pass the
                        // HTTP status code on.
                        OffUpdateStateUtil.serErrMsg = resultData.message;
                        listener.onFinish(resultData.statusCode);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while sending the request are treated like an empty reply.
                e.printStackTrace();
                listener.onFinish("200");
            }
        }, TAG);
    }

    private static void handleUpgrade(ResourceEntity entity, IPackageUpgradeListener listener) {
        if (entity == null) {
            listener.onFinish("200");
            return;
        }
        ArrayList<ResourceEntity.Data> data = entity.getData();
        // 没有可更新模块
        if (data == null || data.size() < 1) {
            listener.onFinish("200");
            return;
        } else { // 拼装发现新版本信息
            ArrayList<ResourceEntity.Data> list = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                ResourceEntity.Data item = data.get(i);
                // A package is dropped if it has offId 0, no URL, no md5, no appId, or flag "0";
                // e.g. an entry with flag "0" and a valid URL is skipped.
                if (item.offId == 0 || TextUtils.isEmpty(item.offUrl) || TextUtils.isEmpty(item.md5)
                        || TextUtils.equals(item.upgradeFlag, "0") || TextUtils.isEmpty(item.appId)) {
                    continue;
                }
                list.add(item);
            }
            if (list.size() < 1) {
                listener.onFinish("200");
                return;
            }
            boolean isForceUpgrade = false;
            // One forced package makes the whole batch forced: flags "2","1","2" lead to
            // onOfflineForceUpload with all three entries.
            for (int i = 0; i < list.size(); i++) {
                ResourceEntity.Data offlinePkgInfo = list.get(i);
                if (ResourceUpgrade.FORCE_UPGRADE_FLAG.equals(offlinePkgInfo.upgradeFlag)) {
                    isForceUpgrade = true;
                    break;
                }
            }
            if (isForceUpgrade) {
                // Only the filtered list is serialized for the listener.
                listener.onOfflineForceUpload(GsonHelper.toJsonString(list));
            } else {
                listener.onOfflineSelectUpload(GsonHelper.toJsonString(list));
            }
            return;
        }
    }

    /**
     * 检查新版本
     */
    public static void checkOffLineNewVersion(IPackageUpgradeListener listener) {
        LogHelper.info(ResourceUpgradeManager.class, " checkNewVersion ");
        queryUpgradeInfo(listener);
    }

    /**
     * 使用获取的新版本资源
     * 将www/模块名_版本目录转移到www/模块名
     */
    public static void useNewVersionIfNeed() {
        // Runs on a new plain thread, so callers such as ResourceForceUpgrade.onAllFinish continue
        // without waiting for the folders to move.
        new Thread(() -> {
            LogHelper.info(ResourceUpgradeManager.class, " useNewVersionIfNeed");
            String cacheJson = ResourceVersionManager.readCacheVersions();
            if (TextUtils.isEmpty(cacheJson)) {
                return;
            }
            // The cache holds a JSON object mapping module name to pending version, e.g.
            // {"home":"12"}; modules cleared to an empty version are skipped.
            JsonObject objectJson = GsonHelper.toJsonObject(cacheJson, JsonObject.class);
            if (objectJson == null) {
                return;
            }
            StringBuilder wwwPath = new StringBuilder(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
            wwwPath.append(File.separator);
            Set<Map.Entry<String, JsonElement>> entrySet = objectJson.entrySet();
            for (Map.Entry<String, JsonElement> i : entrySet) {
                String key = i.getKey();
                String version = i.getValue().getAsString();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(version)) {
                    continue;
                }
                File newResourceDir = new File(wwwPath.toString() + key + "_" + version);
                File wwwResourceDir = new File(wwwPath.toString() + key);
                if (newResourceDir.exists()) {
                    boolean result = false;
                    // Up to five tries: each deletes the live folder if present, then renames
                    // www/home_12 to www/home; the loop stops on the first successful rename.
                    for (int j = 0; !result && j < 5; j++) {
                        if (wwwResourceDir.exists()) {
                            FileUtil.deleteDir(wwwResourceDir.getAbsolutePath());
                        }
                        result = newResourceDir.renameTo(wwwResourceDir);
                    }
                }
                // The local version is recorded and the pending entry cleared to "" whether or not
                // the folder existed or the rename succeeded.
                ResourceVersionManager.writeLocalVersion(key, version);
                ResourceVersionManager.writeCacheVersion(key, "");
            }
        }).start();
    }
}
