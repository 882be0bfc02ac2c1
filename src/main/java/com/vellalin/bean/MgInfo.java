/*
 * Holds a login response and builds it from JSON with "head", "body" and "res_info" objects.
 * parseJson fills the game and response fields, and it fills tokenInfo only when the "qiHu_data"
 * section reports status "ok". extractUserId and extractInfo are only filled through their
 * setters.
 */
package com.vellalin.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MgInfo {
	
	private String response_code;
	
	private String response_msg;
	
	private String qihooUserId;
	
	private String game_code;
	
	private String game_user_name;
	
	private String game_user_nickname;
	
	private String mid;
	
	private String extractUserId;
	
	private TokenInfo tokenInfo;
	
	private Object extractInfo;

	public String getResponse_code() {
		return response_code;
	}

	public void setResponse_code(String response_code) {
		this.response_code = response_code;
	}

	public String getResponse_msg() {
		return response_msg;
	}

	public void setResponse_msg(String response_msg) {
		this.response_msg = response_msg;
	}

	public String getGame_user_name() {
		return game_user_name;
	}

	public void setGame_user_name(String game_user_name) {
		this.game_user_name = game_user_name;
	}

	public String getGame_user_nickname() {
		return game_user_nickname;
	}

	public void setGame_user_nickname(String game_user_nickname) {
		this.game_user_nickname = game_user_nickname;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	/**
	 * Returns null for null or empty input; otherwise always returns an object, even if parsing
	 * stops partway. Fields read before the failing key stay set and later ones stay null. For
	 * example, a missing "mid" leaves game_code and the names set but both response fields null.
	 */
	public static MgInfo parseJson(String json) {
		MgInfo mgInfo = null;
		if (!TextUtils.isEmpty(json)) {
			mgInfo = new MgInfo();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(json);
				// These objects and game_code, mid, response_code and response_msg are required:
				// getJSONObject and getString throw when a key is absent.
				JSONObject headObject = jsonObj.getJSONObject("head");
				String game_code = headObject.getString("game_code");
				mgInfo.setGame_code(game_code);
				
				JSONObject bodyObject = jsonObj.getJSONObject("body");
				// Both name keys are optional and are skipped when absent or JSON null.
				if (!bodyObject.isNull("game_user_name")) {
					String game_user_name = bodyObject.getString("game_user_name");
					mgInfo.setGame_user_name(game_user_name);
				}
				if (!bodyObject.isNull("game_user_nickname")) {
					String game_user_nickname = bodyObject.getString("game_user_nickname");
					mgInfo.setGame_user_nickname(game_user_nickname);
				}
				String mid = bodyObject.getString("mid");
				mgInfo.setMid(mid);
				
				// Read after body, so any error in the body leaves the response code and message
				// unset.
				JSONObject resInfoObject = jsonObj.getJSONObject("res_info");
				String response_code = resInfoObject.getString("response_code");
				String response_msg = resInfoObject.getString("response_msg");
				mgInfo.setResponse_code(response_code);
				mgInfo.setResponse_msg(response_msg);
				
				// The section itself is optional, but inside it status, qihu_user_id and data are
				// required. qihooUserId is stored whatever the status is.
				if (!bodyObject.isNull("qiHu_data")) {
					JSONObject qihuDataObject = bodyObject.getJSONObject("qiHu_data");
					String status = qihuDataObject.getString("status");
					String qihooUserId = qihuDataObject.getString("qihu_user_id");
					mgInfo.setQihooUserId(qihooUserId);
					JSONObject dataJsonObj;
					// data is fetched before the status check, so it must exist even when the
					// status is not "ok".
					dataJsonObj = qihuDataObject.getJSONObject("data");
					if (status != null && status.equals("ok")) {
						String access_token = dataJsonObj.getString("access_token");
						// getLong also accepts a numeric string; a non-numeric value throws and no
						// token is stored.
						Long expiresIn = dataJsonObj.getLong("expires_in");
						String scope = dataJsonObj.getString("scope");
						String refresh_token = dataJsonObj.getString("refresh_token");
						TokenInfo tokenInfo = new TokenInfo();
						tokenInfo.setAccessToken(access_token);
						tokenInfo.setExpiresIn(expiresIn);
						tokenInfo.setScope(scope);
						tokenInfo.setRefreshToken(refresh_token);
						mgInfo.setTokenInfo(tokenInfo);
					}
				}
			} catch (JSONException e) {
				// Errors are only printed, so a caller can tell a partial parse only by the null
				// fields.
				e.printStackTrace();
			} 
		}
		return mgInfo;
	}

	public String getGame_code() {
		return game_code;
	}

	public void setGame_code(String game_code) {
		this.game_code = game_code;
	}

	public String getExtractUserId() {
		return extractUserId;
	}

	public void setExtractUserId(String extractUserId) {
		this.extractUserId = extractUserId;
	}

	public Object getExtractInfo() {
		return extractInfo;
	}

	public void setExtractInfo(Object extractInfo) {
		this.extractInfo = extractInfo;
	}

	public String getQihooUserId() {
		return qihooUserId;
	}

	public void setQihooUserId(String qihooUserId) {
		this.qihooUserId = qihooUserId;
	}

	public TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	public void setTokenInfo(TokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}
	
}
