/*
 * Runs BouncyCastle's low-level SM2 engine with a key pair on the curve's fixed domain parameters.
 * The pair is either generated or built from bytes, whose form the constructor tells apart by
 * length. A missing public key is derived from the private one. Encryption uses only the public
 * key and decryption only the private key, whatever KeyType is passed. Engine failures surface as
 * BadPaddingException and key parsing failures as InvalidKeyException.
 */
package fox.core.security.smsecurity.crypto.asymmetric;

import fox.core.security.smsecurity.crypto.SecureUtil;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;

/**
 * SM2 public-key encryption on the sm2p256v1 curve, cipher text in C1C3C2 order. A private key is
 * the raw 32-byte D or PKCS#8; a public key the raw point (04|X|Y, or X|Y) or X.509; either as hex
 * or Base64 text.
 */
public class SM2 {

    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    /**
     * Curve, base point G, order N and cofactor H are read once and shared by every instance, for
     * generation, parsing and derivation alike.
     */
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());
    private ECPrivateKeyParameters privateKey;
    /**
     * Either key may stay null when it is neither given nor derivable, and each operation checks
     * the one it needs.
     */
    private ECPublicKeyParameters publicKey;

    public SM2() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        privateKey = (ECPrivateKeyParameters) pair.getPrivate();
        publicKey = (ECPublicKeyParameters) pair.getPublic();
    }

    public SM2(String privateKey, String publicKey) throws InvalidKeyException {
        this(SecureUtil.decode(privateKey), SecureUtil.decode(publicKey));
    }

    public SM2(byte[] privateKey, byte[] publicKey) throws InvalidKeyException {
        try {
            if (privateKey != null) {
                // Exactly 32 bytes is read as the unsigned big-endian scalar D; any other length
                // is parsed as a PKCS#8 structure.
                this.privateKey = privateKey.length == 32
                        ? new ECPrivateKeyParameters(BigIntegers.fromUnsignedByteArray(privateKey), DOMAIN)
                        : (ECPrivateKeyParameters) PrivateKeyFactory.createKey(privateKey);
            }
            if (publicKey != null) {
                // 64 bytes is X|Y without a prefix, and 65 bytes starting with 4 is an
                // uncompressed point. Everything else, such as a 33-byte compressed point, is
                // parsed as X.509 SubjectPublicKeyInfo.
                this.publicKey = publicKey.length == 64 || (publicKey.length == 65 && publicKey[0] == 4)
                        ? new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey.length == 64 ? prefixed(publicKey) : publicKey), DOMAIN)
                        : (ECPublicKeyParameters) PublicKeyFactory.createKey(publicKey);
            } else if (this.privateKey != null) {
                // Q = D·G, normalized to affine coordinates so the point can be encoded.
                this.publicKey = new ECPublicKeyParameters(DOMAIN.getG().multiply(this.privateKey.getD()).normalize(), DOMAIN);
            }
        } catch (IOException | RuntimeException e) {
            // A DER key of another algorithm fails the cast with a ClassCastException and is
            // reported here as well.
            throw new InvalidKeyException("not an SM2 key", e);
        }
    }

    private static byte[] prefixed(byte[] point) {
        // 0x04 marks an uncompressed point, giving the 65-byte form that decodePoint expects.
        byte[] encoded = new byte[65];
        encoded[0] = 4;
        System.arraycopy(point, 0, encoded, 1, 64);
        return encoded;
    }

    /**
     * The private key's D as 64 hex digits.
     */
    public String getPrivateKeyHex() {
        // Both the 32-byte conversion and %064x left-pad, so a small D such as 0x1f prints as 62
        // zeros followed by "1f".
        return String.format("%064x", new BigInteger(1, BigIntegers.asUnsignedByteArray(32, privateKey.getD())));
    }

    /**
     * The public point, uncompressed (04|X|Y), as hex.
     */
    public String getPublicKeyHex() {
        StringBuilder builder = new StringBuilder();
        // The uncompressed encoding is 65 bytes, so the result is 130 hex digits starting with
        // "04". Masking turns negative bytes into 0–255, for example -1 into "ff".
        for (byte b : publicKey.getQ().getEncoded(false)) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public byte[] encrypt(byte[] data, KeyType keyType) throws InvalidKeyException, BadPaddingException {
        if (publicKey == null) {
            throw new InvalidKeyException("no public key given");
        }
        // In C1C3C2 order the output is the 65-byte point C1, the 32-byte SM3 hash C3, then C2 as
        // long as the input, so every result is 97 bytes longer than the data.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // A fresh random ephemeral value per call means the same data encrypts differently each
        // time.
        engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
        try {
            // The engine takes input of any length in one call; unlike RSA, nothing is chunked.
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    public String encryptBase64(String data, KeyType keyType) throws InvalidKeyException, BadPaddingException {
        return Base64.getEncoder().encodeToString(encrypt(data.getBytes(StandardCharsets.UTF_8), keyType));
    }

    public String decryptStr(String data, KeyType keyType) throws InvalidKeyException, BadPaddingException {
        if (privateKey == null) {
            throw new InvalidKeyException("no private key given");
        }
        // Decoded by the same SecureUtil.decode that handles key text.
        byte[] bytes = SecureUtil.decode(data);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // Decryption needs no randomness, only the private key.
        engine.init(false, privateKey);
        try {
            return new String(engine.processBlock(bytes, 0, bytes.length), StandardCharsets.UTF_8);
        } catch (InvalidCipherTextException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }
}
