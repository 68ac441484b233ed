package fox.app.checkroot;

/**
 * The container's root check under the app module's name.
 */
public class PrisonBreakChecker extends fox.core.proxy.utils.PrisonBreakChecker {
}
