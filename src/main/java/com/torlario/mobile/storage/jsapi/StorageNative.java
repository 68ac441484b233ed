/*
 * Handles storage actions from JavaScript, matching the action name case-insensitively. Each
 * action runs against the local storage from StorageFactory and replies through callback.run(code,
 * message, data), where code "0" with an empty message means success. getItem and removeItem take
 * params as the raw key, setItem parses params as a JSON object of entries, and clear empties the
 * store. Empty params are answered with STORAGE_IS_EMPTY_PARAMS and an unknown action with code
 * "2". Other exceptions are logged and answered with STORAGE_OPERATE_FAIL.
 */
package com.torlario.mobile.storage.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;
import com.torlario.mobile.storage.StorageFactory;

import fox.core.cons.GlobalCode;
import fox.core.util.LogHelper;
import fox.core.util.json.JsonHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 本地存储的 JS API，路由：/obnozo_storage/StorageNative
 */
@Route(path = "/obnozo_storage/StorageNative")
public class StorageNative implements INative {
    /**
     * Nothing is set up here because the storage is fetched from StorageFactory on every call.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * @param action   getItem、setItem、removeItem 或 clear
     * @param params   getItem/removeItem 为键名，setItem 为键值对 JSON
     * @param callback 结果回调
     */
    @Override
    public void call(final String action, String params, final ICallback callback) {
        try {
            if ("getItem".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
                    return;
                }
                // The value is passed straight back as data and is null when the key is absent.
                String value = StorageFactory.getInstance().getLocalStorage().get(params);
                callback.run("0", "", value);
            } else if ("setItem".equalsIgnoreCase(action)) {
                try {
                    // Empty params become null, so both an empty string and "{}" (length 0) get
                    // the empty-params reply.
                    JSONObject jsonObject = TextUtils.isEmpty(params) ? null : new JSONObject(params);
                    if (jsonObject == null || jsonObject.length() == 0) {
                        callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
                        return;
                    }
                    // Each entry is written with its own set call; for {"a":"1","b":"2"} that is
                    // two calls. If one call fails, entries written before it stay stored.
                    HashMap<String, String> map = JsonHelper.toMap(jsonObject);
                    for (Object key : map.keySet()) {
                        String k = key.toString();
                        String v = map.get(k);
                        StorageFactory.getInstance().getLocalStorage().set(k, v);
                    }
                    callback.run("0", "", "");
                } catch (Exception e) {
                    // JSON parse errors and storage errors inside setItem are answered here with
                    // STORAGE_NOT_SUPPORT_PARAMS, so the outer handler never sees them.
                    callback.run(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS), "");
                    return;
                }
            } else if ("removeItem".equalsIgnoreCase(action)) {
                if (TextUtils.isEmpty(params)) {
                    callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
                    return;
                }
                // The removed value is discarded, and success is reported even when no row held
                // the key.
                StorageFactory.getInstance().getLocalStorage().remove(params);
                callback.run("0", "", "");
            } else if ("clear".equalsIgnoreCase(action)) {
                StorageFactory.getInstance().getLocalStorage().clear();
                callback.run("0", "", "");
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Only the exception message is logged before the generic failure reply.
            LogHelper.err(StorageNative.class, e.getMessage());
            callback.run(GlobalCode.Storage.STORAGE_OPERATE_FAIL, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage.STORAGE_OPERATE_FAIL), "");
        }
    }
}
