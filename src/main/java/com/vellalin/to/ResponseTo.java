/*
 * Parses a JSON server reply into public fields, reading three optional sections: head, res_info
 * and body. A section, and each key inside it, is read only when it is present and not null.
 * Absent data leaves a field at its default, which is null, or false for the booleans. An optional
 * ad object inside body fills a nested AdTo, and the no-argument constructor leaves every field
 * unset.
 */
package com.vellalin.to;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseTo {
	public String game_code;
	public String verification_code;
	public String submitapps;
	public String response_code;
	public String response_msg;
	public String mid;
	public String nickname;
	public String username;
	public String mobile;
	public String giftCode;
	public boolean maintail;
	public String closeurl;
	public AdTo adTo;
	public boolean isBind;

	public ResponseTo() {

	}

	/**
	 * Throws JSONException when retString is not a JSON object, or when a present section or value
	 * has the wrong type.
	 */
	public ResponseTo(String retString) throws JSONException {

		JSONObject json = new JSONObject(retString);

		if (!json.isNull("head")) {
			JSONObject head = json.getJSONObject("head");
			if (!head.isNull("game_code")) {
				this.game_code = head.getString("game_code");
			}
			if (!head.isNull("verification_code")) {
				this.verification_code = head.getString("verification_code");
			}
			if (!head.isNull("submitapps")) {
				this.submitapps = head.getString("submitapps");
			}
		}

		if (!json.isNull("res_info")) {
			JSONObject res_info = json.getJSONObject("res_info");
			if (!res_info.isNull("response_code")) {
				this.response_code = res_info.getString("response_code");
			}
			if (!res_info.isNull("response_msg")) {
				this.response_msg = res_info.getString("response_msg");
			}
		}

		if (!json.isNull("body")) {
			JSONObject body = json.getJSONObject("body");
			if (!body.isNull("mid")) {
				this.mid = body.getString("mid");
			}
			if (!body.isNull("game_user_nickname")) {
				this.nickname = body.getString("game_user_nickname");
			}
			if (!body.isNull("game_user_name")) {
				this.username = body.getString("game_user_name");
			}
			if (!body.isNull("maintail")) {
				this.maintail = body.getBoolean("maintail");
			}
			if (!body.isNull("closeurl")) {
				this.closeurl = body.getString("closeurl");
			}
			if (!body.isNull("ad")) {
				JSONObject ad = body.getJSONObject("ad");
				// Unlike the other keys, these four are read without a null check, so an ad object
				// lacking any of them makes the constructor throw.
				this.adTo = new AdTo();
				adTo.ad_name = ad.getString("ad_name");
				adTo.game_name = ad.getString("game_name");
				adTo.channel_name = ad.getString("channel_name");
				adTo.ad_type_name = ad.getString("ad_type_name");
			}
			if (!body.isNull("mobile")) {
				this.mobile = body.getString("mobile");
			}
			if (!body.isNull("is_bind")) {
				// is_bind is read as text and then parsed, so only "true" in any letter case sets
				// the flag, while "1" or "yes" gives false.
				this.isBind = Boolean.parseBoolean(body.getString("is_bind"));
			} else {
				this.isBind = false;
			}

			if (!body.isNull("gift_code")) {
				this.giftCode = body.getString("gift_code");
			}

		}
	}
}
