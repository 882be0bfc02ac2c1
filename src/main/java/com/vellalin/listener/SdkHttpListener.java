/*
 * Receives an HTTP response body as a string, or notice of cancellation.
 */
package com.vellalin.listener;

public interface SdkHttpListener {
	public void onResponse(String response); 
	public void onCancelled(); 
}
