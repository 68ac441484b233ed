/*
 * Front for a single ISecurity strategy, chosen when a Builder builds it. Every public method
 * forwards to that strategy and returns a fixed fallback when the builder or strategy is null: an
 * empty string for createWorkKey, security, decurity and sign, and null for getKeyPair.
 * Builder.build picks SMSecurity when the configured type equals "sm2" and RSAAESSecurity when it
 * equals "rsa". Any other value leaves no strategy, so every call returns its fallback.
 */
package com.torlario.mobile.http.security.SecurityStrategy;

import android.text.TextUtils;
import android.util.Pair;

import com.obnozo.config.security.HttpSecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.ISecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.RSAAESSecurity;
import com.torlario.mobile.http.security.SecurityStrategy.iml.SMSecurity;

import fox.core.util.LogHelper;

/**
 * 安全行为，统一对外提供接口，由配置的安全类型确定加密方式
 */
public class SecurityBehavior {

    private final static Class TAG = SecurityBehavior.class;

    /**
     * The strategy is read through this builder on each call rather than copied out of it.
     */
    private Builder mBuilder = null;

    public SecurityBehavior(Builder builder) {
        this.mBuilder = builder;
    }

    public  String createWorkKey() {
        String key = "";
        if (mBuilder != null && mBuilder.isecurity != null) {
            key = mBuilder.isecurity.createWorkKey();
        }
        return key;
    }

    public Pair getKeyPair() {
        Pair keyPair = null;
        if (mBuilder != null && mBuilder.isecurity != null) {
            keyPair = mBuilder.isecurity.getKeyPair();
        }
        return keyPair;

    }

    /**
     * mainKey is the text to transform, not necessarily a key; mode selects the operation inside
     * the strategy, and subKey carries extra arguments such as the work key.
     */
    public String security(String mainKey, String mode, Object... subKey) {
        String targetInfo = "";
        if (mBuilder != null && mBuilder.isecurity != null) {
            targetInfo = mBuilder.isecurity.security(mainKey, mode, subKey);
        }
        return targetInfo;

    }

    public String decurity(String mainKey, String mode, Object... subKey) {
        String originInfo = "";
        if (mBuilder != null && mBuilder.isecurity != null) {
            originInfo = mBuilder.isecurity.decurity(mainKey, mode, subKey);
        }
        return originInfo;


    }

    public String sign(String mainKey, String mode, Object... subKey) {
        String signInfo = "";
        if (mBuilder != null && mBuilder.isecurity != null) {
            // subKey is not forwarded; the strategy receives only the text and the mode.
            signInfo = mBuilder.isecurity.sign(mainKey, mode);
        }
        return signInfo;
    }

    public static class Builder {
        private static final String SECURITY_SM = "sm2";
        private static final String SECURITY_RSA = "rsa";

        /**
         * Stays null unless build matches a known security type.
         */
        ISecurity isecurity = null;


        public SecurityBehavior build() {

            LogHelper.info(TAG, " securityType " + HttpSecurity.getSecurityType());
            // TextUtils.equals treats a null configured type as matching neither constant.
            if (TextUtils.equals(HttpSecurity.getSecurityType(), SECURITY_SM)) {
                isecurity = new SMSecurity();
                LogHelper.info(TAG, " build security behavior with " + isecurity.getClass().getSimpleName());
            } else if (TextUtils.equals(HttpSecurity.getSecurityType(), SECURITY_RSA)) {
                isecurity = new RSAAESSecurity();
                LogHelper.info(TAG, " build security behavior with " + isecurity.getClass().getSimpleName());

            }

            SecurityBehavior securityBehavior = new SecurityBehavior(this);


            return securityBehavior;
        }

    }
}
