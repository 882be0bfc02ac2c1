/*
 * A plain bean holding the token fields of an MgInfo reply, with a getter and setter for each
 * field and no checks.
 */
package com.vellalin.bean;

/**
 * The access token part of an MgInfo reply.
 */
public class TokenInfo {
	private String accessToken;
	/**
	 * This is a Long, so it stays null when no expiry was set, and unboxing it to long then
	 * throws.
	 */
	private Long expiresIn;
	private String scope;
	private String refreshToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
