/*
 * A thin wrapper that builds one SdkHttpTask from the context, app id and app key, and forwards
 * every post to it, returning its reply unchanged.
 */
package com.vellalin.http;

import android.content.Context;

import com.vellalin.task.SdkHttpTask;

import java.util.Map;

/**
 * Posts a request body to the SDK server and hands back the reply text, by way of SdkHttpTask.
 */
public class MgHttpClient {
	private SdkHttpTask sdkHttpTask;

	public MgHttpClient(Context ctx, String appId, String appKey) {
		sdkHttpTask = new SdkHttpTask(ctx, appId, appKey);
	}

	public String doPost(String url, Map<String, Object> map) {
		return sdkHttpTask.doPost(url, map);
	}
}
