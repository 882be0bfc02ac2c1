/*
 * Column names of the table user, in the order DBHelper creates them.
 */
package com.vellalin.db;

/**
 * The columns of the table user.
 */
public class UserColumns {

	public static String[] getAll() {
		return new String[] { "_id", "TOKEN", "USERNAME", "NICKNAME", "PASSWORD", "LAST_LOGIN_TIME" };
	}
}
