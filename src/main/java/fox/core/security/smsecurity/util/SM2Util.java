package fox.core.security.smsecurity.util;

import fox.core.security.smsecurity.crypto.SmUtil;
import fox.core.security.smsecurity.crypto.asymmetric.KeyType;
import fox.core.security.smsecurity.crypto.asymmetric.SM2;

/**
 * SM2 (C1C3C2) with hex or Base64 keys; the cipher text is Base64.
 */
public class SM2Util {

    public static String encrypt(String content, String publicKey, String privateKey) throws Exception {
        SM2 sm2 = SmUtil.sm2(privateKey, publicKey);
        return sm2.encryptBase64(content, KeyType.PublicKey);
    }

    /**
     * The plain text, or null when the text cannot be decrypted with these keys.
     */
    public static String decrypt(String content, String publicKey, String privateKey) {
        try {
            SM2 sm2 = SmUtil.sm2(privateKey, publicKey);
            return sm2.decryptStr(content, KeyType.PrivateKey);
        } catch (Exception e) {
            return null;
        }
    }
}
