/*
 * AES cipher using the given key bytes, or, when they are null, a random 128-bit key from KeyUtil
 * that getSecretKey exposes.
 */
package fox.core.security.smsecurity.crypto.symmetric;

import fox.core.security.smsecurity.crypto.KeyUtil;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * AES/ECB/PKCS5Padding.
 */
public class AES extends SymmetricCrypto {

    public AES() throws NoSuchAlgorithmException, NoSuchPaddingException {
        this(null);
    }

    public AES(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super("AES/ECB/PKCS5Padding", KeyUtil.generateKey("AES", key));
    }
}
