/*
 * Stand-in for the Baidu face liveness SDK (a device service, not served). Its licence check stays
 * in force: init refuses, as the licence cannot be verified here. The liveness run itself takes its
 * picture from the device camera, the way the punch screen takes one.
 */
package com.baidu.idl.facelive.api.entity;

import com.baidu.liantian.ac.RequestInfo;

public class LivenessResult {

    private final int safetyCode;
    private final RequestInfo requestInfo;

    public LivenessResult(int safetyCode, RequestInfo requestInfo) {
        this.safetyCode = safetyCode;
        this.requestInfo = requestInfo;
    }

    public int getSafetyCode() {
        return safetyCode;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }
}
