/*
 * Outcome of sending tracked events: success or failure, with no detail.
 */
package com.obnozo.trace;

interface OnListenerSendEvent {

    void onSuccess();

    void onFail();
}
