/*
 * Keeps two string-to-string maps of web resource versions, a local one and a cache one, each
 * saved as one JSON object string in preferences. Each map is stored under a prefix plus the app's
 * version name, so entries saved under another app version are not read. The write methods load
 * the whole map, add or replace one key and save the full string back. The read methods parse the
 * map and return "" when the key or entry is missing.
 */
package com.torlario.upgrade.web;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;

public class ResourceVersionManager {
    /**
     * Prefixes get the app version name appended, so versionName "1.2.0" gives the key
     * "cache_versions_web_resource_1.2.0".
     */
    private static final String CACHE_VERSIONS_WEB="cache_versions_web_resource_";
    private static final String VERSIONS_WEB="versions_web_resource_";


    /**
     * Returns without saving when the key or value is empty. If the stored JSON is absent or
     * parses to null, it starts from an empty object.
     */
    static void writeLocalVersion(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        String readLocalVersionJson = readLocalVersions();
        JsonObject readLocalVersion = GsonHelper.toJsonObject(readLocalVersionJson, JsonObject.class);
        if (readLocalVersion == null) {
            readLocalVersion = new JsonObject();
        }
        // Overwrites any earlier value for the same key.
        readLocalVersion.addProperty(key, value);
        Context context=Platform.getInstance().getApplicationBaseContext();
        String version= AppUtils.getVersionName(context);
        PreferencesUtil.getInstance().init(context).saveParam(VERSIONS_WEB+version, readLocalVersion.toString());

    }

    static String readLocalVersion(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String readLocalVersionJson =readLocalVersions();
        JsonObject readLocalVersion = GsonHelper.toJsonObject(readLocalVersionJson, JsonObject.class);
        if (readLocalVersion == null || null == readLocalVersion.get(key)) {
            return "";
        }
        return readLocalVersion.get(key).getAsString();
    }

    /**
     * Falls back to the configured "version_websInitVersion" JSON when nothing is saved for this
     * app version. It copies that value into preferences, so later calls read the saved copy.
     * Returns "" when neither is set.
     */
    public static String readLocalVersions() {
        Context context=Platform.getInstance().getApplicationBaseContext();
        String version= AppUtils.getVersionName(context);
        String versions=(String)PreferencesUtil.getInstance().init(context).getParam(VERSIONS_WEB+version,"");
        if(TextUtils.isEmpty(versions)){

            String versionJson = ConfigPreference.getInstance().getString("version_websInitVersion","");
            if(!TextUtils.isEmpty(versionJson)){
                //用配置中的初始版本写入当前版本的版本记录
                PreferencesUtil.getInstance().init(context).saveParam(VERSIONS_WEB+version, versionJson);
                versions=versionJson;
            }
        }
        return versions;
    }

    /**
     * Only the key is checked, so the value is stored as given. An empty saved string starts a new
     * object.
     */
    static void writeCacheVersion(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String readCacheVersionJson = readCacheVersions();
        JsonObject readCacheVersion = null;
        if (TextUtils.isEmpty(readCacheVersionJson)) {
            readCacheVersion = new JsonObject();
        } else {
            readCacheVersion = GsonHelper.toJsonObject(readCacheVersionJson, JsonObject.class);
        }
        readCacheVersion.addProperty(key, value);
        Context context=Platform.getInstance().getApplicationBaseContext();
        String version= AppUtils.getVersionName(context);
        PreferencesUtil.getInstance().init(context).saveParam(CACHE_VERSIONS_WEB+version, readCacheVersion.toString());
    }

    static String readCacheVersion(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String readCacheVersionJson = readCacheVersions();
        if (TextUtils.isEmpty(readCacheVersionJson)) {
            return "";
        }
        JsonObject readCacheVersion = GsonHelper.toJsonObject(readCacheVersionJson, JsonObject.class);
        if (readCacheVersion == null || null == readCacheVersion.get(key)) {
            return "";
        }
        return readCacheVersion.get(key).getAsString();
    }

    /**
     * Unlike readLocalVersions, has no config fallback and returns "" until something is written.
     */
    static String readCacheVersions() {
        Context context=Platform.getInstance().getApplicationBaseContext();
        String version= AppUtils.getVersionName(context);
        return (String)PreferencesUtil.getInstance().init(context).getParam(CACHE_VERSIONS_WEB+version,"");
    }
}
