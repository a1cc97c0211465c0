package com.bratelio.shoushua.encryption;

import org.bouncycastle.util.encoders.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES of the payment envelope: the key is the first 24 bytes of the 32-character session key,
 * DESede/CBC/PKCS5Padding with a fixed IV, UTF-8 text in and Base64 text out.
 */
public class Des3 {

	private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public static String generate32Key() {
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return key.toString();
	}

	public static String encode(String plainText, String key) throws Exception {
		return Base64.toBase64String(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plainText.getBytes("UTF-8")));
	}

	/**
	 * Gives "" for a text that is not a cipher text of this key, since the reply handlers catch no
	 * runtime exception.
	 */
	public static String decode(String encryptText, String key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encryptText)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = new byte[24];
		System.arraycopy(key.getBytes("UTF-8"), 0, keyBytes, 0, 24);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(IV));
		return cipher;
	}
}
