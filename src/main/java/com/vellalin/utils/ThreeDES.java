/*
 * Encrypts and decrypts with DESede in ECB mode with PKCS5 padding, with UTF-8 text on one side
 * and unwrapped Base64 on the other. There is no random IV, so the same text and key always give
 * the same output. This lets the login tests compare a stored sig with a fresh encoding.
 */
package com.vellalin.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES of a text with the app key (repeated to the 24 bytes that DESede takes),
 * carried as Base64.
 */
public class ThreeDES {
	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public String desedeEncoder(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public String desedeDecoder(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private SecretKey secretKey(String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		byte[] full = new byte[24];
		for (int i = 0; i < full.length; i++) {
			// The key's UTF-8 bytes repeat in a cycle. An 8-byte key fills the 24 bytes as three
			// copies; a 10-byte key fills them as bytes 0-9, 0-9, then 0-3.
			full[i] = keyBytes[i % keyBytes.length];
		}
		SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
		return factory.generateSecret(new DESedeKeySpec(full));
	}
}
