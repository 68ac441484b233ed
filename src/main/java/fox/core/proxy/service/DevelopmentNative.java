/*
 * Routes page calls to H5Plugin instances kept in one static map, shared by every instance of this
 * class for the life of the process. Registering builds the named class through its no-argument
 * constructor and files it under the nick name it reports. Unregistering removes that key. Any
 * other action is parsed as JSON and forwarded.
 */
package fox.core.proxy.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.plugin.H5Plugin;
import fox.core.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's own page plugins. "register_personal_class" creates the H5Plugin of the named class
 * and keeps it under its nick name, "unregister_personal_class" drops a nick name, and any other
 * action {"nickName", "param"} goes to that plugin.
 */
@Route(path = "/obnozo_custom_development/DevelopmentNative")
public class DevelopmentNative implements INative {

    static final String REGISTER = "register_personal_class";
    static final String UNREGISTER = "unregister_personal_class";
    /**
     * Registering a second plugin under a nick name that is already taken replaces the first.
     */
    private static final Map<String, H5Plugin> PLUGINS = new ConcurrentHashMap<>();

    @Override
    public void init(Context context) {
    }

    @Override
    public void call(String action, String params, ICallback callback) throws YUParamsException {
        if (REGISTER.equals(action)) {
            try {
                H5Plugin plugin = (H5Plugin) Class.forName(params).newInstance();
                PLUGINS.put(plugin.getNickName(), plugin);
            } catch (ReflectiveOperationException | ClassCastException e) {
                // An unknown class, one without a usable no-argument constructor, or one that is
                // not an H5Plugin all become parameter error "2".
                throw new YUParamsException("2", "not a page plugin: " + params);
            }
        } else if (UNREGISTER.equals(action)) {
            PLUGINS.remove(params);
        } else {
            String nickName;
            String param;
            try {
                JSONObject call = new JSONObject(params);
                nickName = call.getString("nickName");
                // nickName is required, and its absence is a parameter error; param may be missing
                // and is then passed on as null.
                param = call.optString("param", null);
            } catch (JSONException e) {
                throw new YUParamsException("2", "malformed plugin call");
            }
            H5Plugin plugin = PLUGINS.get(nickName);
            if (plugin == null) {
                LogHelper.err(DevelopmentNative.class, "no plugin registered as " + nickName);
                if (callback != null) {
                    // An unregistered nick name is answered through the callback, not thrown.
                    callback.run("2", "plugin " + nickName + " is not registered", "");
                }
                return;
            }
            // The plugin receives the original action name, not the wrapper JSON.
            plugin.call(action, param, callback);
        }
    }
}
