/*
 * Stand-in for notchtools' device brand check (not served).
 */
package notchtools.geek.com.notchtools.helper;

import android.os.Build;

public class DeviceBrandTools {

    private static final DeviceBrandTools INSTANCE = new DeviceBrandTools();

    public static DeviceBrandTools getInstance() {
        return INSTANCE;
    }

    public boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
