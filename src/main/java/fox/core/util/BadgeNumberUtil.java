/*
 * Sets the app icon's badge count on several launchers, each through its own protocol: three
 * methods send a broadcast with the count in extras, and two call a launcher content provider.
 * Each method names the app by its package and, where needed, by the launcher activity class from
 * launcherClass. Counts arrive as strings, and parse turns them into ints for the protocols that
 * want numbers. Nothing reports whether a launcher accepted the count.
 */
package fox.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;

/**
 * Launcher badge counts through each vendor's launcher interface.
 */
public class BadgeNumberUtil {

    /**
     * Gives the class of the activity that starts the app from the home screen, or "" when the
     * package has no launch intent or the intent carries no component.
     */
    private static String launcherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        return component == null ? "" : component.getClassName();
    }

    public void setXiaoMiBadge(Context context, String count) {
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        // The component is in "package/class" form, e.g.
        // "com.example.app/com.example.app.MainActivity".
        intent.putExtra("android.intent.extra.update_application_component_name",
                context.getPackageName() + "/" + launcherClass(context));
        intent.putExtra("android.intent.extra.update_application_message_text", count);
        context.sendBroadcast(intent);
    }

    public void setSonyBadge(Context context, String count) {
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        // The badge is hidden only for the exact string "0"; any other text, including a
        // non-number, shows it.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", !"0".equals(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClass(context));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", count);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void setHuaweiBadge(Context context, String count) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launcherClass(context));
        // parse turns a missing or non-numeric count into 0 here.
        extra.putInt("badgenumber", parse(count));
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception ignored) {
            // launcher without badge support
        }
    }

    public void setVivoBadge(Context context, String count) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClass(context));
        intent.putExtra("notificationNum", parse(count));
        context.sendBroadcast(intent);
    }

    public void setOppoBadge(Context context, String count) {
        Bundle extra = new Bundle();
        extra.putInt("app_badge_count", parse(count));
        try {
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
        } catch (Exception ignored) {
            // launcher without badge support
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-digits, so both
     * give 0, while "12" gives 12.
     */
    private static int parse(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
