/*
 * Callbacks for one drawing gesture: its start, each added dot, then the finished pattern.
 */
package com.daldara.geslock.listener;

public interface OnGestureLockListener {

    void onStarted();

    void onProgress(String rawPassword);

    void onComplete(String rawPassword);
}
