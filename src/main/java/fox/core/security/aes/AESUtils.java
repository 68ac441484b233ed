/*
 * Each call builds a fresh Cipher, so the two methods share no state between calls or threads.
 */
package fox.core.security.aes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the key's UTF-8 bytes (16 characters for AES-128); the cipher text is
 * Base64. Null or empty input comes back as it is, a failure gives null.
 */
public class AESUtils {

    /**
     * Padding rounds the cipher text up to whole 16-byte blocks. Five bytes of content give 16,
     * and exactly 16 bytes give 32.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String aesEncode(String content, String key) {
        if (content == null || content.isEmpty()) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 bytes must be 16, 24 or 32 long. Any other length, or a null key,
            // throws inside the try and yields null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String aesDecode(String content, String key) {
        if (content == null || content.isEmpty()) {
            return content;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Invalid Base64, a wrong key or bad padding all throw here and come back as null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
