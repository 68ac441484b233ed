/*
 * Stores typed settings in one private preferences file through a single shared instance.
 * saveParam picks the editor method from the value's runtime type, and getParam picks the getter
 * from the default's type, so the two must agree for a key. Each access looks the file up again
 * through preferences(), which chooses the context at that moment.
 */
package fox.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import fox.core.Platform;

/**
 * One SharedPreferences file for the whole app. The value's type follows the default given to
 * getParam (String, Boolean, Integer, Long or Float). The application context of Platform is
 * used, or the one given to init before Platform is set up.
 */
public class PreferencesUtil {

    private static final String FILE_NAME = "fox_preferences";
    private static final PreferencesUtil INSTANCE = new PreferencesUtil();
    private Context context;

    private PreferencesUtil() {
    }

    public static PreferencesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context, so no activity is held; a null argument leaves the earlier
     * context. It returns this for chaining, as in init(ctx).getParam(...).
     */
    public PreferencesUtil init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        return this;
    }

    private SharedPreferences preferences() {
        Context app = Platform.getInstance().getApplicationContext();
        // Platform's context wins whenever it exists. One of the two must be non-null, or
        // getSharedPreferences throws a NullPointerException.
        Context ctx = app != null ? app : context;
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        // A null value removes the key, so a later getParam returns its default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, such as Double, is stored as its toString text and must be read back
            // with a String default.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getParam right after it sees the new value.
        editor.apply();
    }

    public Object getParam(String key, Object defaultValue) {
        SharedPreferences sp = preferences();
        // A key stored under another type makes the getter throw ClassCastException. After saving
        // 5, getParam(key, 0) gives 5 but getParam(key, "") throws.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default reads a String with a null default, so an absent key gives null.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
