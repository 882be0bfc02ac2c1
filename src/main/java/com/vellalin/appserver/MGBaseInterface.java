/*
 * Declares the account operations an SDK adapter must offer: login, logout, switching account,
 * anti-addiction notice, user info and sending cpSid, plus destroy and an extra action.
 */
package com.vellalin.appserver;

import android.content.Context;

import com.vellalin.listener.DialogListener;
import com.vellalin.listener.ServiceListener;

interface MGBaseInterface {
	/**
	 * Returns nothing, so the login outcome must reach the caller through the listener.
	 */
	public void mgLogin(Context context, DialogListener listener);
	
	public void mgDestroy(Context context);
	
	public void mgOther(Context context, DialogListener listener);

	/**
	 * 注销账号
	 */
	public void mgLogout(Context context, ServiceListener listener);

	/**
	 * 切换账号
	 */
	public void mgSwitchAccount(Context context, DialogListener listener);

	/**
	 * 主动通知游戏防沉迷
	 */
	public void mgAntiAddiction(String qihooUserId, String accessToken);

	/**
	 * 获取用户信息
	 */
	public void mgUserInfo();

	/**
	 * 发送cpSid
	 */
	public void mgSendCpSid(Context context, String qihuUserId, String cpSid);

}
