package com.vellalin.task;

import android.content.Context;
import android.util.Log;

import com.vellalin.bean.MgInfo;
import com.vellalin.listener.SdkHttpListener;
import com.vellalin.listener.TokenInfoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests token info for an authorization code from the SDK server.
 */
public class TokenInfoTask {

    private static final String TAG = "TokenInfoTask";

    private SdkHttpTask sSdkHttpTask;

    public static TokenInfoTask newInstance() {
        return new TokenInfoTask();
    }

    public void doRequest(Context context, String code, String appId, String appKey,
            TokenInfoListener listener, String RequestUrl) {
        doRequest(context,code, appId, appKey, listener, RequestUrl, "", "");
    }

    public void doRequest(Context context,String code, String appId, String appKey,
            TokenInfoListener listener, String RequestUrl, String gameUserName, String gameUin) {

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("code", code);
        bodyMap.put("game_user_name", gameUserName);
        bodyMap.put("uin", gameUin);
        if (sSdkHttpTask != null) {
            sSdkHttpTask.cancel(true);
        }
        final SdkHttpTask task = new SdkHttpTask(context, appId, appKey);
        sSdkHttpTask = task;
        task.doPost(new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                // the response carries token data, so only its size is logged
                Log.d(TAG, "onResponse length=" + (response == null ? 0 : response.length()));
                MgInfo mgInfo = MgInfo.parseJson(response);
                listener.onGotMgInfo(mgInfo);
                if (sSdkHttpTask == task) {
                    sSdkHttpTask = null;
                }
            }

            @Override
            public void onCancelled() {
                listener.onGotMgInfo(null);
                if (sSdkHttpTask == task) {
                    sSdkHttpTask = null;
                }
            }
        }, bodyMap,RequestUrl);
        Log.d(TAG, "doRequest completed, url=" + RequestUrl);
    }

    public boolean doCancel() {
        return sSdkHttpTask != null ? sSdkHttpTask.cancel(true) : false;
    }

}
