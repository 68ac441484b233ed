/*
 * Checks that the registry and the configuration preference load the packaged test resources: boot
 * modules from the plugin XML and settings from the client properties.
 */
package fox.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import fox.core.preference.ConfigPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtensionRegistryTest {

    @Test
    public void readsTheBootModulesFromThePluginXmlOfTheMetadataFolder() {
        Context context = RuntimeEnvironment.getApplication();
        ExtensionRegistry registry = new ExtensionRegistry(context);

        // The first extension of the fox.boot point holds the boot entries in file order. The
        // second entry names the first as a dependency through its depend child.
        IConfigElement[] boots = registry.getExtensionPoint("fox.boot").getExtensions()[0].getConfigElements();

        assertEquals(3, boots.length);
        assertEquals("EnvReady", boots[0].getAttribute("name"));
        assertEquals("com.torlario.mobile.engine.version.VersionManager", boots[1].getAttribute("class"));
        assertEquals("EnvReady", boots[1].getChildren("depend")[0].getAttribute("name"));
        // An unknown point gives null, not an empty point.
        assertNull(registry.getExtensionPoint("fox.unknown"));
    }

    @Test
    public void configurationComesFromClientProperties() {
        ConfigPreference config = ConfigPreference.getInstance();

        assertEquals("_www/oa-app/index.html", config.getString("web_startUrl", ""));
        assertEquals("http://127.0.0.1:18080/yump-mgw/", config.getString("address_gateway", ""));
        // A missing key falls back to the default the caller passes.
        assertEquals("fallback", config.getString("no_such_key", "fallback"));
    }
}
