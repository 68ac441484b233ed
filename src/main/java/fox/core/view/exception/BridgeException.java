/*
 * An exception type that passes a code and a message to YUException.
 */
package fox.core.view.exception;

import com.obnozo.framework.exception.YUException;

public class BridgeException extends YUException {
    public BridgeException(String code, String msg) {
        super(code, msg);
    }
}
