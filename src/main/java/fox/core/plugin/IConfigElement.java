package fox.core.plugin;

/**
 * One element of a plugin XML extension: its tag, attributes, text and named children.
 */
public interface IConfigElement {

    String getName();

    String getText();

    IConfigElement[] getChildren(String name);

    String getAttribute(String name);
}
