/*
 * Encrypts and decrypts UTF-8 strings with DES in ECB mode with PKCS5 padding, passing ciphertext
 * as Base64 without line breaks. Both directions build the key through getKey, so text decrypts
 * only with a key whose first 8 bytes match the ones used to encrypt it.
 */
package cn.com.torlario.yuoa.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {
    public final static String ALGORITHM_ECB = "DES/ECB/PKCS5Padding";
    public final static String ALGORITHM_CBC = "DES/CBC/PKCS5Padding";

    /**
     * des加密
     *
     * @param toencrypt 源字符串
     * @param key       密钥
     * @return 加密字符串
     */
    public static String encrypt(String toencrypt, String key) throws Exception {
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(ALGORITHM_ECB);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getKey(key), "DES"));
        // 正式执行加密操作
        byte[] bs = cipher.doFinal(toencrypt.getBytes("UTF-8"));
        // NO_WRAP keeps the Base64 text on one line, matching the flag decrypt uses.
        return new String(Base64.encode(bs, Base64.NO_WRAP));
    }

    /**
     * Copies the first 8 bytes of the key in the platform default charset and leaves missing bytes
     * as 0: "abc" gives a,b,c,0,0,0,0,0, and "abcdefghij" gives "abcdefgh".
     */
    public static byte[] getKey(String strKey) {
        /*
         * 新的key长度为8，超出8的部分自动截断，不足则补0
         */
        byte[] key = strKey.getBytes();
        byte[] keyRes = new byte[8];
        for (int i = 0; i < keyRes.length; i++) {
            if (i < key.length) {
                keyRes[i] = key[i];
            }
        }

        SecretKeySpec skeySpec = new SecretKeySpec(keyRes, "DES");
        byte[] raw = skeySpec.getEncoded();
        return raw;
    }

    /**
     * des解密
     *
     * @param todecrypt 密文字符串
     * @param key       密钥
     * @return 源字符串
     */
    public static String decrypt(String todecrypt, String key) throws Exception {
        // Cipher对象实际完成解密操作
        byte[] bs = Base64.decode(todecrypt, Base64.NO_WRAP);
        // Malformed Base64 or ciphertext makes this method throw, and the exception reaches the
        // caller.
        Cipher cipher = Cipher.getInstance(ALGORITHM_ECB);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(getKey(key), "DES"));
        // 正式执行解密操作
        return new String(cipher.doFinal(bs), "UTF-8");
    }

}
