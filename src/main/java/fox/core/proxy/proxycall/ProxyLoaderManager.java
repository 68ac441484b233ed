/*
 * Process-wide registry of proxy objects keyed by nickname, filled by ProxyCallLoader.start and
 * emptied by its stop.
 */
package fox.core.proxy.proxycall;

import java.util.HashMap;
import java.util.Map;

/**
 * 代理调用管理器
 */
public class ProxyLoaderManager {

    private static ProxyLoaderManager instance = new ProxyLoaderManager();

    private Map<String, Object> proxyRegister;

    private ProxyLoaderManager() {
        proxyRegister = new HashMap<>();
    }

    public static ProxyLoaderManager getInstance() {
        return instance;
    }

    public Map<String, Object> getAll() {
        // Returns a shallow copy, so adding to or removing from the result leaves the registry
        // unchanged, while the proxy objects themselves stay shared.
        Map<String, Object> clone = new HashMap<>();
        clone.putAll(proxyRegister);
        return clone;
    }

    public Object get(String nickName) {
        return proxyRegister.get(nickName);
    }

    public void put(String nickName, Object proxy) {
        proxyRegister.put(nickName, proxy);
    }

    public void clear() {
        proxyRegister.clear();
    }
}
