/*
 * Builds the common header map for the HTTP module from the application context, the stored app id
 * and the app version. Each call returns a new map, so a caller can add to it without affecting
 * other requests.
 */
package com.torlario.mobile.http.header;

import android.content.Context;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;

import java.util.HashMap;

/**
 * The headers every request of the HTTP module carries; "timestamp" is fresh on each call and is
 * part of the body signature.
 */
public class YUHttpHeaderFactory {

    private static final YUHttpHeaderFactory INSTANCE = new YUHttpHeaderFactory();

    public static YUHttpHeaderFactory getInstance() {
        return INSTANCE;
    }

    public HashMap<String, String> getHttpNativeHeader() {
        Context context = Platform.getInstance().getApplicationContext();
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json;charset=UTF-8");
        // Milliseconds since the epoch at call time, so build the headers just before signing and
        // sending.
        header.put("timestamp", String.valueOf(System.currentTimeMillis()));
        header.put("deviceId", DeviceIdGenerator.readDeviceId(context));
        header.put("appId", ConfigPreference.getInstance().getString("appId_ebank", Constants.DEFAULT_APPID));
        header.put("appVer", AppUtils.getVersionName(context));
        header.put("osType", "android");
        return header;
    }
}
