/*
 * Turns a JSON version-check reply into a VerInfoTo through the static parse method, which reads
 * only the body section.
 */
package com.vellalin.to;

import org.json.JSONException;
import org.json.JSONObject;

public class VerInfoTo {
	public String apkName;
	public String apkSize;
	public String apkMD5;
	public String mgSdkVersionName;
	public String mgDownloadUrl;
	public String message;
	public String bbsUrl;
	public boolean isNewVersion;
	public boolean forceUpdate;
	
	public boolean disabledDownloadOpen = false;
	public boolean disableFloatDisplay = false;
	
	/**
	 * Returns null when body is missing or null, and otherwise an object whose fields stay null or
	 * false for any absent key. Throws JSONException for text that is not a JSON object, or for a
	 * value of the wrong type, such as "yes" for a boolean key.
	 */
	public static VerInfoTo parse(String jsonStr) throws JSONException{
		VerInfoTo vInfo = null;
		JSONObject json = new JSONObject(jsonStr);
		if (!json.isNull("body")) {
			JSONObject body = json.getJSONObject("body");
			vInfo = new VerInfoTo();
			if (!body.isNull("apkName")) {
				vInfo.apkName = body.getString("apkName");
			}
			if (!body.isNull("mgSdkVersionName")) {
				vInfo.mgSdkVersionName = body.getString("mgSdkVersionName");
			}
			if (!body.isNull("mgDownloadUrl")) {
				vInfo.mgDownloadUrl = body.getString("mgDownloadUrl");
			}
			if (!body.isNull("isNewVersion")) {
				vInfo.isNewVersion = body.getBoolean("isNewVersion");
			}
			if (!body.isNull("apkMD5")) {
				vInfo.apkMD5 = body.getString("apkMD5");
			}
			if (!body.isNull("forceUpdate")) {
				vInfo.forceUpdate = body.getBoolean("forceUpdate");
			}
			if (!body.isNull("apkSize")) {
				vInfo.apkSize = body.getString("apkSize");
			}
			if (!body.isNull("message")) {
				vInfo.message = body.getString("message");
			}
			if(!body.isNull("bbsUrl")){
				vInfo.bbsUrl=body.getString("bbsUrl");
			}
			
			// The explicit false branches restate the field defaults, so both flags stay false
			// unless the server sends them.
			if(!body.isNull("is_download_btn_disable")){
				vInfo.disabledDownloadOpen = body.getBoolean("is_download_btn_disable");
			} else {
				vInfo.disabledDownloadOpen = false;
			}
			
			if(!body.isNull("is_float_disable")){
				vInfo.disableFloatDisplay = body.getBoolean("is_float_disable");
			} else {
				vInfo.disableFloatDisplay = false;
			}
		}
		return vInfo;
	}
	
}
