/*
 * Builds a crash record with the fixed event id "crash-logs" and fills its nested Properties in
 * the constructor from the caller's time and log text, the device build, stored preferences and
 * app info. No code here reads the fields back.
 */
package fox.crash.java.application;

import android.content.Context;
import android.os.Build;

import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;

public class CrashEntity {

    private String eventId = "crash-logs";
    private Properties properties = new Properties();

    public CrashEntity(Context mContext, String time, String crashLog) {
        properties.crashLog = crashLog;
        properties.ostype = "Android";
        properties.deviceId = DeviceIdGenerator.readDeviceId(mContext);
        // When the "appId_ebank" preference is not set, the app id falls back to "10000004".
        properties.appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
        properties.version = String.valueOf(AppUtils.getVersionName(mContext));
        properties.osversion = Build.VERSION.RELEASE;
        properties.time = time;
        properties.devicemodel = Build.MODEL;
        properties.crashLog = crashLog;
        properties.crashSubject = "androidcrash";
    }

    /**
     * An inner, non-static holder whose fields are written only by the enclosing constructor.
     */
    private class Properties {
        private String crashLog;
        private String ostype;
        private String deviceId;
        private String appId;
        private String version;
        private String osversion;
        private String time;
        private String devicemodel;
        private String crashSubject;

    }

}
