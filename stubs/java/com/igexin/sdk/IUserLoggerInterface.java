/*
 * Stand-in for the Getui push SDK (a push service, not served).
 */
package com.igexin.sdk;

public interface IUserLoggerInterface {

    void log(String message);
}
