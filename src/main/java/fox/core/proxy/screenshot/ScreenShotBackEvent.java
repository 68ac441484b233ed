package fox.core.proxy.screenshot;

import android.graphics.Bitmap;

/**
 * The outcome of a web screenshot: a result code and message, the saved file and the picture.
 */
public class ScreenShotBackEvent {
    public String code;
    public String msg;
    public String path;
    public Bitmap bitmap;

    @Override
    public String toString() {
        return "ScreenShotBackEvent{code='" + code + "', msg='" + msg + "', path='" + path + "'}";
    }
}
