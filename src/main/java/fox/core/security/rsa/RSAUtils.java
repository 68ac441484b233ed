package fox.core.security.rsa;

import fox.core.security.smsecurity.crypto.SecureUtil;

/**
 * RSA/ECB/PKCS1Padding with Base64 keys (X.509 public, PKCS#8 private); the cipher text is
 * Base64.
 */
public class RSAUtils {

    public static String encrypt(String content, String publicKey) throws Exception {
        return SecureUtil.rsaEncryptBase64(content, publicKey);
    }

    public static String decrypt(String content, String privateKey) throws Exception {
        return SecureUtil.rsaDecryptBase64(content, privateKey);
    }
}
