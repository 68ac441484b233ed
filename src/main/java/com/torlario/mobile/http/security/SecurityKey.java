/*
 * Creates, holds and stores the work key used for body encryption. createWorkKey makes a random
 * 16-character key and keeps it in sEncryptAESKeyTmp, encrypted with the configured base AES key.
 * getWorkKey prefers that pending value over the one in preferences and decrypts it back to at
 * most 16 characters. saveWorkKey writes the pending value into preferences and clears the memory
 * copy, so the stored key is replaced only when a negotiation is saved.
 */
package com.torlario.mobile.http.security;

import android.text.TextUtils;

import com.obnozo.config.security.HttpSecurity;

import fox.core.Platform;
import fox.core.security.aes.AESUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

import java.security.SecureRandom;

/**
 * 安全相关操作类，如密钥的生成、保存、密钥的解密等
 */
public class SecurityKey {

    private static final String PREFERENCE_KEY_AES = "http_content_aes_key";

    private static final String AES_KEY = HttpSecurity.getAESKey();//此处AES基础密钥需在HttpSecurity中配置

    private static final String KEY_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final int KEY_LENGTH = 16;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Shared by all threads with no synchronization of its own; it only ever holds the encrypted
     * form or null.
     */
    static String sEncryptAESKeyTmp;//内存变量记录密钥用来加解密,若本地持久化成功后此处置空，后续从本地获取密钥

    public static String createWorkKey() {//创建工作密钥

        String srcAESKey = generatorRandomKey();
        sEncryptAESKeyTmp = AESUtils.aesEncode(srcAESKey, AES_KEY);

        // generatorRandomKey returns exactly KEY_LENGTH characters, so this cut matters only if
        // that length is raised above 16.
        String workKey = (srcAESKey != null && srcAESKey.length() > 16)
                ? srcAESKey.substring(0, 16) : srcAESKey;

        return workKey;
    }

    static String getWorkKey() {//获取工作密钥

        String workKey = getEncryptWorkKey();
        String originContent = "";//解密后的工作密钥
        // A key being negotiated is the one this request's consult carries.
        if (!TextUtils.isEmpty(sEncryptAESKeyTmp)) {
            originContent = AESUtils.aesDecode(sEncryptAESKeyTmp, AES_KEY);
        } else if (!TextUtils.isEmpty(workKey)) {
            originContent = AESUtils.aesDecode(workKey, AES_KEY);
        }

        // Both sources are cut to the same first 16 characters that createWorkKey returned, so
        // encryption and decryption use equal keys; with neither source set, the empty string is
        // returned.
        if (originContent != null && originContent.length() > 16) {
            originContent = originContent.substring(0, 16);
        }
        LogHelper.info(SecurityKey.class, " getWorkKey " + (TextUtils.isEmpty(originContent) ? "empty" : "present"));
        return originContent;
    }

    static void saveWorkKey() {
        // With nothing pending, the stored key is left as it is.
        if (!TextUtils.isEmpty(sEncryptAESKeyTmp)) {
            saveWorkKey(sEncryptAESKeyTmp);
        }
        sEncryptAESKeyTmp = null;
    }

    static void saveWorkKey(String key) {
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .saveParam(PREFERENCE_KEY_AES, key);
        sEncryptAESKeyTmp = null;
    }

    static void clearWorkKey() {//此方法谨慎使用，清空工作密钥

        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .saveParam(PREFERENCE_KEY_AES, "");
        sEncryptAESKeyTmp = null;
    }

    public static String getEncryptWorkKey() {
        return (String) PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext())
                .getParam(PREFERENCE_KEY_AES, "");
    }


    //通过SecureRandom生成随机字符
    private static String generatorRandomKey() {
        StringBuilder aesKey = new StringBuilder(KEY_LENGTH);
        for (int i = 0; i < KEY_LENGTH; i++) {
            // Each of the 16 characters is drawn uniformly from the 62 letters and digits in
            // KEY_CHARS.
            aesKey.append(KEY_CHARS.charAt(SECURE_RANDOM.nextInt(KEY_CHARS.length())));
        }
        return aesKey.toString();
    }

}
