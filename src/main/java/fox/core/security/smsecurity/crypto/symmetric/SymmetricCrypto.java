/*
 * Keeps one Cipher for the transformation together with one secret key. Each byte-level call
 * re-initializes the cipher for its direction and runs doFinal over the whole input. Text to
 * encrypt is taken as UTF-8, and the result comes back as hex or Base64. Text to decrypt goes
 * through SecureUtil.decode, and the plain bytes are read back in the given charset, UTF-8 by
 * default.
 */
package fox.core.security.smsecurity.crypto.symmetric;

import fox.core.security.smsecurity.crypto.SecureUtil;
import fox.core.security.smsecurity.util.HexUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * A block cipher with one secret key; text results are hex or Base64, and input to decrypt may be
 * either.
 */
public class SymmetricCrypto {

    /**
     * One stateful Cipher is shared by every call, which is why both byte-level methods are
     * synchronized; all text methods route through them.
     */
    private final Cipher cipher;
    private final SecretKey secretKey;

    protected SymmetricCrypto(String transformation, SecretKey secretKey) throws NoSuchPaddingException, NoSuchAlgorithmException {
        this.cipher = SecureUtil.createCipher(transformation);
        this.secretKey = secretKey;
    }

    public SecretKey getSecretKey() {
        return secretKey;
    }

    public synchronized byte[] encrypt(byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Init precedes each call because the same cipher alternates between encrypting and
        // decrypting.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    public String encryptHex(String data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // For example, "abc" under AES/ECB/PKCS5Padding is one 16-byte block, which gives 32 hex
        // characters here or 24 Base64 characters below.
        return HexUtil.encodeHexStr(encrypt(data.getBytes(StandardCharsets.UTF_8)));
    }

    public String encryptBase64(String data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return Base64.getEncoder().encodeToString(encrypt(data.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized byte[] decrypt(byte[] data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(String data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return decrypt(SecureUtil.decode(data));
    }

    public String decryptStr(String data, Charset charset) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // Bytes that are not valid in the charset become replacement characters rather than an
        // error.
        return new String(decrypt(data), charset);
    }

    public String decryptStr(String data) throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return decryptStr(data, StandardCharsets.UTF_8);
    }
}
