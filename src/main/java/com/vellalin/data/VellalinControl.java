/*
 * Sends the SDK's server requests and turns the replies into result objects. The constructor picks
 * the base address once, from a debug resource flag. Every call then posts its form map to that
 * base plus the given action path, through one shared MgHttpClient. Each method passes the raw
 * reply to a parser (ResponseTo, Gift.parse, GameInfo.parse or VerInfoTo.parse) and returns null
 * when the reply is null or empty. Parse failures reach the caller as JSONException.
 */
package com.vellalin.data;

import android.content.Context;
import android.text.TextUtils;

import com.vellalin.common.Constants;
import com.vellalin.http.MgHttpClient;
import com.vellalin.to.GameInfo;
import com.vellalin.to.Gift;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.VerInfoTo;
import com.vellalin.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VellalinControl {
    /**
     * One client for the lifetime of this object; it holds the appId and appKey given to the
     * constructor.
     */
    private MgHttpClient httpClient;
    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static VellalinControl vellalinControl;
    
    /**
     * Fixed after construction; every request URL is this string followed directly by actionUrl,
     * with no separator added.
     */
    private String BASE_URL;
    
    public VellalinControl(Context ctx, String appId, String appKey){
    	// The flag is read from a string resource looked up by name; only the exact value "1"
    	// selects the test address, and any other value selects the production address.
    	if("1".equals(ctx.getString(ResourceUtil.getStringId(ctx, "mg_debug_mode")))){
    		BASE_URL = Constants.BASE_URL_TEST;
    	}else{
    		BASE_URL = Constants.BASE_URL_ACTION;
    	}
    	httpClient = new MgHttpClient(ctx, appId, appKey);
    }
    
	/**
	 * Only the first call builds the instance, so later ctx, appId and appKey arguments are
	 * ignored; the check is not synchronized, so two first calls on different threads can each
	 * build one.
	 */
	public static VellalinControl getInstance(Context ctx, String appId, String appKey){
		if(null == vellalinControl)
			vellalinControl = new VellalinControl(ctx, appId, appKey);
		return vellalinControl;
	}
	
	/**
	 * 用户登录
	 * @param actionUrl
	 * @param postParam
	 * @return
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public ResponseTo login(String actionUrl, Map<String, Object> postParam) throws JSONException, UnsupportedEncodingException{
		// The raw reply is printed to standard output before parsing; an empty body yields null
		// rather than a ResponseTo, so callers must check for null.
		String loginJson = httpClient.doPost(BASE_URL + actionUrl, postParam);
		System.out.println("loginJson:"+loginJson);
		if (!TextUtils.isEmpty(loginJson)) {
			ResponseTo responseTo = new ResponseTo(loginJson);
			return responseTo;
		}
		return null;
	}
	
	/**
	 * 服务端请求
	 * @param actionUrl 
	 * @param postParam 
	 * @return
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException 
	 */
	public ResponseTo requestServer(String actionUrl, Map<String, Object> postParam) throws JSONException, UnsupportedEncodingException {
		// Generic endpoint call: same post, log and parse path as login, for any action path.
		String reString = httpClient.doPost(BASE_URL + actionUrl, postParam);
		System.out.println("request:"+reString);
		if (!TextUtils.isEmpty(reString)) {
			ResponseTo responseTo = new ResponseTo(reString);
			return responseTo;
		}
		return null;
	}
	
	/**
	 * Returns null, not an empty list, when the server reply is empty; otherwise Gift.parse
	 * decides the list contents.
	 */
	public List<Gift> giftList(String actionUrl, Map<String, Object> postParam) throws JSONException, UnsupportedEncodingException {
		List<Gift> giftList = null;
		String reString = httpClient.doPost(BASE_URL + actionUrl, postParam);
		System.out.println("request:"+reString);
		if (!TextUtils.isEmpty(reString)) {
			giftList = Gift.parse(reString);
		}
		return giftList;
	}
	
	/**
	 * Same pattern as giftList, parsed with GameInfo.parse.
	 */
	public List<GameInfo> gameList(String actionUrl, Map<String, Object> postParam) throws JSONException, UnsupportedEncodingException {
		List<GameInfo> gameList = null;
		String reString = httpClient.doPost(BASE_URL + actionUrl, postParam);
		System.out.println("request:"+reString);
		if (!TextUtils.isEmpty(reString)) {
			gameList = GameInfo.parse(reString);
		}
		return gameList;
	}
	
	/**
	 * 用户注册
	 * @param actionUrl
	 * @param postParam
	 * @return
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public ResponseTo register(String actionUrl, Map<String, Object> postParam) throws JSONException, UnsupportedEncodingException{
		// Unlike login, the reply is not printed before parsing.
		String reString = httpClient.doPost(BASE_URL + actionUrl, postParam);
		if (!TextUtils.isEmpty(reString)) {
			ResponseTo responseTo = new ResponseTo(reString);
			return responseTo;
		}
		return null;
	}
	
	/**
	 * 注销
	 * @param actionUrl
	 * @param postParam
	 * @return
	 * @throws JSONException
	 */
	public ResponseTo logout(String actionUrl, Map<String, Object> postParam) throws JSONException{
		// Does not declare UnsupportedEncodingException, unlike login and register.
		String reString = httpClient.doPost(BASE_URL + actionUrl, postParam);
		if (!TextUtils.isEmpty(reString)) {
			ResponseTo responseTo = new ResponseTo(reString);
			return responseTo;
		}
		return null;
	}
	
	
	/**
	 * 广告码校验
	 * @param actionUrl
	 * @param postParam
	 * @return
	 * @throws JSONException
	 */
	public ResponseTo adCheck(String actionUrl, Map<String,Object> postParam) throws JSONException{
		// Returns the parsed reply so the caller can read its result code.
		String reString = httpClient.doPost(BASE_URL + actionUrl, postParam);
		if (!TextUtils.isEmpty(reString)) {
			ResponseTo responseTo = new ResponseTo(reString);
			return responseTo;
		}
		return null;
	}
	/**
	 * 获取游戏服务器id
	 * @param actionUrl
	 * @param postParam
	 */
	public void fetchServerId(String actionUrl, Map<String,Object> postParam){
		// The reply is discarded, so this call reports neither success nor failure to its caller.
		httpClient.doPost(BASE_URL + actionUrl, postParam);
	}
	
	/**
	 * 游戏版本升级
	 * @param actionUrl
	 * @return
	 * @throws JSONException
	 */
	public VerInfoTo checkVersionUpdate(String actionUrl) throws JSONException{
		// Posts an empty parameter map, so only the action path identifies the request; the reply
		// is printed, then parsed into a VerInfoTo.
		String reString = httpClient.doPost(BASE_URL + actionUrl, new HashMap<String,Object>());
		System.out.println("version:"+reString);
		if (!TextUtils.isEmpty(reString)) {
			VerInfoTo responseTo = VerInfoTo.parse(reString);
			return responseTo;
		}
		return null;
	}
	
}
