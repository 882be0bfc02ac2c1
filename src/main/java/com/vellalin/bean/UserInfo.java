/*
 * Holds a player's game role data for reporting. Most getters replace a null or empty value with a
 * default and store it back, so the first read also changes the field. game_user_server_id is the
 * one value with no default.
 */
package com.vellalin.bean;

public class UserInfo {

	private String game_user_lv;

	private String game_user_roleid;

	private String game_user_role_name;

	private String game_user_party_name;

	private String game_user_server_id;

	private String game_user_server_name;

	private String game_user_balance;

	private String game_user_game_vip;

	public String getGame_user_balance() {
		// A null or empty balance becomes "0" and is written back. For example, after
		// setGame_user_balance("") each read returns "0".
		if (game_user_balance == null || "".equals(game_user_balance)) {
			game_user_balance = "0";
		}
		return game_user_balance;
	}

	public void setGame_user_balance(String game_user_balance) {
		this.game_user_balance = game_user_balance;
	}

	public String getGame_user_game_vip() {
		if (game_user_game_vip == null || "".equals(game_user_game_vip)) {
			// Missing VIP level defaults to "vip0".
			game_user_game_vip = "vip0";
		}
		return game_user_game_vip;
	}

	public void setGame_user_game_vip(String game_user_game_vip) {
		this.game_user_game_vip = game_user_game_vip;
	}

	public String getGame_user_lv() {
		if (game_user_lv == null || "".equals(game_user_lv)) {
			// Missing level defaults to "1".
			game_user_lv = "1";
		}
		return game_user_lv;
	}

	public void setGame_user_lv(String game_user_lv) {
		this.game_user_lv = game_user_lv;
	}

	public String getGame_user_party_name() {
		if (game_user_party_name == null || "".equals(game_user_party_name)) {
			// Party name, role name, role id and server name all fall back to the same fixed
			// placeholder text.
			game_user_party_name = "蘑菇";
		}
		return game_user_party_name;
	}

	public void setGame_user_party_name(String game_user_party_name) {
		this.game_user_party_name = game_user_party_name;
	}

	public String getGame_user_role_name() {
		if (game_user_role_name == null || "".equals(game_user_role_name)) {
			game_user_role_name = "蘑菇";
		}
		return game_user_role_name;
	}

	public void setGame_user_role_name(String game_user_role_name) {
		this.game_user_role_name = game_user_role_name;
	}

	public String getGame_user_roleid() {
		if (game_user_roleid == null || "".equals(game_user_roleid)) {
			game_user_roleid = "蘑菇";
		}
		return game_user_roleid;
	}

	public void setGame_user_roleid(String game_user_roleid) {
		this.game_user_roleid = game_user_roleid;
	}

	public String getGame_user_server_name() {
		if (game_user_server_name == null || "".equals(game_user_server_name)) {
			game_user_server_name = "蘑菇";
		}
		return game_user_server_name;
	}

	public void setGame_user_server_name(String game_user_server_name) {
		this.game_user_server_name = game_user_server_name;
	}

	public String getGame_user_server_id() {
		// No default, so this may return null or an empty string.
		return game_user_server_id;
	}

	public void setGame_user_server_id(String game_user_server_id) {
		this.game_user_server_id = game_user_server_id;
	}

}
