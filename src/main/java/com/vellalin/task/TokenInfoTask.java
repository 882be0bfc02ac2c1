/*
 * Posts an authorization code, with an optional game user name and uin, to the SDK server and
 * passes the parsed MgInfo to a TokenInfoListener. One TokenInfoTask tracks a single request: a
 * new doRequest cancels the one in flight, and each callback clears currentTask only if it still
 * refers to its own task.
 */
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

    private SdkHttpTask currentTask;

    public static TokenInfoTask newInstance() {
        return new TokenInfoTask();
    }

    public void doRequest(Context context, String code, String appId, String appKey,
            TokenInfoListener listener, String requestUrl) {
        // Empty strings, not nulls, are passed for the user fields, so those keys stay present in
        // the body JSON.
        doRequest(context,code, appId, appKey, listener, requestUrl, "", "");
    }

    public void doRequest(Context context,String code, String appId, String appKey,
            TokenInfoListener listener, String requestUrl, String gameUserName, String gameUin) {

        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("code", code);
        bodyMap.put("game_user_name", gameUserName);
        bodyMap.put("uin", gameUin);
        // Cancelling the previous task makes its listener call onGotMgInfo(null), so the caller
        // may receive a null result for the older request before this one answers.
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        final SdkHttpTask task = new SdkHttpTask(context, appId, appKey);
        currentTask = task;
        task.doPost(new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                // the response carries token data, so only its size is logged
                Log.d(TAG, "onResponse length=" + (response == null ? 0 : response.length()));
                MgInfo mgInfo = MgInfo.parseJson(response);
                listener.onGotMgInfo(mgInfo);
                // The identity check stops a late callback from an older task from clearing the
                // reference to a newer one.
                if (currentTask == task) {
                    currentTask = null;
                }
            }

            @Override
            public void onCancelled() {
                listener.onGotMgInfo(null);
                if (currentTask == task) {
                    currentTask = null;
                }
            }
        }, bodyMap,requestUrl);
        Log.d(TAG, "doRequest completed, url=" + requestUrl);
    }

    public boolean doCancel() {
        return currentTask != null ? currentTask.cancel(true) : false;
    }

}
