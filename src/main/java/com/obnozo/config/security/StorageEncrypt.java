package com.obnozo.config.security;

/**
 * Whether LocalStorage keeps its values AES-encrypted.
 */
public class StorageEncrypt {

    private static final boolean ENCRYPT = true;

    public static boolean isEncrypt() {
        return ENCRYPT;
    }
}
