package fox.core.view.exception;

/**
 * Why the bridge refused a page's call before dispatching it.
 */
public enum BridgeErrorCode {

    YU_ERR_JSFUNC_NAME("js classname is empty"),
    YU_ERR_JSFUNC_ACTION("js action is empty");

    private final String message;

    BridgeErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
