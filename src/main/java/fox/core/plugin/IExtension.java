/*
 * Gives an extension's configuration elements and looks up its attributes by name.
 */
package fox.core.plugin;

public interface IExtension {

    IConfigElement[] getConfigElements();

    String getAttribute(String name);
}
