/*
 * A single callback carrying a status code and a message, such as 200 and succeed.
 */
package com.vellalin.appserver;

/**
 * Tells the game how the SDK's init ended.
 */
public interface MGCallbackListener {
	public void callback(int status, String msg);
}
