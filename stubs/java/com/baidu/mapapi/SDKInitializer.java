/*
 * Stand-in for the Baidu map SDK (not served). The map is a renderer and is not rebuilt: MapView
 * shows a plain surface, while BaiduMap keeps its overlays and status and reports status changes
 * the way the SDK does; distances are computed for real.
 */
package com.baidu.mapapi;

import android.content.Context;

import com.baidu.mapapi.common.BaiduMapSDKException;

public class SDKInitializer {

    private static boolean agreePrivacy;
    private static Context appContext;
    private static CoordType coordType = CoordType.BD09LL;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    /**
     * Refused until the user has agreed to the SDK's privacy terms.
     */
    public static void initialize(Context context) throws BaiduMapSDKException {
        if (!agreePrivacy) {
            throw new BaiduMapSDKException("privacy terms not agreed");
        }
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
