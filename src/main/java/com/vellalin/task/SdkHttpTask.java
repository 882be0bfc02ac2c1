/*
 * Sends one JSON request to the SDK server on a background thread and hands the response text to
 * an SdkHttpListener on the main thread. The three-argument constructor picks the base URL,
 * creates the HTTP client and builds the device header map once. doPost or doGet then stores the
 * listener and calls execute, and an AsyncTask can be executed only once, so each request needs a
 * new instance. doInBackground sends a POST when a body map was set and a GET otherwise. The
 * session id learned from a successful POST is kept in the static JSSESSID and sent as a cookie by
 * every later instance.
 */
package com.vellalin.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.vellalin.listener.SdkHttpListener;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Sysinfo;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkHttpTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "SdkHttpTask";
    
    /**
     * Server root chosen from the debug-mode flag in the constructor; doPost and doGet prepend it
     * to the relative url.
     */
    private String BASE_URL;
    
    /**
     * Upper bound on attempts in doInBackground; mRetryCount starts at 0 and the loop stops once
     * it reaches this value, so at 1 it makes a single request.
     */
    private static final int MAX_RETRY_TIME = 1;
    
    /**
     * Reset to 0 before each execute and counted up after each attempt.
     */
    private int mRetryCount;
    
    /**
     * Receives either the result or the cancellation, and is cleared after delivery so no second
     * callback can reach it.
     */
    private SdkHttpListener mListener;

    private Context mContext;
    
    /**
     * body and head fields of the request
     */
    private Map<String, Object> bodyMap;
    /**
     * Built once per instance by buildHeadMap; every POST puts a fresh verification_code into it,
     * replacing the previous one.
     */
    private Map<String, Object> headMap;
    
    private DefaultHttpClient httpClient;
    private String app_id;
    private String app_key;
    /**
     * Static, so the session id is shared by every instance in the process; it is updated from the
     * JSESSIONID cookie of a 200 POST response, saved under "mg_prefix_scode", and sent back by
     * both doPost and doGet.
     */
    public static String JSSESSID=null;
    
    
    public SdkHttpTask() {}
    
    private SdkHttpTask(Context context) {
    	mContext=context;
    }
    
    public SdkHttpTask(Context context,String appId,String appKey) {
        mContext=context;
        
        // The resource is looked up by name through ResourceUtil; only the exact string "1"
        // selects the test server, and any other value selects the production one.
        if("1".equals(context.getString(ResourceUtil.getStringId(context,"mg_debug_mode")))){
        	BASE_URL="http://test.sdkserver.example:8080";
        }else{
        	BASE_URL="https://app.sdkserver.example:8080";
        }
        
        httpClient = new DefaultHttpClient();
        
        app_id=appId;
        app_key=appKey;
        
        // Device details are read once here, so every request from this instance carries the
        // values as they were at construction.
        Sysinfo mSysinfo = new Sysinfo(context);
        headMap = buildHeadMap(mSysinfo);
    }
    
    /* Post url and post data entrance */
    public void doPost(SdkHttpListener listener,Map<String, Object> bodyMap,String url) {
        mListener = listener;
        // A non-null bodyMap is what makes doInBackground send a POST; doGet(listener, url) leaves
        // it null.
        this.bodyMap=bodyMap;
        mRetryCount=0;
        System.out.println("url:"+BASE_URL+url);
        execute(BASE_URL+url);
    }
    
    /**
     * Leaves bodyMap untouched, so it sends a GET only on an instance that never had a body set.
     */
    public void doGet(SdkHttpListener listener,String url) {
        mListener = listener;
        mRetryCount=0;
        execute(BASE_URL+url);
    }
    
    /**
     * An attempt ends the loop whenever it yields a non-null string, and doPost and doGet report
     * failures as text such as "doPostError" or "Error Response: ...", so failures go to the
     * listener instead of being retried.
     */
    @Override
    protected String doInBackground(String... params) {
        String responseData = null;
        while (responseData == null && mRetryCount < MAX_RETRY_TIME) {
            // Checked before each attempt so that a task cancelled while it waits to run sends no
            // request.
            if (isCancelled())
                return null;
            String uri = params[0];
            if (!isCancelled()) {
                responseData = bodyMap == null ? doGet(uri) : doPost(uri,bodyMap);
            }
            mRetryCount++;
        }
        return responseData;
    }
    
    /**
     * Returns the body on HTTP 200, "Error Response: " plus the status line on any other status,
     * the exception message on a transport failure, and "doPostError" when the request JSON cannot
     * be built.
     */
    public String doPost(String url,Map<String, Object> bodyMap) {
        String requestData = buildRequestData(bodyMap);
        if (requestData == null) {
            return "doPostError";
        }
        // request data carries authorization codes and device ids, so only its size is logged
        Log.v("VellalinHttp", "sendData length:" + requestData.length());
        System.out.println("requestData length:"+requestData.length());
        
        HttpPost post = new HttpPost(url);
        
        // set default back string
        String strResult = "doPostError";
        
        // EntityTemplate writes the body through the producer at the moment the client sends the
        // request.
        MgContentProducer cp = new MgContentProducer(requestData);

        HttpEntity entity = new EntityTemplate(cp);
        
        post.setEntity(entity);
        HttpResponse response = null;
        
        try {
        	
            // Each instance has its own DefaultHttpClient and cookie store, so the static id is
            // what carries the session from one instance to the next.
            if(null != JSSESSID){
            	post.setHeader("Cookie", "JSESSIONID=" + JSSESSID);  
            }
            
            response = httpClient.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils.toString(response.getEntity());
                
                // keep the session id for later requests
                CookieStore mCookieStore = httpClient.getCookieStore();
                List<Cookie> cookies = mCookieStore.getCookies();
                // Takes the first JSESSIONID cookie in the store; when there is none, JSSESSID
                // keeps its earlier value.
                for (int i = 0; i < cookies.size(); i++) { 
                	if("JSESSIONID".equals(cookies.get(i).getName())){
                		JSSESSID = cookies.get(i).getValue();
                		Util.setValueFromSharedPreferences("mg_prefix_scode", JSSESSID, mContext);
                		break;
                	}
                }
            } else {
                strResult = "Error Response: " + response.getStatusLine().toString();
                // The body of a non-200 response is consumed so the connection is released before
                // the error text is returned.
                EntityUtils.consume(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            // String.valueOf turns a null exception message into the text "null", so the listener
            // always gets a string here.
            strResult = String.valueOf(e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            strResult = String.valueOf(e.getMessage());
            e.printStackTrace();
        }
        
        return strResult;
    }
    
    /**
     * Follows the same result rules as doPost(url, bodyMap) without a request body;
     * ClientProtocolException is an IOException and lands in the single handler.
     */
    private String doGet(String url) {
        HttpGet get = new HttpGet(url);
        if(null != JSSESSID){
            get.setHeader("Cookie", "JSESSIONID=" + JSSESSID);
        }
        try {
            HttpResponse response = httpClient.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity());
            }
            EntityUtils.consume(response.getEntity());
            return "Error Response: " + response.getStatusLine().toString();
        } catch (IOException e) {
            e.printStackTrace();
            return String.valueOf(e.getMessage());
        }
    }
    
    /**
     * Produces {"head": ..., "body": ...}; the verification code comes from String.hashCode of the
     * body's JSON text, so a body whose text hashes to -12345 passes the string "-12345" with
     * app_key to ThreeDES.desedeEncoder.
     */
    private String buildRequestData(Map<String, Object> bodyMap) {
        JSONObject requestData = new JSONObject();
        JSONObject head =null;
        JSONObject body = null;
        try {
            body = mapToJsonObject(bodyMap);
            String hashcode = String.valueOf(body.toString().hashCode());
            headMap.put("verification_code", new ThreeDES().desedeEncoder(hashcode, app_key));
            head = mapToJsonObject(headMap);
            
            requestData.put("head",head);
            requestData.put("body", body);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure, including one from the encoder, yields null, which doPost turns into
            // "doPostError".
            return null;
        }catch(Exception e){
        	e.printStackTrace();
        	return null;
        }
        
        return requestData.toString();
    }
    
    /**
     * Reads app_id and mContext, so the constructor must assign both before calling it.
     */
    private Map<String, Object> buildHeadMap(Sysinfo mSysinfo) {
        Map<String, Object> headMap = new HashMap<String, Object>();
        headMap.put("game_code", app_id);
        // channel string has the form "channel_code|ad_code"
        String channel_ad_code = Util.getChannel(mContext);
        // split takes a regex, so the pipe is escaped; a channel string "abc|xyz" gives
        // channel_code "abc" and ad_code "xyz".
        String[] channelAdStrings = channel_ad_code.split("\\|");
        String channel_code = channelAdStrings[0];
        String ad_code = channelAdStrings[1];
        headMap.put("ad_code", ad_code);
        headMap.put("channel_code", channel_code);
        headMap.put("vellalin_sdk_version",Util.getVellalinSDKVersion(mContext));
        headMap.put("other_game_list", Util.getAppList(mContext));
    
        headMap.put("phone_type", mSysinfo.getModel());
        headMap.put("android_sdk_version", mSysinfo.getSdkVersion());
        headMap.put("imei", mSysinfo.getDeviceId());
        // Height comes first, so a height of 1920 and a width of 1080 give "1920*1080".
        headMap.put("screen_resolution",  mSysinfo.getDisplayHeight()+"*"+mSysinfo.getDisplayWidth());
        headMap.put("network_type", String.valueOf(mSysinfo.getNetworkType()));
        headMap.put("last_login_ip",(mSysinfo.getDeviceIpAddress()));
        headMap.put("access_type","1");
        headMap.put("game_version_name",Util.getGameVersionName(mContext));
        headMap.put("game_version_code",Util.getGameVersionCode(mContext));
        return headMap;
    }
    
    class MgContentProducer implements ContentProducer{  
        private String data;

        public MgContentProducer(String data) {
            this.data = data;
        }
        
        /**
         * Flushing before close pushes the buffered characters through the UTF-8 encoder into the
         * stream HttpClient supplies.
         */
        public void writeTo(OutputStream outstream) throws IOException {  
            Writer writer = new OutputStreamWriter(outstream, "UTF-8");   
            writer.write(data);
            writer.flush();
            writer.close();  
        }   
    }

    
    /**
     * Copies entries one to one; JSONObject.put with a null value removes the key, so null entries
     * are left out of the JSON.
     */
    private JSONObject mapToJsonObject(Map<String, Object> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            jsonObject.put(key, map.get(key));
        }
        return jsonObject;
    }
    
    /**
     * Runs on the main thread after a cancel; the listener is told once and then dropped, and
     * onPostExecute skips a cancelled task, so at most one of the two callbacks reaches it.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mListener != null) {
            mListener.onCancelled();
            mListener = null;
        }
    }
    
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // isCancelled is checked again because a cancel can arrive after doInBackground has
        // returned.
        if (mListener != null && !isCancelled()) {
            mListener.onResponse(result);
            mListener = null;
        }
    }
}
