package com.torlario.upgrade.apk.bean;

/**
 * The app-package check's answer: the package's address and "1" (forced) or "2" (optional).
 */
public class PackageUpgradeBean {
    public String fileUrl;
    public String upgradeFlag;
}
