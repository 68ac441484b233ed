/*
 * String-to-string key-value store with size and containment queries.
 */
package com.obnozo.framework.facade;

public interface IStorage {

    void set(String key, String value);

    String get(String key);

    String remove(String key);

    void clear();

    int getSize();

    boolean containsKey(String key);

    boolean containsValue(String value);
}
