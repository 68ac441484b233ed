package fox.core.finger.bean;

/**
 * What the fingerprint dialog ended with: -1 cancelled by the user, 0 not recognised, 1
 * recognised, 2 closed after the enrolled fingerprints changed, 3 password chosen, 4 locked out.
 */
public class FingerMessageEvent {

    public static final int CANCEL = -1;
    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int KEY_CHANGED = 2;
    public static final int USE_PASSWORD = 3;
    public static final int LOCKED = 4;

    public int code;

    public FingerMessageEvent(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "FingerMessageEvent{code=" + code + "}";
    }
}
