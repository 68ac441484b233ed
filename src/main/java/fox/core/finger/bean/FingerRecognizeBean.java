package fox.core.finger.bean;

/**
 * The page's answer to a verification: status 0 recognised, 1 not.
 */
public class FingerRecognizeBean {
    public int status;
    public String msg;

    public FingerRecognizeBean(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
