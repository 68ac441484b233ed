package fox.core.proxy.screenshot;

/**
 * Receiver of a web screenshot's ScreenShotBackEvent: registered on EventBus by
 * ScreenShotManager, it declares its own subscribing method.
 */
public interface IScreenCallBack {
}
