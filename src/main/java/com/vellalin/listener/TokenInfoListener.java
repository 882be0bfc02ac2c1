/*
 * Implementers must check the argument for null before reading it, because a cancelled request
 * passes null.
 */
package com.vellalin.listener;

import com.vellalin.bean.MgInfo;

/**
 * Receives the reply of TokenInfoTask: the MgInfo, or null when the request was cancelled.
 */
public interface TokenInfoListener {
	public void onGotMgInfo(MgInfo mgInfo);
}
