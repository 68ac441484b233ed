/*
 * Stand-in for the Getui push wrapper (a push service, not served). A clicked notification
 * reaches the app as the broadcast ACTION_NOTIFICATION_CLICKED with the message JSON in
 * EXTRA_MESSAGE, which the service would send; every listener then hears onCustomClick.
 */
package com.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers one receiver per application context for the click broadcast and passes its message to
 * every added listener as onCustomClick(false, json); onReceive is never called and listeners are
 * never removed.
 */
public class GetuiPushUtil {

    public static final String ACTION_NOTIFICATION_CLICKED = "com.getui.action.NOTIFICATION_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    private static final List<OnPushEventListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;
    private static Context registeredWith;

    public interface OnPushEventListener {
        void onReceive(String json);

        void onCustomClick(boolean isCustom, String json);
    }

    public static synchronized void initSdk(Context context) {
        Context app = context.getApplicationContext();
        if (receiver != null && registeredWith == app) {
            return;
        }
        registeredWith = app;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String json = intent.getStringExtra(EXTRA_MESSAGE);
                for (OnPushEventListener listener : LISTENERS) {
                    listener.onCustomClick(false, json);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_CLICKED);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    public static void addEventListener(OnPushEventListener listener) {
        LISTENERS.add(listener);
    }
}
