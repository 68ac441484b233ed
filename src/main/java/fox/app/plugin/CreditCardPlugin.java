package fox.app.plugin;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.plugin.H5Plugin;

/**
 * H5 plugin that pages reach through the name NICKNAME.
 */
public class CreditCardPlugin implements H5Plugin {

    public static final String NICKNAME = "CreditCardPlugin";

    /**
     * 调用H5Plugin HybridMessage对象上的call方法时切换到这里执行
     *
     * @param action   要调用方法的名称
     * @param params   传递参数信息
     * @param callback 回调信息
     * @throws YUParamsException
     */
    @Override
    public void call(String action, String params, ICallback callback) throws YUParamsException {
        // Only "start" is matched. Any other action returns without using the callback.
        if ("start".equals(action)) {
        }
    }

    /**
     * 返回插件标识
     *
     * @return 插件标识
     */
    @Override
    public String getNickName() {
        return NICKNAME;
    }


}
