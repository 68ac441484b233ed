/*
 * Lists the extensions contributed to one extension point, as an array.
 */
package fox.core.plugin;

public interface IExtensionPoint {

    IExtension[] getExtensions();
}
