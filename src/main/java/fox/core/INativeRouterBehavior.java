package fox.core;

/**
 * The native tab host that a page switches with the UI module's selectTab.
 */
public interface INativeRouterBehavior {

    void changeTo(int tabIndex);
}
