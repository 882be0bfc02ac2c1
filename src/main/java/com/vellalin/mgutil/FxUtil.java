/*
 * Keeps process-wide static state for the floating toolbar and shows or hides the single
 * MGFloatView through it. isShow turns repeated show or cancel calls into no-ops.
 * isDisplayFloatWindow, set from config at init, blocks showing entirely. appId and appKey keep
 * the first non-null values passed in. Both mutating methods are synchronized on the class.
 */
package com.vellalin.mgutil;

import android.content.Context;

import com.vellalin.view.MGFloatView;

public class FxUtil {
	
	// 标识是否显示
	private static boolean isShow = false;
	// 是否横屏
	private static boolean isLandscape;
	// 传入的应用标识
	private static String appId;
	// 传入的应用Key
	private static String appKey;
	// 标识是否显示漂浮窗口
	private static boolean isDisplayFloatWindow=true;
	
	public static synchronized void showFloatWindow(Context context, String appId, String appKey, boolean isLandscape, boolean isInit) {
		if(!isDisplayFloatWindow){
			return;
		}
		// With isInit, a window that is already shown is cancelled and rebuilt instead of being
		// kept.
		if(isInit && isShow) {
			cancelFloatWindow(context);
			isShow = false;
		}
		if(isShow) {
			return ;
		}
		if(FxUtil.appId == null){
			FxUtil.appId = appId;
		}
		if(FxUtil.appKey == null){
			FxUtil.appKey = appKey;
		}
		FxUtil.isLandscape = isLandscape;
		MGFloatView.getInstance(context).showToolTip();
		isShow = true;
	}
	
	/**
	 * 取消浮动窗口
	 * 
	 * @param context
	 */
	public static synchronized void cancelFloatWindow(Context context) {
		System.out.println("进到cancelFloat---isShow"+isShow);
		if (!isShow) {
			return;
		}
		MGFloatView.getInstance(context).hideToolTip(context);
		isShow = false;
	}
	
	public static void setIsDisplayFloatWindow(boolean isDisplayFloatWindow){
		FxUtil.isDisplayFloatWindow=isDisplayFloatWindow;
	}
	
	public static String getAppId() {
		return appId;
	}

	public static String getAppKey() {
		return appKey;
	}
	
	public static boolean getLandscape() {
		return isLandscape;
	}
	public static void setShow(boolean isShow){
		FxUtil.isShow = isShow;
	}
}
