/*
 * Reads SIM and phone identifiers from the TelephonyManager. Each public getter passes a method
 * reference to read, which returns "" when the service is missing, the value is null, or the call
 * throws SecurityException or UnsupportedOperationException. The four identifier getters use the
 * platform's application context; getOperator takes the caller's context.
 */
package fox.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import fox.core.Platform;

/**
 * SIM and phone facts; "" where the device or a missing permission does not give them.
 */
public class TelephonyUtil {

    private interface Reader {
        String read(TelephonyManager manager);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String read(Context context, Reader reader) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String value = manager == null ? null : reader.read(manager);
            return value == null ? "" : value;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }

    private static Context context() {
        return Platform.getInstance().getApplicationContext();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        return read(context(), TelephonyManager::getImei);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI() {
        return read(context(), TelephonyManager::getSubscriberId);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getNumber() {
        return read(context(), TelephonyManager::getLine1Number);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccId() {
        return read(context(), TelephonyManager::getSimSerialNumber);
    }

    public static String getOperator(Context context) {
        return read(context, TelephonyManager::getNetworkOperatorName);
    }
}
