/*
 * Keeps string key/value pairs only in an in-memory HashMap held by this object. A
 * ReentrantReadWriteLock guards the map. get, getSize, containsKey and containsValue share the
 * read lock, so they can run together. set, remove and clear take the exclusive write lock. Each
 * method releases its lock in finally, so an exception thrown inside cannot leave the lock held.
 */
package com.torlario.mobile.storage;

import com.obnozo.framework.facade.IStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 会话存储，非持久保存，App生命周期结束销毁，用于本次会话内保存跳转参数等。
 */
public class SessionStorage implements IStorage {
    /**
     * HashMap accepts null keys and values, so get returns null both for a missing key and for a
     * key mapped to null; containsKey tells them apart.
     */
    private Map<String, String> storage;
    private ReentrantReadWriteLock storageLock;

    public SessionStorage() {
        storage = new HashMap<String, String>();
        storageLock = new ReentrantReadWriteLock();
    }

    @Override
    public void set(String key, String value) {
        // The write lock keeps readers out while put changes or resizes the map.
        storageLock.writeLock().lock();
        try {
            storage.put(key, value);
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    @Override
    public String get(String key) {
        storageLock.readLock().lock();
        try {
            return storage.get(key);
        } finally {
            storageLock.readLock().unlock();
        }
    }

    @Override
    public String remove(String key) {
        storageLock.writeLock().lock();
        try {
            return storage.remove(key);
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        storageLock.writeLock().lock();
        try {
            storage.clear();
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    @Override
    public int getSize() {
        storageLock.readLock().lock();
        try {
            return storage.size();
        } finally {
            storageLock.readLock().unlock();
        }
    }

    @Override
    public boolean containsKey(String key) {
        storageLock.readLock().lock();
        try {
            return storage.containsKey(key);
        } finally {
            storageLock.readLock().unlock();
        }
    }

    @Override
    public boolean containsValue(String value) {
        storageLock.readLock().lock();
        try {
            return storage.containsValue(value);
        } finally {
            storageLock.readLock().unlock();
        }
    }
}
