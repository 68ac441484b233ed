package fox.core.proxy.screenshot;

import fox.core.file.FileAccessor;

/**
 * What a page asked to capture: the web view, the file (a relative path such as _doc/a.png),
 * a long capture ("1") or a visible one ("0") and, for the latter, margins in dp.
 */
public class ScreenShotOpt {
    public String path;
    public String isLong = "0";
    public int left;
    public int top;
    public int right;
    public int bottom;
    public String webViewId;

    public String getAsbPath() {
        return FileAccessor.getInstance().convert2AbsFullPath(path);
    }
}
