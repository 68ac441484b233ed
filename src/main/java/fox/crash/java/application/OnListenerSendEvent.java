/*
 * Package-private callback telling whether a send succeeded or failed.
 */
package fox.crash.java.application;

interface OnListenerSendEvent {

    void onSuccess();

    void onFail();
}
