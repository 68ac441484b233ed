/*
 * Encrypts a string with DES, Base64-encodes the result without line wraps, and writes each byte
 * of that Base64 text as two lowercase hex digits. The private byte method builds the key through
 * DESKeySpec and uses the provider's default "DES" transformation. The public String method
 * converts text and key with the platform default charset. main encrypts one sample string and
 * prints it.
 */
package cn.com.torlario.yuoa.utils;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptTool {

	/**
	 * DES加密
	 *
	 * @param plainText
	 *            需要加密的字串
	 * @param key
	 *            密码
	 * @return byte 加密后的字串
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws IllegalStateException
	 *
	 */

	private byte[] encryptString(byte[] plainText, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, IllegalStateException {

		// Prints an empty line to standard output on every call.
		System.out.println();
		SecureRandom sr = new SecureRandom();

		// DESKeySpec takes the first 8 bytes of the key and throws InvalidKeyException when there
		// are fewer than 8.
		DESKeySpec dks = new DESKeySpec(key);
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey desKey1 = keyFactory.generateSecret(dks);

		// The bare "DES" name leaves the mode and padding to the provider's defaults.
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, desKey1, sr);

		return cipher.doFinal(plainText);
	}

	/**
	 * DES加密后Base64编码，再转成十六进制字符串
	 *
	 * @param text
	 *            需要加密的字串
	 * @param key
	 *            密码
	 * @return String
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws IllegalStateException
	 * @throws IOException
	 *
	 */
	public String encryptString(String text, String key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, IllegalStateException, IOException {

		// Both the text and the key are turned into bytes with the platform default charset.
		byte[] bytePwd =  encryptString(text.getBytes(), key.getBytes());
		String encrypText = new String(Base64.encode(bytePwd,Base64.NO_WRAP));
		byte[] bb = encrypText.getBytes();

		StringBuffer temp = new StringBuffer();
		// Each Base64 character becomes two hex digits, so "A" (65) becomes "41" and the output is
		// twice as long as the Base64 text.
		for (int i = 0; i < bb.length; i++) {
			byte b = bb[i];
			if (Integer.toHexString(b).length() == 1) {

				temp.append(0).append(Integer.toHexString(b));

			} else {

				temp.append(Integer.toHexString(b));

			}

		}

		return temp.toString();

	}

	/**
	 * Runs one sample encryption and prints the result, or null if it threw.
	 */
	public static void main(String[] args) {

		EncryptTool ed = new EncryptTool();

		String str = "testuser";
		String key = "PLACEHOLDER_KEY";
		String res = null;

		try {
			res =ed.encryptString(str, key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.print("加密:"+res);
	}

}
