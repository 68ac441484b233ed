/*
 * Closes a stream or other Closeable quietly: null is skipped and IOException is ignored, but
 * runtime exceptions still propagate.
 */
package fox.core.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
