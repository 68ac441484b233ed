package fox.core.event;

/**
 * Native events a page can subscribe to; the names are the ones the JS SDK uses.
 */
public enum YUEventType {

    BACK_BUTTON("backbutton"),
    NET_CHANGE("netchange"),
    KEYBOARD_HEIGHT("keyboardHeightChange"),
    FOREG_ROUND("foreground"),
    BACK_GROUND("background"),
    USER_CAPTURE_SCREEN("userCaptureScreen");

    private final String eventName;

    YUEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
