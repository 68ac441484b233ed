package fox.core.proxy.screenshot;

/**
 * Asks the web view named in the options to take its screenshot.
 */
public class ScreenShotReceiveEvent {
    public ScreenShotOpt screenShotOpt;
}
