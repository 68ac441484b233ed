package com.torlario.mobile.http.security.SecurityStrategy.iml;

import android.util.Pair;

/**
 * One family of HTTP security. Modes: "sha256sm2" asymmetric (key exchange), "rsasm3" digest
 * (signature), "aessm4" symmetric (bodies, with the work key as first subKey).
 */
public interface ISecurity {

    String createWorkKey(Object... subKey);

    Pair getKeyPair(Object... subKey);

    String security(String mainKey, String mode, Object... subKey);

    String decurity(String mainKey, String mode, Object... subKey);

    String sign(String mainKey, String mode, Object... subKey);
}
