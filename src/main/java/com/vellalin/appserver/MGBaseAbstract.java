/*
 * Base class for SDK adapters: it gives empty default bodies to the account, toolbar, lifecycle
 * and extra-data hooks and leaves mgInit abstract. A single instance is shared process-wide.
 * getInstance builds it by reflection from a subclass's (String, String) constructor and keeps it
 * in a static field, so only the first call's class, appId and appKey take effect.
 */
package com.vellalin.appserver;

import android.content.Context;
import android.view.View;

import com.vellalin.bean.UserInfo;
import com.vellalin.bean.UserTokenInfo;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.ServiceListener;

import java.lang.reflect.Constructor;

public abstract class MGBaseAbstract implements MGBaseInterface,
		MGPaymentInterface, MGToolbarInterface {

	/**
	 * Holds the shared instance; set once by getInstance and never cleared in this class.
	 */
	private static MGBaseAbstract vellalin;

	protected String appId;
	protected String appKey;

	protected MGBaseAbstract(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	@Override
	public void mgSwitchAccount(Context context, DialogListener listener) {
	}

	@Override
	public void mgAntiAddiction(String qihooUserId, String accessToken) {
	}

	@Override
	public void mgShowToolbar(View toolBar) {
	}

	@Override
	public void mgHideToolbar(View toolBar) {

	}

	public void mgShowToolbar(Context context) {
	}

	public void mgHideToolbar(Context context) {
	}

	public void mgShowToolbar() {
	}

	public void mgHideToolbar() {
	}

	public void setDkSuspendWindowCallBack(Context context, DialogListener listener) {
	}

	public void setMgLogoutListener(ServiceListener logoutListener) {
	}

	public abstract void mgInit(Context context, boolean isLandscape,
			MGCallbackListener listener);

	/**
	 * 获取sdk实例，一般通过单例模式调用
	 */
	public static MGBaseAbstract getInstance(Class<?> clazz, Context context,
			String appId, String appKey) {
		try {
			// Only the first call constructs; later calls return the stored object even if clazz,
			// appId or appKey differ.
			if (MGBaseAbstract.vellalin == null) {
				// getConstructor finds only public constructors, so the subclass needs a public
				// constructor taking exactly two Strings.
				Constructor<?> cts = clazz.getConstructor(String.class,
						String.class);
				MGBaseAbstract.vellalin = (MGBaseAbstract) cts.newInstance(appId,
						appKey);
			}
			return MGBaseAbstract.vellalin;
		} catch (Exception e) {
			// Any reflection or cast failure is rethrown unchecked, wrapping the cause.
			throw new IllegalArgumentException(e);
		}
	}

	public void mgSubmitExtendData(UserInfo data) {
	}
	
	@Override
	public void mgDestroy(Context context) {
	}

	@Override
	public void mgOther(Context context, DialogListener listener) {
	}

	public void mgPause(Context context) {
	}

	public void mgResume(Context context) {
	}

	public UserTokenInfo mgGetUserInfo() {
		// Returns null unless a subclass overrides it.
		return null;
	}

}
