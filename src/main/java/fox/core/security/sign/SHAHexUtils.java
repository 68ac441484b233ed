/*
 * Gives callers a one-call SHA-256 hex digest of text.
 */
package fox.core.security.sign;

import fox.core.security.smsecurity.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAHexUtils {

    /**
     * SHA-256 of the UTF-8 bytes as 64 lowercase hex characters.
     */
    public static String getSHA256(String content) {
        try {
            return HexUtil.encodeHexStr(MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rewrapped as
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
