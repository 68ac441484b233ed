/*
 * Returns the same device id on every call. The first call picks an id and saves it in the
 * preferences, and later calls return the saved value.
 */
package fox.core.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable device id: ANDROID_ID, else a UUID kept in the preferences.
 */
public class DeviceIdGenerator {

    private static final String KEY_DEVICE_ID = "device_id";

    public static String readDeviceId(Context context) {
        // init gives PreferencesUtil this context for use when Platform has none yet.
        String saved = (String) PreferencesUtil.getInstance().init(context).getParam(KEY_DEVICE_ID, "");
        if (!TextUtils.isEmpty(saved)) {
            return saved;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An id that is empty or shorter than 4 characters is replaced by a random UUID with its
        // four hyphens removed, which leaves 32 hex characters.
        if (TextUtils.isEmpty(id) || id.length() < 4) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        PreferencesUtil.getInstance().saveParam(KEY_DEVICE_ID, id);
        return id;
    }
}
