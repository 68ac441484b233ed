/*
 * Stand-in for the Baidu location SDK (not served): fixes come from the platform LocationManager
 * (the last known GPS or network position, as the device reports it, without converting the
 * coordinate system) and are delivered to the listeners every scanSpan on the main thread.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
