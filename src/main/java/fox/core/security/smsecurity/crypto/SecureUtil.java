package fox.core.security.smsecurity.crypto;

import fox.core.security.smsecurity.crypto.asymmetric.AsymmetricAlgorithm;
import fox.core.security.smsecurity.crypto.asymmetric.KeyType;
import fox.core.security.smsecurity.crypto.asymmetric.RSA;
import fox.core.security.smsecurity.crypto.asymmetric.SM2;
import fox.core.security.smsecurity.crypto.digest.DigestAlgorithm;
import fox.core.security.smsecurity.crypto.digest.Digester;
import fox.core.security.smsecurity.crypto.symmetric.AES;
import fox.core.security.smsecurity.crypto.symmetric.SM4;
import fox.core.security.smsecurity.util.HexUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.bouncycastle.util.encoders.Base64;

public final class SecureUtil {

    public static String generateAlgorithm(AsymmetricAlgorithm asymmetricAlgorithm, DigestAlgorithm digestAlgorithm) {
        String digestAlgorithmString = digestAlgorithm == null ? "NONE" : digestAlgorithm.name();
        return String.format("%swith%s", digestAlgorithmString, asymmetricAlgorithm.getValue());
    }

    public static Signature generateSignature(AsymmetricAlgorithm asymmetricAlgorithm, DigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
        return Signature.getInstance(generateAlgorithm(asymmetricAlgorithm, digestAlgorithm));
    }

    public static void addProvider(Provider provider) {
        Security.insertProviderAt(provider, 1);
    }


    /**
     * 解码加密字符串，并判断使用的编码<br>
     * 如果是Hex字符串，则使用Hex解码，否则使用Base64解码
     *
     * @param cipherText 加密后的字符串
     * @return 解码后的bytes
     */
    public static byte[] decode(String cipherText) {
        if (HexUtil.isHex(cipherText)) {
            return HexUtil.decodeHex(cipherText);
        } else if (cipherText == null) {
            return null;
        } else {
            return Base64.decode(cipherText);
        }
    }

