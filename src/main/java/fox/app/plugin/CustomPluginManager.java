/*
 * Registers the app's own H5 plugin classes with H5PluginService, each under a nickname string.
 */
package fox.app.plugin;

import android.app.Application;

import cn.com.torlario.yuoa.plugin.FingerprintPlugin;
import cn.com.torlario.yuoa.plugin.GesLockPlugin;
import cn.com.torlario.yuoa.plugin.MyFilePlugin;
import cn.com.torlario.yuoa.plugin.UserPlugin;
import cn.com.torlario.yuoa.plugin.WebPlugin;

import fox.core.proxy.service.H5PluginService;

public class CustomPluginManager {

    /**
     * 自定义插件注册方法
     */
    public static void register(Application application) {

        // 银行卡处理流程插件
        H5PluginService.getInstance().registerPersonalClass(CreditCardPlugin.class, CreditCardPlugin.NICKNAME);
        // The second argument is the nickname for the class. FingerprintPlugin is registered as
        // "touchIDPlugin", not under its class name, while CreditCardPlugin uses its NICKNAME
        // constant, the same value its getNickName returns.
        H5PluginService.getInstance().registerPersonalClass(UserPlugin.class, "UserPlugin");

        H5PluginService.getInstance().registerPersonalClass(GesLockPlugin.class,"GesLockPlugin");
        H5PluginService.getInstance().registerPersonalClass(FingerprintPlugin.class,"touchIDPlugin");
        H5PluginService.getInstance().registerPersonalClass(MyFilePlugin.class,"MyFilePlugin");
        H5PluginService.getInstance().registerPersonalClass(WebPlugin.class,"WebPlugin");
    }

}
