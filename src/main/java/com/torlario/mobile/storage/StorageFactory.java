/*
 * Router entry that lazily creates one LocalStorage and returns that same instance on every call.
 */
package com.torlario.mobile.storage;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.facade.IStorage;
import com.obnozo.framework.facade.IStorageFactory;

/**
 * Hands out the app's local storage.
 */
@Route(path = "/obnozo_storage/StorageFactory")
public class StorageFactory implements IStorageFactory {

    private static final StorageFactory INSTANCE = new StorageFactory();
    private volatile IStorage localStorage;

    public static StorageFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public IStorage getLocalStorage() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the lock stops two threads from each creating one.
        if (localStorage == null) {
            synchronized (this) {
                if (localStorage == null) {
                    localStorage = new LocalStorage();
                }
            }
        }
        return localStorage;
    }
}
