/*
 * Hashes UTF-8 text, or a file's bytes read in 1024-byte blocks, and returns 32 lower-case hex
 * digits. A missing MD5 or UTF-8 support is rethrown unchecked.
 */
package com.vellalin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text or a file, in lower-case hex, as the server keeps passwords.
 */
public class MD5 {

	public static String toMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask gives an unsigned value, so byte -1 prints as ff rather than
				// sign-extended. %02x keeps the leading zero, so 0x0a prints as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 digest of a file's bytes, in the same lower-case hex, as the server gives apkMD5. */
	public static String toMD5(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				md.update(buf, 0, n);
			}
			// The signum 1 keeps the digest positive, and %032x pads back the leading zeros that
			// BigInteger drops, so both methods give the same 32-digit form.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			in.close();
		}
	}
}
