package fox.core.security.smsecurity.util;

import fox.core.security.smsecurity.crypto.SmUtil;

import java.nio.charset.StandardCharsets;

/**
 * SM4/ECB/PKCS5Padding with the key's UTF-8 bytes (16 characters); the cipher text is Base64.
 */
public class SM3SM4Util {

    public static String sm4Encrypt(String key, String content) throws Exception {
        return SmUtil.sm4(key.getBytes(StandardCharsets.UTF_8)).encryptBase64(content);
    }

    public static String sm4Decrypt(String key, String content) throws Exception {
        return SmUtil.sm4(key.getBytes(StandardCharsets.UTF_8)).decryptStr(content);
    }
}
