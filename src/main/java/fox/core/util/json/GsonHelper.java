/*
 * Wraps Gson to turn objects into JSON text and back. A new default Gson is built on every call,
 * so no configuration is shared between calls.
 */
package fox.core.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper {

    public static String toJsonString(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    public static <T> T toJsonObject(String json, Class<T> classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    /**
     * Takes a reflective Type, so generic targets such as a list of some element type can be read,
     * which the Class overload cannot express.
     */
    public static <T> T toJsonObject(String json, Type classOfT) {
        Gson gson = new Gson();
        return gson.fromJson(json, classOfT);
    }

    /**
     * 可设置不转义html字符
     *
     * @param disableHtmlEscaping 为true时不转义html字符
     */
    public static String toJsonString(Object object, boolean disableHtmlEscaping) {
        if (disableHtmlEscaping) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            return gson.toJson(object);
        } else {
            return toJsonString(object);
        }
    }
}
