package com.vellalin.db;

/**
 * The columns of the table user.
 */
public class UserColumns {
	public static final String ID = "_id";
	public static final String TOKEN = "TOKEN";
	public static final String USERNAME = "USERNAME";
	public static final String NICKNAME = "NICKNAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";

	public static String[] getAll() {
		return new String[] { ID, TOKEN, USERNAME, NICKNAME, PASSWORD, LAST_LOGIN_TIME };
	}
}
