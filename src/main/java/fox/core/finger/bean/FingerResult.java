/*
 * A plain holder with one public int field, hasFingerPrint, and no behavior.
 */
package fox.core.finger.bean;

public class FingerResult {
    public int hasFingerPrint;
}
