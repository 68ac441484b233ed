/*
 * Stand-in for the Baidu face liveness SDK (a device service, not served). Its licence check stays
 * in force: init refuses, as the licence cannot be verified here. The liveness run itself takes its
 * picture from the device camera, the way the punch screen takes one.
 */
package com.baidu.idl.facelive.api.entity;

public class InitOption {
    public String licenseKey;
    public String licenseFileName;
}
