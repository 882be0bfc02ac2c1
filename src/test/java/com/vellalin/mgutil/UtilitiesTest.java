/*
 * Checks small helpers: HashMapUtil's typed getters and their defaults, the shape of MGUtil's
 * random ids and passwords, quotDate, recursive delete, and that CopyStream passes read errors on.
 */
package com.vellalin.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.vellalin.StubServerTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Test;

public class UtilitiesTest extends StubServerTest {

	@Test
	public void hashMapUtilTypedGetters() {
		HashMapUtil map = new HashMapUtil();
		// The padded string reads back trimmed, and the null one reads back as an empty string.
		map.setString("name", "  vellalin ");
		map.setString("blank", null);
		map.setInt("int", 42);
		// Values are rounded to the given scale: 3.14159 at 2 reads back as 3.14, and 0.29 stays
		// exact.
		map.setDouble("money", 2, 3.14159);
		map.setDouble("price", 2, 0.29);
		map.setBoolean("flag", true);
		map.setObject("ids", new String[] {"a", "b", "c"});
		assertEquals("vellalin", map.getString("name"));
		assertEquals("", map.getString("blank"));
		assertEquals(42, map.getInt("int"));
		assertEquals(42L, map.getLong("int"));
		assertEquals(3.14, map.getDouble("money"), 0);
		assertEquals(0.29, map.getDouble("price"), 0);
		assertEquals(3.14f, map.getFloat("money"), 0);
		assertEquals(new BigDecimal("3.14"), map.getBigDecimal("money"));
		assertEquals("true", map.getString("flag"));
		// The array's elements are joined with commas.
		assertEquals("a,b,c", map.getRMSID("ids"));
		// Blank or missing keys fall back to a per-getter default: 0 for numbers, 1 for
		// getPolicyMoney, -1 for getBigDecimal, and an empty string for getRMSID.
		assertEquals(0, map.getInt("blank"));
		assertEquals(0L, map.getLong("missing"));
		assertEquals(0, map.getDouble("missing"), 0);
		assertEquals(1, map.getPolicyMoney("missing"), 0);
		assertEquals(new BigDecimal(-1), map.getBigDecimal("missing"));
		assertEquals("", map.getRMSID("missing"));
	}

	@Test
	public void randomIdsAndPasswords() {
		// 200 draws make a character outside the allowed set likely to show up.
		for (int i = 0; i < 200; i++) {
			String uid = MGUtil.randomUId();
			String psd = MGUtil.randomPsd();
			// Ids start with a letter and are 6 to 9 characters long, and passwords are exactly 6.
			// Neither contains 0 or a capital O.
			assertTrue(uid, uid.matches("[a-zA-Z&&[^O]][1-9a-zA-Z&&[^O]]{5,8}"));
			assertTrue(psd, psd.matches("[1-9a-zA-Z&&[^O]]{6}"));
		}
	}

	@Test
	public void dateDifferenceAndRecursiveDelete() throws Exception {
		// Gives the days from the first date to the second, negative when the second is earlier,
		// and 0 when a date cannot be parsed.
		assertEquals(3, MGUtil.quotDate("2014-03-01", "2014-03-04"));
		assertEquals(-3, MGUtil.quotDate("2014-03-04", "2014-03-01"));
		assertEquals(0, MGUtil.quotDate("soon", "2014-03-01"));

		File root = Files.createTempDirectory("mg").toFile();
		File nested = new File(root, "a/b");
		assertTrue(nested.mkdirs());
		Files.writeString(new File(nested, "x.apk").toPath(), "x");
		Files.writeString(new File(root, "y.txt").toPath(), "y");
		assertTrue(MGUtil.delete(new File(root, "y.txt").getPath()));
		// Deleting a directory also removes its nested folders and files; deleting a path that no
		// longer exists returns false.
		assertTrue(MGUtil.delete(root.getPath()));
		assertFalse(root.exists());
		assertFalse(MGUtil.delete(root.getPath()));

		InputStream broken = new InputStream() {
			public int read() throws IOException {
				throw new IOException("disk error");
			}
		};
		// A read error reaches the caller as an IOException instead of being swallowed.
		assertThrows(IOException.class, () -> MGUtil.CopyStream(broken, new ByteArrayOutputStream()));
	}
}
