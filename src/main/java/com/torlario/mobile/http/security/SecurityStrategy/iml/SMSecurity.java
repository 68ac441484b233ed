/*
 * Implements the strategy with the SM2, SM3 and SM4 routines under the same mode names as
 * RSAAESSecurity. "sha256sm2" runs SM2 with the configured key pair, "rsasm3" takes the SM3
 * digest, and "aessm4" runs SM4 with the work key given as the first extra argument. Work key
 * creation is passed to SecurityKey, so both strategies share one key store. security returns null
 * on any failure. decurity lets SM2 errors propagate, catches only SM4 errors and returns the
 * input for unknown modes. sign falls back to the input if SM3 is unavailable.
 */
package com.torlario.mobile.http.security.SecurityStrategy.iml;

import android.text.TextUtils;
import android.util.Pair;

import com.obnozo.config.security.HttpSecurity;
import com.torlario.mobile.http.security.SecurityKey;

import fox.core.security.smsecurity.crypto.SmUtil;
import fox.core.security.smsecurity.util.SM2Util;
import fox.core.security.smsecurity.util.SM3SM4Util;
import fox.core.util.LogHelper;

import java.security.NoSuchAlgorithmException;

/**
 * Holds no state besides TAG, so one instance can serve every request.
 */
public class SMSecurity implements ISecurity {
    private final Class TAG = SMSecurity.class;

    //创建密钥
    @Override
    public String createWorkKey(Object... subKey) {

        return SecurityKey.createWorkKey();
    }


    //获取密钥对（已经配置）
    @Override
    public Pair getKeyPair(Object... subKey) {
        // Same order as the RSA strategy: private key first, public key second.
        return new Pair<>(HttpSecurity.getSM2PriKey(), HttpSecurity.getSM2PubKey());

    }

    //加密
    @Override
    public String security(String mainKey, String mode, Object... subKey) {

        try {
            if (TextUtils.equals("sha256sm2", mode)) {//sm2

                // SM2Util.encrypt receives the public key before the private key, the reverse of
                // the pair's order.
                String encryptContent = SM2Util.encrypt(mainKey, (String) getKeyPair().second, (String) getKeyPair().first);
                LogHelper.info(TAG, " security with mode " + mode + " encrypt result " + encryptContent);
                return encryptContent;
            } else if (TextUtils.equals("rsasm3", mode)) {//sm3

                // Gives the same digest as sign, which applies SM3 whatever the mode.
                String sm3Encrypt= SmUtil.sm3(mainKey);
                LogHelper.info(TAG, " security with mode " + mode + " encrypt result " + sm3Encrypt);
                return sm3Encrypt;
            } else if (TextUtils.equals("aessm4", mode)) {//sm4
                // Without a work key argument, control falls through and the input is returned
                // unchanged.
                if (subKey != null && subKey.length != 0) {

                    // SM3SM4Util takes the key before the data, the reverse of AESUtils.aesEncode
                    // in the RSA strategy.
                    String workKey = (String) subKey[0];
                    //取工作密钥(共用一个工作密钥key)进行加密
                    String aesEncode =SM3SM4Util.sm4Encrypt(workKey,mainKey);
                    LogHelper.info(TAG, " security with mode " + mode + " encrypt result " + aesEncode);

                    return aesEncode;
                }
            }

        } catch (Exception e) {
            // Any exception, including a ClassCastException from a non-String subKey, is logged
            // and turned into null.
            e.printStackTrace();
            LogHelper.info(TAG, " security mode = " + mode + " with exception " + e.getMessage());
            return null;
        }
        return mainKey;
    }

    //解密
    @Override
    public String decurity(String mainKey, String mode, Object... subKey) {


        // Not inside a try, so an exception from SM2 decryption reaches the caller;
        // SecurityBehavior does not catch it either.
        if (TextUtils.equals("sha256sm2", mode)) {
            String sm2DecryptResult = SM2Util.decrypt(mainKey, (String) getKeyPair().second, (String) getKeyPair().first);
            LogHelper.info(TAG, " decurity with mode " + mode + " decurity result length " + (sm2DecryptResult == null ? 0 : sm2DecryptResult.length()));
            return sm2DecryptResult;
        } else if (TextUtils.equals("rsasm3", mode)) {//sm3
            LogHelper.info(TAG, " security with mode " + mode+ " 暂时未实现返回原参数 ");

            return mainKey;
        } else if (TextUtils.equals("aessm4", mode)) {//sm4
            if (subKey != null && subKey.length != 0) {
                String workKey = (String) subKey[0];
                String sm4DecryptResult = null;

                try {
                    // A failed SM4 decryption is logged and returned as null instead of being
                    // thrown.
                    sm4DecryptResult = SM3SM4Util.sm4Decrypt(workKey, mainKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogHelper.info(TAG, " decurity with mode " + mode + " sm4DecryptResult result length " + (sm4DecryptResult == null ? 0 : sm4DecryptResult.length()));

                return sm4DecryptResult;
            }
            return mainKey;
        }


        // Unknown modes return the input unchanged.
        return mainKey;
    }

    //标记
    @Override
    public String sign(String mainKey, String mode, Object... subKey) {

        try {
            // If SmUtil.sm3 throws NoSuchAlgorithmException, the unhashed input is returned as the
            // signature.
            String result = SmUtil.sm3(mainKey);
            LogHelper.info(TAG, " sign with mode " + mode +" sign result "+result);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return mainKey;
    }
}
