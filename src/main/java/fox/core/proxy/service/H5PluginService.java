/*
 * Singleton facade that passes the registration and removal of extension classes, keyed by
 * namespace, to YUModuleManager and returns its boolean result.
 */
package fox.core.proxy.service;

import fox.core.proxy.proxycall.YUModuleManager;

public class H5PluginService {

    /**
     * Volatile, so that the double-checked creation below publishes a fully built instance to
     * other threads.
     */
    static volatile H5PluginService mH5PluginService;
    public static H5PluginService getInstance() {
        if (mH5PluginService == null) {
            synchronized (YUModuleManager.class) {
                // The second null check under the lock stops two threads that raced past the first
                // check from each creating an instance.
                if (mH5PluginService == null) {
                    mH5PluginService = new H5PluginService();
                }
            }
        }
        return mH5PluginService;
    }

    /**
     *
     * 注册个人扩展类
     * @param className 类名
     * @param nameSpace 命名空间
     */
    public boolean registerPersonalClass(Class className, String nameSpace){
        return YUModuleManager.getInstance().registerPersonalClass(className, nameSpace);
    }

    /**
     * 解除个人类注册
     * @param nameSpace 命名空间
     * @return true 移除成功，false 移除失败
     */
    public boolean unRegisterPersonalClass(String nameSpace){
        return YUModuleManager.getInstance().unRegisterPersonalClass(nameSpace);
    }
}
