/*
 * Exercises DatabaseUtil's user table through one shared instance. user builds a record, and names
 * renders a list as name:password pairs, so order and content are checked in one string. Every
 * step builds on the rows left by earlier ones, so the statements cannot be reordered.
 */
package com.vellalin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vellalin.StubServerTest;
import com.vellalin.to.UserTO;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DatabaseUtilTest extends StubServerTest {
	public static UserTO user(long mid, String name, String password, long time) {
		UserTO u = new UserTO();
		u.mid = mid;
		u.userName = name;
		u.nickName = name;
		u.password = password;
		u.lastLoginTime = time;
		return u;
	}

	private String names(UserTO[] users) {
		return Arrays.stream(users).map(u -> u.userName + ":" + u.password).collect(Collectors.joining(","));
	}

	@Test
	public void insertUpdateDeleteAndListByLastLogin() {
		DatabaseUtil db = DatabaseUtil.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(db.inserUser(user(1, "a", "pa", 100)));
		db.saveUser(user(2, "b", "pb", 300));
		db.saveUser(user(3, "c", "pc", 200));
		// The list is ordered by lastLoginTime, newest first: times 300, 200, 100 give b, c, a.
		assertEquals("b:pb,c:pc,a:pa", names(db.getAllUser()));

		// inserUser refuses an existing mid while saveUser replaces it, so a2 at time 400 now
		// leads. getAllUser(2) keeps only the first two rows.
		assertFalse(db.inserUser(user(1, "x", "px", 50)));
		db.saveUser(user(1, "a2", "pa2", 400));
		assertEquals("a2:pa2,b:pb", names(db.getAllUser(2)));

		// Null name and password leave c's stored values in place, yet its new time 500 moves it
		// to the front.
		db.updateUser(user(3, null, null, 500));
		assertEquals("c:pc,a2:pa2,b:pb", names(db.getAllUser()));

		// The first delete removes one row; the second finds none and returns 0.
		assertEquals(1, db.deleteUser(3));
		assertEquals(0, db.deleteUser(3));
		assertEquals("a2:pa2,b:pb", names(db.getAllUser()));

		// no password: the name and a later token are still saved
		UserTO d = user(4, "d", null, 600);
		db.updateOrInsert(d);
		d.token = "t4";
		db.updateUser(d);
		UserTO saved = db.getAllUser()[0];
		assertEquals("d:null:t4", saved.userName + ":" + saved.password + ":" + saved.token);
	}
}
