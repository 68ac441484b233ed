/*
 * Boot step that fills the shared ProxyLoaderManager from configuration. start walks every
 * extension of the proxy extension point, creates an instance of the class named by each config
 * element's class attribute, and stores it under the element's name attribute. stop sets the flag
 * back and empties that registry.
 */
package fox.core.proxy.proxycall;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.Platform;
import fox.core.plugin.IConfigElement;
import fox.core.plugin.IExtension;
import fox.core.util.LogHelper;

public class ProxyCallLoader implements IBoot {

    private static String PROXY_POINT = "fox.proxy.center";

    private boolean started = false;

    @Override
    public Status start(Context context, IProgressMonitor monitor) {
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        ProxyLoaderManager manager = ProxyLoaderManager.getInstance();
        IExtension[] extensions =
                Platform.getInstance().getExtensionRegistry().getExtensionPoint(PROXY_POINT).getExtensions();
        for (IExtension extension : extensions) {
            IConfigElement[] elements = extension.getConfigElements();
            for (IConfigElement element : elements) {
                final String nickName = element.getAttribute("name");
                String className = element.getAttribute("class");
                try {
                    // The class is loaded through the current thread's context class loader and
                    // needs an accessible no-arg constructor. A later element with the same name
                    // replaces the earlier proxy.
                    Object proxy = contextClassLoader.loadClass(className).newInstance();
                    manager.put(nickName, proxy);
                } catch (Exception e) {
                    // A failing element is only logged, so the remaining elements still load and
                    // start still returns status 0.
                    LogHelper.error(ProxyCallLoader.class, e.getMessage(), e);
                }
            }
        }
        started = true;
        return new Status(0);
    }

    @Override
    public Status stop(Context context, IProgressMonitor monitor) {
        started = false;
        ProxyLoaderManager.getInstance().clear();
        return new Status(0);
    }

    @Override
    public boolean isStarted() {
        return started;
    }
}
