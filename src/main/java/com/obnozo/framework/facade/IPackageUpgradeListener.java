/*
 * Result of an upgrade check: a forced or optional app update with its URL, or an offline package
 * with its data.
 */
package com.obnozo.framework.facade;

public interface IPackageUpgradeListener {

    void onForceUpload(IPackageUpgrade upgrade, String upgradeUrl);

    void onSelectUpload(IPackageUpgrade upgrade, String upgradeUrl);

    void onOfflineForceUpload(String data);

    void onOfflineSelectUpload(String data);

    /**
     * "200" when there is nothing more to do.
     */
    void onFinish(String code);
}
