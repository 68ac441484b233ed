/*
 * Static helpers for the SM algorithms and for SM2 certificate handling, backed by BouncyCastle.
 * Loading the class runs a static block that sets the global BouncyCastle flag and registers the
 * provider ahead of the JDK's own, so the first static call made here prepares the providers for
 * the rest. The SM2, SM3 and SM4 factories return fresh objects on each call. The keystore and CSR
 * helpers ask for the provider named "BC", so they depend on that provider being registered.
 */
package fox.core.security.smsecurity.crypto;

import fox.core.security.smsecurity.crypto.asymmetric.SM2;
import fox.core.security.smsecurity.crypto.digest.SM3;
import fox.core.security.smsecurity.crypto.symmetric.SM4;
import fox.core.security.smsecurity.crypto.symmetric.SymmetricCrypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class SmUtil {
    /**
     * SM3withSM2
     */
    public static final String SIGN_ALGO_SM3WITHSM2 = "SM3withSM2";

    /**
     * 类加载时启用并注册BouncyCastle库
     */
    static {
        // Runs once, when the class is initialized. Setting the flag before registering the
        // provider means the global switch is already on when its provider is inserted at position
        // 1, ahead of the JDK providers. If a provider of the same name is already installed,
        // Security.insertProviderAt leaves the list unchanged.
        SmUtil.enableBouncyCastle();
        SecureUtil.addProvider(GlobalBouncyCastleProvider.INSTANCE.getProvider());
    }

    /**
     * 启用BouncyCastle库来使用非JDK的实现算法，包括SM2，SM3和SM4
     */
    public static void enableBouncyCastle() {
        // Flips the same process-wide switch that SecureUtil.disableBouncyCastle clears, so
        // whichever of the two ran last decides.
        GlobalBouncyCastleProvider.setUseBouncyCastle(true);
    }

    /**
     * 创建SM2非对称加密
     *
     * @return {@link SM2}
     */
    public static SM2 sm2() throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new SM2();
    }

    /**
     * 创建SM2非对称加密
     *
     * @param privateKeyBase64 私钥base64
     * @param publicKeyBase64  公钥base64
     * @return {@link SM2}
     */
    public static SM2 sm2(String privateKeyBase64, String publicKeyBase64) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new SM2(privateKeyBase64, publicKeyBase64);
    }

    /**
     * 创建SM2非对称加密
     *
     * @param privateKey 私钥
     * @param publicKey  公钥
     * @return {@link SM2}
     */
    public static SM2 sm2(byte[] privateKey, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new SM2(privateKey, publicKey);
    }

    /**
     * 创建SM3
     *
     * @return SM3
     */
    public static SM3 sm3() throws NoSuchAlgorithmException {
        return new SM3();
    }

    /**
     * Builds a new SM3 object on each call and returns the text's digest as hex, so nothing is
     * shared between calls.
     */
    public static String sm3(String text) throws NoSuchAlgorithmException {
        return sm3().digestHex(text);
    }

    public static String sm3(InputStream data) throws IOException, NoSuchAlgorithmException {
        return sm3().digestHex(data);
    }

    public static String sm3(File dataFile) throws IOException, NoSuchAlgorithmException {
        return sm3().digestHex(dataFile);
    }

    /**
     * 创建SM4
     *
     * @return SM4
     */
    public static SM4 sm4() throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return new SM4();
    }

    /**
     * 创建SM4
     *
     * @param key 密钥
     * @return SM4
     */
    public static SymmetricCrypto sm4(byte[] key) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Unlike sm4(), the result is typed as SymmetricCrypto, so callers need a cast to reach
        // members that only SM4 has.
        return new SM4(key);
    }

    /**
     * 解析pkcs12证书
     * @param inputStream 输入流
     * @param passwd 密码
     * @return
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchProviderException
     */
    public static KeyStore readPKCS12KeyStore(InputStream inputStream, char[] passwd) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException {
        // The "BC" provider is requested by name, so this throws NoSuchProviderException if it is
        // not registered. A wrong password makes load fail with an IOException.
        KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
        keyStore.load(inputStream, passwd);
        return keyStore;
    }

    public static PKCS10CertificationRequest createCSR(X500Name subject,
                                                       PublicKey publicKey,
                                                       PrivateKey privateKey, String SIGN_ALGO_SM3WITHSM2) throws OperatorCreationException {
        // The parameter SIGN_ALGO_SM3WITHSM2 hides the class constant of the same name, so the
        // algorithm the caller passes is the one used. The request is signed with privateKey,
        // which must pair with publicKey.
        PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(subject, publicKey)
                .build(new JcaContentSignerBuilder(SIGN_ALGO_SM3WITHSM2).setProvider("BC").build(privateKey));
        return request;
    }

    public static KeyStore makePKCS12KeyStore(
            String keyStoreAlias, PrivateKey privateKey,
            X509Certificate[] sm2Certs, char[] passwd)
            throws NoSuchProviderException, KeyStoreException,
            CertificateException, NoSuchAlgorithmException, IOException {

        KeyStore pkcs12ks = KeyStore.getInstance("pkcs12", "BC");
        // Loading with a null stream creates an empty store; the store must be loaded before
        // setKeyEntry, which otherwise throws KeyStoreException.
        pkcs12ks.load(null, passwd);
        // The same password protects both the key entry and the store. The first certificate in
        // the chain must hold the public key that matches privateKey.
        pkcs12ks.setKeyEntry(keyStoreAlias, privateKey, passwd, sm2Certs);
        return pkcs12ks;
    }

    public static KeyStore makePKCS12KeyStore(
            String keyStoreAlias, PrivateKey privateKey,
            X509Certificate sm2Cert, char[] passwd)
            throws NoSuchAlgorithmException, CertificateException,
            NoSuchProviderException, KeyStoreException, IOException {
        // Wraps the single certificate as a one-element chain, then delegates to the array
        // overload.
        return makePKCS12KeyStore(keyStoreAlias, privateKey, new X509Certificate[]{sm2Cert}, passwd);
    }

}
