/*
 * Implements the strategy with RSA, SHA-256 and AES under the shared mode names, so callers need
 * not know which strategy is active. "sha256sm2" encrypts with the configured RSA public key and
 * decrypts with the private key. "rsasm3" hashes on encrypt and hands back its input on decrypt.
 * "aessm4" runs AES with the work key passed as the first extra argument. Key creation goes to
 * SecurityKey, and sign ignores the mode and always returns the SHA-256 hash.
 */
package com.torlario.mobile.http.security.SecurityStrategy.iml;

import android.text.TextUtils;
import android.util.Pair;

import com.obnozo.config.security.HttpSecurity;
import com.torlario.mobile.http.security.SecurityKey;

import fox.core.security.aes.AESUtils;
import fox.core.security.rsa.RSAUtils;
import fox.core.security.sign.SHAHexUtils;
import fox.core.util.LogHelper;

/**
 * 安全实现方案，RSA-AES
 */
public class RSAAESSecurity implements ISecurity {
    private final Class TAG = RSAAESSecurity.class;

    //创建密钥
    @Override
    public String createWorkKey(Object... subKey) {
        return SecurityKey.createWorkKey();
    }


    //获取密钥对（已经配置）
    @Override
    public Pair getKeyPair(Object... subKey) {
        // first is the private key and second the public key; security and decurity rely on that
        // order.
        return new Pair<>(HttpSecurity.getPrivateRSAKey(), HttpSecurity.getPublicRSAKey());
    }

    //加密
    @Override
    public String security(String mainKey, String mode, Object... subKey) {

        try {
            if (TextUtils.equals("sha256sm2", mode)) {

                String publicKey = (String) getKeyPair().second;
                LogHelper.info(TAG, "security public key " + publicKey);
                return RSAUtils.encrypt(mainKey, publicKey);
            } else if (TextUtils.equals("rsasm3", mode)) {//sm3

                return SHAHexUtils.getSHA256(mainKey);//采用sha256方式

            } else if (TextUtils.equals("aessm4", mode)) {//sm4
                // Without a work key argument, control falls through and the input is returned
                // unchanged.
                if (subKey != null && subKey.length != 0) {
                    String workKey = (String) subKey[0];
                    LogHelper.info(TAG, " security mode = " + mode);
                    String encryptContent = AESUtils.aesEncode(mainKey, workKey);
                    LogHelper.info(TAG, " security result " + encryptContent);
                    return encryptContent;
                }
            }
        } catch (Exception e) {

            // Any failure while encrypting or hashing yields null, whereas an unknown mode returns
            // the input.
            e.printStackTrace();
            return null;
        }
        return mainKey;
    }

    //解密
    @Override
    public String decurity(String mainKey, String mode, Object... subKey) {
        try {
            if (TextUtils.equals("sha256sm2", mode)) {
                String privateKey = (String) getKeyPair().first;
                return RSAUtils.decrypt(mainKey, privateKey);
            } else if (TextUtils.equals("rsasm3", mode)) {//sm3
                // A hash cannot be reversed, so this mode hands back its input.
                return mainKey;
            } else if (TextUtils.equals("aessm4", mode)) {//sm4
                if (subKey != null && subKey.length != 0) {
                    String workKey = (String) subKey[0];
                    LogHelper.info(TAG, " decurity origincontent " + mainKey + " mode = " + mode);
                    String encryptContent = AESUtils.aesDecode(mainKey, workKey);
                    LogHelper.info(TAG, " decurity result length " + (encryptContent == null ? 0 : encryptContent.length()));
                    return encryptContent;
                }
                return mainKey;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unknown modes and caught failures both end here with null, the opposite of security,
        // which returns the input for an unknown mode.
        return null;
    }

    //标记
    @Override
    public String sign(String mainKey, String mode, Object... subKey) {

        return SHAHexUtils.getSHA256(mainKey);
    }


}
