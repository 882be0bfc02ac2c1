/*
 * Holds one user's account details; lastLoginTime stays at -1 until something sets it.
 */
package com.vellalin.to;

public class UserTO {
	public long mid;
	public String userName;
	public String password;
	public String nickName;
	public String token;

	public long lastLoginTime = -1;
	
	public String mobile ;
}
