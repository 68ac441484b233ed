/*
 * ARouter service that hands out the app's LocalStorage as an IStorage.
 */
package com.obnozo.framework.facade;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IStorageFactory extends IProvider {

    IStorage getLocalStorage();
}
