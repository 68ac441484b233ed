/*
 * SM4 cipher whose mode and padding enum names are spliced into the transformation; ECB with
 * PKCS5Padding gives "SM4/ECB/PKCS5Padding". The byte constructors wrap the given key bytes, or
 * have KeyUtil generate a random 128-bit key when they are null.
 */
package fox.core.security.smsecurity.crypto.symmetric;

import fox.core.security.smsecurity.crypto.KeyUtil;
import fox.core.security.smsecurity.crypto.Mode;
import fox.core.security.smsecurity.crypto.Padding;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * The SM4 block cipher (128-bit key), ECB with PKCS5 padding unless told otherwise.
 */
public class SM4 extends SymmetricCrypto {

    public SM4() throws NoSuchAlgorithmException, NoSuchPaddingException {
        this((byte[]) null);
    }

    public SM4(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this(Mode.ECB, Padding.PKCS5Padding, KeyUtil.generateKey("SM4", key));
    }

    public SM4(Mode mode, Padding padding, SecretKey key) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super("SM4/" + mode.name() + "/" + padding.name(), key);
    }
}
