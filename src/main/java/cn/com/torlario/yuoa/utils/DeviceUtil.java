package cn.com.torlario.yuoa.utils;

import android.content.Context;

import fox.core.util.DeviceIdGenerator;

public class DeviceUtil {

    /**
     * The device's stable id, the same one the container uses.
     */
    public static String getDeviceID(Context context) {
        return DeviceIdGenerator.readDeviceId(context);
    }
}
