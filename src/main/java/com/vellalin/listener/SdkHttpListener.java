package com.vellalin.listener;

public interface SdkHttpListener {
	public abstract void onResponse(String response); 
	public abstract void onCancelled(); 
}
