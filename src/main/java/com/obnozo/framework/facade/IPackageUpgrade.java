/*
 * ARouter service that checks for and downloads new app builds and offline page packages, either
 * reporting to a listener or not.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IPackageUpgrade extends IProvider {

    void startUpgradeCheck(IPackageUpgradeListener listener);

    void startUpgradeCheck();

    void startDownloadApk(String upgradeUrl, IPackageDownloadListener listener);

    void startDownloadOfflinePackage(String data, IPackageDownloadListener listener);

    void startOfflineUpgradeCheck();
}
