/*
 * Reports the device's connectivity as a Constants.NetType id, places phone calls, and relays
 * connectivity changes to the pages as NET_CHANGE events. getCurrentType is the single source of
 * the type: the change receiver calls it on each broadcast and sends both the id and its name. The
 * receiver is one shared static object, so register and unregister are synchronized and must be
 * paired. A second register keeps the first receiver.
 */
package fox.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.obnozo.framework.callback.ICallback;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Non-null exactly while a receiver is registered with the application context; both methods
     * below test and set it under the class lock.
     */
    private static BroadcastReceiver netChangeReceiver;

    /**
     * The current network as a Constants.NetType id.
     */
    public static int getCurrentType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network, or a network that is not yet connected all count
        // as none.
        if (info == null || !info.isConnected()) {
            return Constants.NetType.NETWORN_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return Constants.NetType.NETWORN_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return Constants.NetType.NETWORN_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return Constants.NetType.NETWORN_UNKNOW;
        }
    }

    /**
     * Only the listed subtypes are named; every other one falls to the default, so HSPA or an
     * unknown subtype gives NETWORN_3G.
     */
    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return Constants.NetType.NETWORN_2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constants.NetType.NETWORN_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constants.NetType.NETWORN_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Constants.NetType.NETWORN_5G;
            default:
                return Constants.NetType.NETWORN_3G;
        }
    }

    public static void dial(Context context, String phoneNumber) {
        // ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
        // permission. NEW_TASK lets a context that is not an activity start it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Posts NET_CHANGE to the pages on every connectivity change, with the new network type.
     */
    public static synchronized void registerNetChangeRecver() {
        // A second call while a receiver is registered does nothing, so one change never posts two
        // events.
        if (netChangeReceiver != null) {
            return;
        }
        netChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // The type is read when the broadcast arrives and then captured, so the event
                // carries the network at that moment, not at the moment the listener runs.
                final int type = getCurrentType(context);
                YUEventBus.getInstance().postEvent(YUEventType.NET_CHANGE, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject event, ICallback callback) {
                        JSONObject data = new JSONObject();
                        try {
                            // The data sent is {"type": id, "msg": its name}, and a JSONException
                            // from put is ignored.
                            data.put("type", type);
                            data.put("msg", Constants.NetType.getNetTypeName(type));
                        } catch (JSONException ignored) {
                        }
                        // The result is always reported as "1"/"OK", even when the type is none.
                        callback.run("1", "OK", data);
                    }
                });
            }
        };
        // Registered on the application context so it outlives any activity;
        // unregisterNetChangeRecver removes it from that same context.
        Platform.getInstance().getApplicationContext().registerReceiver(netChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unregisterNetChangeRecver() {
        if (netChangeReceiver != null) {
            Platform.getInstance().getApplicationContext().unregisterReceiver(netChangeReceiver);
            // Clearing the field lets a later register create a new receiver.
            netChangeReceiver = null;
        }
    }
}