    /**
     * 创建Cipher
     *
     * @param algorithm 算法
     * @return Cipher
     * @throws NoSuchPaddingException   异常
     * @throws NoSuchAlgorithmException 异常
     */
    public static Cipher createCipher(String algorithm) throws NoSuchPaddingException, NoSuchAlgorithmException {
        final Provider provider = GlobalBouncyCastleProvider.INSTANCE.getProvider();
        return (null == provider) ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider);
    }


    /**
     * 创建{@link MessageDigest}
     *
     * @param algorithm 算法，见{@link DigestAlgorithm}
     * @return {@link MessageDigest}
     * @throws NoSuchAlgorithmException 无此算法
     */
    public static MessageDigest createMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        final Provider provider = GlobalBouncyCastleProvider.INSTANCE.getProvider();
        return (null == provider) ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
    }

    /**
     * 禁用BouncyCastle库来使用JDK中的相关算法
     */
    public static void disableBouncyCastle() {
        GlobalBouncyCastleProvider.setUseBouncyCastle(false);
    }

    /**
     * sha256加密（十六进制输出）
     *
     * @param content 加密内容
     * @return 加密后的字符串
     * @throws NoSuchAlgorithmException
     */
    public static String sha256(String content) throws NoSuchAlgorithmException {
        return new Digester(DigestAlgorithm.SHA256).digestHex(content);
    }

    /**
     * sha512加密（十六进制输出）
     *
     * @param content 加密内容
     * @return 加密后的字符串
     * @throws NoSuchAlgorithmException
     */
    public static String sha512(String content) throws NoSuchAlgorithmException {
        return new Digester(DigestAlgorithm.SHA512).digestHex(content);
    }

    /**
     * sha系列加密（十六进制输出）
     *
     * @param content         加密内容
     * @param digestAlgorithm
     * @return 加密后的字符串
     * @throws NoSuchAlgorithmException
     */
    public static String sha(String content, DigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
        if (content == null || content.length() <= 0) return null;
        return new Digester(digestAlgorithm).digestHex(content);
    }

    /**
     * 创建RSA算法对象<br>
     * 生成新的私钥公钥
     *
     * @return {@link RSA}
     * @throws NoSuchAlgorithmException                系统不支持RSA算法
     * @throws NoSuchPaddingException                  填充异常
     * @throws InvalidKeySpecException                 无效密钥规格
     * @throws InvalidKeyException                     无效秘钥
     * @throws InvalidAlgorithmParameterException
     */
    public static RSA rsa() throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new RSA();
    }

    /**
     * 创建RSA算法对象
     *
     * @param privateKeyBase64 私钥Base64，如果不持有私钥传null
     * @param publicKeyBase64  公钥Base64，如果不持有公钥传null
     * @return {@link RSA}
     * @throws NoSuchAlgorithmException                系统不支持RSA算法
     * @throws NoSuchPaddingException                  填充异常
     * @throws InvalidKeySpecException                 无效密钥规格
     * @throws InvalidKeyException                     无效秘钥
     * @throws InvalidAlgorithmParameterException
     */
    public static RSA rsa(String privateKeyBase64, String publicKeyBase64) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new RSA(privateKeyBase64, publicKeyBase64);
    }

    /**
     * 创建RSA算法对象
     *
     * @param privateKey 私钥，如果不持有私钥传null
     * @param publicKey  公钥，如果不持有公钥传null
     * @return {@link RSA}
     * @throws NoSuchAlgorithmException                系统不支持RSA算法
     * @throws NoSuchPaddingException                  填充异常
     * @throws InvalidKeySpecException                 无效密钥规格
     * @throws InvalidKeyException                     无效秘钥
     * @throws InvalidAlgorithmParameterException
     */
    public static RSA rsa(byte[] privateKey, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new RSA(privateKey, publicKey);
    }

    /**
     * rsa公钥加密
     *
     * @param content         加密内容
     * @param publicKeyBase64 公钥Base64
     * @return 加密后的Base64字符串
     */
    public static String rsaEncryptBase64(String content, String publicKeyBase64) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, IOException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeySpecException, NoSuchPaddingException {
        RSA rsa = new RSA(null, publicKeyBase64);
        return rsa.encryptBase64(content, KeyType.PublicKey);
    }

    /**
     * rsa私钥解密
     *
     * @param content          加密内容
     * @param privateKeyBase64 私钥Base64
     * @return 解密后的字符串
     */
    public static String rsaDecryptBase64(String content, String privateKeyBase64) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IOException {
        RSA rsa = new RSA(privateKeyBase64, null);
        return rsa.decryptStr(content, KeyType.PrivateKey);
    }

    /**
     * 生成秘钥的AES加密对象
     *
     * @return {@link AES}
     * @throws InvalidKeySpecException 异常
     * @throws InvalidKeyException     异常
     */
    public static AES aes() throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return new AES();
    }

    /**
     * aes加密对象
     *
     * @param key 密钥
     * @return {@link AES}
     * @throws NoSuchAlgorithmException 异常
     * @throws NoSuchPaddingException   异常
     * @throws InvalidKeySpecException  异常
     * @throws InvalidKeyException      异常
     */
    public static AES aes(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException {
        return new AES(key);
    }

    /**
     * aes加密对象
     *
     * @param key 密钥
     * @return {@link AES}
     */
    public static AES aes(String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException {
        return new AES(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * aes加密
     *
     * @param content 加密数据
     * @return {@link String}
     * @throws IllegalBlockSizeException          异常
     * @throws BadPaddingException                异常
     * @throws InvalidAlgorithmParameterException 异常
     * @throws InvalidKeyException                异常
     * @throws NoSuchAlgorithmException           异常
     * @throws NoSuchPaddingException             异常
     * @throws InvalidKeySpecException            异常
     */
    public static String aesEncryptHex(String content, String key) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        return aes(key).encryptHex(content);
    }

    /**
     * aes加密
     *
     * @param content 加密数据
     * @return {@link String}
     * @throws IllegalBlockSizeException          异常
     * @throws BadPaddingException                异常
     * @throws InvalidAlgorithmParameterException 异常
     * @throws InvalidKeyException                异常
     * @throws NoSuchAlgorithmException           异常
     * @throws NoSuchPaddingException             异常
     * @throws InvalidKeySpecException            异常
     */
    public static String aesEncryptBase64(String content, String key) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        return aes(key).encryptBase64(content);
    }

    /**
     * aes解密
     *
     * @param content 加密内容
     * @return
     */
    public static String aesDecryptStr(String content, String key) throws InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        return aes(key).decryptStr(content);
    }

    /**
     * aes解密
     *
     * @param content 加密内容
     * @return
     */
    public static byte[] aesDecrypt(String content, String key) throws InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        return aes(key).decrypt(content);
    }

    /**
     * aes解密
     *
     * @param content 加密内容
     * @return
     */
    public static byte[] aesDecrypt(byte[] content, String key) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        return aes(key).decrypt(content);
    }

    /**
     * aes解密
     *
     * @param content 加密内容
     * @return
     */
    public static byte[] aesDecryptBase64(byte[] content, String key) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] decode = java.util.Base64.getDecoder().decode(content);
        return aes(key).decrypt(decode);
    }

    /**
     * sm2私钥解密
     *
     * @return String
     * @throws NoSuchAlgorithmException                系统不支持SM2算法
     * @throws NoSuchPaddingException                  填充异常
     * @throws InvalidKeySpecException                 无效密钥规格
     * @throws InvalidKeyException                     无效秘钥
     * @throws InvalidAlgorithmParameterException      异常
     * @throws BadPaddingException                     异常
     */
    public static String sm2DecryptBase64(String content, String privateKeyHex) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IOException {
        SmUtil.enableBouncyCastle();
        SecureUtil.addProvider(GlobalBouncyCastleProvider.INSTANCE.getProvider());
        SM2 sm2 = new SM2(privateKeyHex, null);
        return sm2.decryptStr(content, KeyType.PrivateKey);
    }

    public static byte[] sm4DecryptBase64(byte[] bytes, String sm4Key) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        SecretKey secretKey = KeyUtil.generateKey("SM4", org.bouncycastle.util.encoders.Base64.decode(sm4Key));
        SM4 decrypt = new SM4(Mode.ECB, Padding.PKCS5Padding, secretKey);
        byte[] content = java.util.Base64.getDecoder().decode(bytes);
        return decrypt.decrypt(content);
    }
    public static String sm4DecryptStr(String sm4Content, String sm4Key) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        SecretKey secretKey = KeyUtil.generateKey("SM4", org.bouncycastle.util.encoders.Base64.decode(sm4Key));
        SM4 decrypt = new SM4(Mode.ECB, Padding.PKCS5Padding, secretKey);
        return decrypt.decryptStr(sm4Content, StandardCharsets.UTF_8);
    }

}
