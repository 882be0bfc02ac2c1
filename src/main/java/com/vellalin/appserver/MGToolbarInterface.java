/*
 * Declares showing and hiding a floating window passed as a View.
 */
package com.vellalin.appserver;

import android.view.View;

interface MGToolbarInterface {

	/**
	 * 显示悬浮窗
	 */
	public void mgShowToolbar(View toolbar);

	/**
	 * 隐藏悬浮窗
	 */
	public void mgHideToolbar(View toolbar);

}
