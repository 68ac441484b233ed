package fox.core.util;

import android.content.Context;

import java.io.File;

public class OpenFileUtil {

    /**
     * Opens a local file in an app that views its type.
     */
    public static boolean openFile(Context context, String filePath) {
        File file = new File(filePath);
        return fox.core.proxy.utils.OpenFileUtil.openFile(context, file, file.getName());
    }
}
