/*
 * Answers network questions for the app: the device's IPv4 address, whether a connected network
 * exists, the Wi-Fi MAC address and whether Wi-Fi is switched on. Each call queries the system
 * again; nothing is cached.
 */
package fox.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import fox.core.Platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /**
     * The first non-loopback IPv4 address of this device, or "" when there is none.
     */
    public static String getLocalIP() throws IOException {
        // Interfaces and addresses are scanned in the order the system lists them, so with several
        // networks the result is the first IPv4 address found. A SocketException from the lookup
        // propagates as an IOException.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Applies the same test that DeviceInfo.getCurrentType uses for none: there must be an
        // active network and it must be connected.
        return info != null && info.isConnected();
    }

    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                // Only the interface named wlan0 counts; any other interface, or one without a
                // hardware address, is skipped.
                if (mac == null || mac.length == 0 || !"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Writes upper-case pairs, each followed by a colon, then the last colon is
                    // cut: {0x0A, 0x1B} gives "0A:1B:" and then "0A:1B".
                    builder.append(String.format("%02X:", b));
                }
                return builder.substring(0, builder.length() - 1);
            }
        } catch (Exception ignored) {
        }
        // Returned when no wlan0 interface has an address or when the lookup throws.
        return "";
    }

    /**
     * {"wifiEnabled": whether the Wi-Fi radio is on}.
     */
    public static JSONObject checkWifi() {
        Context context = Platform.getInstance().getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        JSONObject result = new JSONObject();
        try {
            // A missing WifiManager reports false.
            result.put("wifiEnabled", wifiManager != null && wifiManager.isWifiEnabled());
        } catch (JSONException ignored) {
        }
        return result;
    }
}
