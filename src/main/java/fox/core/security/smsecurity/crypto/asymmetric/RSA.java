/*
 * Keeps an RSA key pair, generated or parsed from encoded bytes, and runs either key over text.
 * Key text is turned into bytes by SecureUtil.decode before PKCS#8 or X.509 parsing. Either key
 * may be absent, and using the absent one throws InvalidKeyException. Encryption and decryption
 * chunk their input differently, so cipher text from one must be fed whole to the other.
 */
package fox.core.security.smsecurity.crypto.asymmetric;

import fox.core.security.smsecurity.crypto.SecureUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA/ECB/PKCS1Padding over a key pair given as PKCS#8 / X.509 bytes (hex or Base64 text), or a
 * fresh 2048-bit pair. Long input is processed block by block.
 */
public class RSA {

    /**
     * One doFinal call per chunk; each call returns the cipher to its initialized state, so one
     * instance serves all chunks.
     */
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    public RSA() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus makes every cipher block 256 bytes.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        publicKey = pair.getPublic();
    }

    public RSA(String privateKey, String publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        this(SecureUtil.decode(privateKey), SecureUtil.decode(publicKey));
    }

    public RSA(byte[] privateKey, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        // A null array leaves that key null; malformed bytes throw InvalidKeySpecException.
        this.privateKey = privateKey == null ? null : factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        this.publicKey = publicKey == null ? null : factory.generatePublic(new X509EncodedKeySpec(publicKey));
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public String encryptBase64(String data, KeyType keyType) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Key key = keyOf(keyType);
        // PKCS#1 v1.5 padding uses 11 bytes of each block. A 2048-bit key therefore takes 256 − 11
        // = 245 plain bytes per chunk, so 600 bytes of UTF-8 become chunks of 245, 245 and 110 and
        // 768 cipher bytes. The RSAKey cast holds because RSA public and private keys both
        // implement it.
        int blockSize = ((RSAKey) key).getModulus().bitLength() / 8 - 11;
        return Base64.getEncoder().encodeToString(doFinal(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), blockSize));
    }

    public String decryptStr(String data, KeyType keyType) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Key key = keyOf(keyType);
        // Each cipher block is exactly the modulus length, so 768 bytes split back into three
        // 256-byte blocks, each decrypting to its own chunk.
        int blockSize = ((RSAKey) key).getModulus().bitLength() / 8;
        return new String(doFinal(Cipher.DECRYPT_MODE, key, SecureUtil.decode(data), blockSize), StandardCharsets.UTF_8);
    }

    private Key keyOf(KeyType keyType) throws InvalidKeyException {
        // Every other key type, SecretKey included, selects the public key.
        Key key = keyType == KeyType.PrivateKey ? privateKey : publicKey;
        if (key == null) {
            throw new InvalidKeyException("no " + keyType + " given");
        }
        return key;
    }

    private static byte[] doFinal(int mode, Key key, byte[] data, int blockSize) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input skips the loop and gives an empty result, so encrypting "" yields "".
        for (int offset = 0; offset < data.length; offset += blockSize) {
            byte[] part = cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset));
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
