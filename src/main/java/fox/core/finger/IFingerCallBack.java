package fox.core.finger;

/**
 * The outcome of a fingerprint operation, with its FingerCode and message.
 */
public interface IFingerCallBack {

    void onSuccess(String code, String msg);

    void onFaild(String code, String msg);
}
