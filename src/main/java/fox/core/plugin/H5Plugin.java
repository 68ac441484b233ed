package fox.core.plugin;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

/**
 * A page module of the app itself, registered under its nick name through H5PluginService.
 */
public interface H5Plugin {

    void call(String action, String params, ICallback callback) throws YUParamsException;

    String getNickName();
}
