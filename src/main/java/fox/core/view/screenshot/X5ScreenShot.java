package fox.core.view.screenshot;

import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.view.YuWebView;

/**
 * The web view's screenshot: ScreenShot's capture, started through captureShot.
 */
public class X5ScreenShot extends ScreenShot {

    public X5ScreenShot(ScreenShotOpt screenShotOpt, YuWebView webView, IScreenShot iScreenShot) {
        super(screenShotOpt, webView, iScreenShot);
    }

    public void captureShot() {
        captureScreen();
    }
}
