/*
 * Checks that ThreeDES output differs from its input and between keys, decrypts back under the
 * same key even for non-ASCII text, and that MD5.toMD5 returns lowercase hex.
 */
package com.vellalin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.vellalin.StubServerTest;

import org.junit.Test;

public class ThreeDESTest extends StubServerTest {

	@Test
	public void roundTripsWithAppKeyAndHashesPasswords() throws Exception {
		ThreeDES des = new ThreeDES();
		String sig = des.desedeEncoder("123456", "TEST0000");
		assertNotEquals("123456", sig);
		assertNotEquals(sig, des.desedeEncoder("123456", "TEST0002"));
		assertEquals("123456", des.desedeDecoder(sig, "TEST0000"));
		assertEquals("密码Ab1", des.desedeDecoder(des.desedeEncoder("密码Ab1", "TEST0000"), "TEST0000"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.toMD5("123456"));
	}
}
