/*
 * Null-tolerant readers over org.json trees. The typed getters share one pattern: a null root or
 * an absent key gives the caller's default, and a present value of the wrong type throws
 * JSONException, so a missing value and a malformed value are told apart. The getJSONObject
 * overloads instead swallow every failure and return null. parser turns text into a root object
 * for these readers to walk, and toMap flattens one level into strings.
 */
package fox.core.util.json;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 映射工具
 *
 */
public class JsonHelper {
    /**
     * Null, whitespace-only text and the literal "undefined" count as empty; trimming comes first,
     * so " undefined " counts too, while "null" returns false.
     */
    public static boolean isNullObject(String str) {
        boolean result = false;
        if (str == null) {
            return true;
        }
        str = str.trim();
        if (str.length() == 0) {
            return true;
        }
        if ("undefined".equals(str)) {
            return true;
        }
        return result;
    }

    /**
     * A null object gives true, and org.json's isNull is true both for a missing key and for an
     * explicit JSON null; if that call throws, the initial true is kept.
     */
    public static boolean isNull(JSONObject object, String key) {
        boolean isNull = true;
        if (null == object) return true;
        try {
            isNull = object.isNull(key);
        } catch (Exception e) {
        }
        return isNull;
    }

    public static JSONObject parser(String str) throws JSONException {
        // nextValue reads only the first value in the text; if that value is an array, string or
        // number, the cast throws ClassCastException rather than JSONException, so "[1]" fails
        // here.
        return (JSONObject) new JSONTokener(str).nextValue();
    }

    public static JSONObject getJSONObject(JSONObject root, String key) {
        try {
            // opt gives null for a missing key, so a missing key, a non-object value and a null
            // root (whose exception is caught) all end as null.
            Object obj = root.opt(key);
            if (obj instanceof JSONObject) {
                return JSONObject.class.cast(obj);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONArray root, int key) {
        try {
            // get throws for an index outside the array; the catch turns that, like a non-object
            // element, into null.
            Object obj = root.get(key);
            if (obj instanceof JSONObject) {
                return JSONObject.class.cast(obj);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * 获取value为JSONArray的值，如果没有key则返回null
     * @throws JSONException 如果key对应的类型不是JSONArray，则抛出异常
     */
    public static JSONArray getJSONArray(JSONObject root, String key) throws JSONException {
        JSONArray array = null;
        // A key that is present but holds JSON null is not an array, so it throws instead of
        // returning null.
        if (root != null && root.has(key)) {
            Object obj = root.get(key);
            if (obj instanceof JSONArray) {
                array = JSONArray.class.cast(obj);
            } else {
                throw new JSONException("value type is not JSONArray");
            }
        }
        return array;
    }

    /**
     * 获取key为的的字符串，如果没有找到key，则返回默认值
     * @param defaultValue 如果没有key，则返回该默认值
     * @throws JSONException 如果key对应的类型不是String，则抛出异常
     */
    public static String getString(JSONObject root, String key, String defaultValue) throws JSONException {
        if (root == null || !root.has(key)) {
            return defaultValue;
        }
        Object obj = root.get(key);
        // Only a real String passes; a number or boolean under the key is not converted, so
        // {"a":1} throws for key "a".
        if (obj instanceof String) {
            return String.class.cast(obj);
        } else {
            throw new JSONException("value type is not String");
        }
    }

    /**
     * 获取key为的的整型数，如果没有找到key，则返回默认值
     * @param defaultValue 如果没有key，则返回该默认值
     * @throws JSONException 如果key对应的类型不是int，则抛出异常
     */
    public static int getInt(JSONObject root, String key, int defaultValue) throws JSONException {
        if (root == null || !root.has(key)) {
            return defaultValue;
        }
        Object obj = root.get(key);
        // Only values held as Integer pass; a value stored as Long or Double, even 1.0, is
        // rejected.
        if (obj instanceof Integer) {
            return Integer.class.cast(obj);
        } else {
            throw new JSONException("value type is not int");
        }
    }

    /**
     * 获取key为的的长整型数，如果没有找到key，则返回默认值
     * @param defaultValue 如果没有key，则返回该默认值
     * @throws JSONException 如果key对应的类型不是long，则抛出异常
     */
    public static long getLong(JSONObject root, String key, long defaultValue) throws JSONException {
        if (root == null || !root.has(key)) {
            return defaultValue;
        }
        Object obj = root.get(key);
        if (obj instanceof Long) {
            return Long.class.cast(obj);
        } else if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else {
            throw new JSONException("value type is not long");
        }
    }

    /**
     * 获取key为的的浮点数，如果没有找到key，则返回默认值
     * @param defaultValue 如果没有key，则返回该默认值
     * @throws JSONException 如果key对应的类型不是double，则抛出异常
     */
    public static double getDouble(JSONObject root, String key, double defaultValue) throws JSONException {
        if (root == null || !root.has(key)) {
            return defaultValue;
        }
        Object obj = root.get(key);
        if (obj instanceof Double) {
            return Double.class.cast(obj);
        } else if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else {
            throw new JSONException("value type is not double");
        }
    }

    /**
     * 获取key为的布尔值，如果没有找到key，则返回默认值
     * @param defaultValue 如果没有key，则返回该默认值
     * @throws JSONException 如果key对应的类型不是boolean，则抛出异常
     */
    public static boolean getBoolean(JSONObject root, String key, boolean defaultValue) throws JSONException {
        if (root == null || !root.has(key)) {
            return defaultValue;
        }
        Object obj = root.get(key);
        // Text such as "true" is not a Boolean and throws.
        if (obj instanceof Boolean) {
            return Boolean.class.cast(obj);
        } else {
            throw new JSONException("value type is not boolean");
        }
    }

    public static HashMap<String, String> toMap(JSONObject obj) {
        if (obj != null) {
            Iterator<String> it = obj.keys();
            // Sized to the key count so the map does not rehash while it fills.
            HashMap<String, String> map = new HashMap<>(obj.length());
            while (it.hasNext()) {
                String key = it.next();
                // optString turns every value into text, so nested objects and arrays end up as
                // their JSON strings.
                map.put(key, obj.optString(key));
            }
            return map;
        } else {
            return null;
        }
    }

    public static boolean hasKeyInJSON(String key, JSONObject jsonObject) {
        boolean result = false;
        // jsonObject must be non-null, since unlike the getters above there is no null check here.
        if (jsonObject.has(key)) {
            result = true;
        }
        return result;
    }

}
