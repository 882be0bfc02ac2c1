/*
 * Implements the SDK entry points on top of MGBaseAbstract: init, login, logout, server-id
 * reporting, payment and the floating toolbar. mgInit must run first. It stores the Context used
 * by the no-argument toolbar methods, creates the shared imageLoader, and reads the toolbar
 * setting that mgDestroy checks later. Logout and server-id reporting run on AsyncTasks that call
 * VellalinControl with the appId and appKey held by the base class. Login and payment pass their
 * listeners to activities and to a dialog through static fields or constructors, and results come
 * back only through those listeners.
 */
package com.vellalin.mg;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellalin.activity.MGInitActivity;
import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.common.PaymentTO;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.ImageLoader;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.MGDialog;
import com.vellalin.view.MGFloatView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Vellalin extends MGBaseAbstract {
	private LogoutTask logoutTask;
	/**
	 * Set in mgInit and passed on to the login activities, the payment dialog and the float
	 * window.
	 */
	private boolean isLandscape;
	/**
	 * Assigned only by mgInit; while it is null, the no-argument toolbar methods do nothing.
	 */
	private Context context;
	public static ImageLoader imageLoader;
	// 是否显示工具条
	private boolean displayToolbar;

	/**
	 * Takes the logout URL as its single parameter and posts an empty body to it.
	 */
	class LogoutTask extends AsyncTask<String, Void, ResponseTo> {
		Context context;
		ServiceListener listener;

		LogoutTask(Context context, ServiceListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected ResponseTo doInBackground(String... params) {
			ResponseTo responseTo = null;
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			try {
				responseTo = VellalinControl.getInstance(context, appId, appKey)
						.logout(params[0], bodyMap);
			} catch (JSONException e) {
				// A JSONException becomes a failed response, so onPostExecute reports it through
				// onVellalinError instead of receiving a null result.
				responseTo = new ResponseTo();
				responseTo.response_msg = e.getMessage();
				responseTo.response_code = "VellalinError";
			}
			return responseTo;
		}

		@Override
		protected void onPostExecute(ResponseTo result) {
			// On ResponseCode.normal the cached user and the stored preferences are cleared before
			// onComplete. A later mgLogin then finds no saved username and signature and opens
			// MGLoginActivity.
			if (ResponseCode.normal.equals(result.response_code)) {
				if (listener != null) {
					FloatApplication.user = null;
					Util.clearFormSharedPreferences(context);
					listener.onComplete(new Bundle());
				}
			} else {
				if (listener != null) {
					listener.onVellalinError(new VellalinError(result.response_msg));
				}
			}
		}
	}

	/**
	 * Reports the game server a user chose. The parameters are the URL, the user id and the server
	 * code, in that order, and the response is discarded.
	 */
	class SendCpSid extends AsyncTask<String, Void, Void> {
		Context context;

		SendCpSid() {

		}

		SendCpSid(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... params) {
			Map<String, Object> bodyMap = new HashMap<String, Object>();
			bodyMap.put("user_id", params[1]);
			bodyMap.put("cp_game_server_code", params[2]);

			VellalinControl.getInstance(context, appId, appKey).fetchServerId(
					params[0], bodyMap);
			return null;
		}
	}

	/**
	 * 初始化
	 * 
	 * @param appId
	 * @param appKey
	 */
	public Vellalin(String appId, String appKey) {
		super(appId, appKey);
	}

	@Override
	public void mgInit(Context context, boolean isLandscape,
			MGCallbackListener callbackListener) {
		this.context=context;
		imageLoader=new ImageLoader(context);
		// Both listeners are assigned before init starts, so they are already in place when init
		// reports back.
		MGInitActivity.callbackListener = callbackListener;
		this.isLandscape = isLandscape;
		setDisplayToolTip();
		MGInit.callbackListener = callbackListener;
		new MGInit().init(context, isLandscape, appId, appKey);
	}

	/**
	 * 根据配置决定是否显示悬浮图标
	 * **/
	private void setDisplayToolTip() {
		// parseBoolean returns true only for "true" (ignoring case), so any other value, such as
		// "no", turns the toolbar off. A missing resource throws, and the toolbar falls back to
		// on.
		displayToolbar = true;
		try {
			displayToolbar = Boolean.parseBoolean(this.context
					.getResources()
					.getString(
							ResourceUtil.getStringId(this.context,
									"mg_displayToolTip")));
		} catch (Exception e) {
			displayToolbar = true;
		}
		System.out.println("diaplayToolBar:" + displayToolbar);
		// With this set to false, FxUtil.showFloatWindow returns at once and never shows the
		// window.
		FxUtil.setIsDisplayFloatWindow(displayToolbar);
	}

	@Override
	public void mgLogin(Context context, DialogListener listener) {
		Intent intent;
		String usn = Util.getValueFromSharedPreferencesSave(
				"mg_prefix_username", context);
		String sig = Util.getValueFromSharedPreferencesSave(
				"mg_prefix_sig", context);
		// A saved username and signature together send the user to MGLoginingActivity. If either
		// is empty, MGLoginActivity is used instead, and the listener goes to that activity's
		// static field.
		if (!TextUtils.isEmpty(usn) && !TextUtils.isEmpty(sig)) {
			MGLoginingActivity.listener = listener;
			intent = new Intent(context, MGLoginingActivity.class);
		} else {
			MGLoginActivity.listener = listener;
			intent = new Intent(context, MGLoginActivity.class);
		}
		// Needed because the caller's Context may not be an Activity, and Android requires a new
		// task when starting an activity from such a Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("orientation_landscape", this.isLandscape);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		context.startActivity(intent);
	}

	@Override
	public void mgSendCpSid(Context context, String uid, String sid) {
		SendCpSid sendCpSid = new SendCpSid(context);
		sendCpSid.execute(Constant.MEMVER_FETCH_SERVER_URL, uid, sid);
	}

	@Override
	public void mgLogout(Context context, ServiceListener listener) {
		LogoutTask logoutTask = new LogoutTask(context, listener);
		logoutTask.execute(Constant.MEMBER_LOGOUT_URL);

	}

	@Override
	public void mgUserInfo() {

	}

	@Override
	public void mgPayment(Context context, PaymentTO payment,
			PaymentListener paymentListener) {
		String url;
		String debugMode = context.getString(ResourceUtil.getStringId(context,
				"mg_debug_mode"));
		// An mg_debug_mode value of exactly "1" selects the test endpoint; any other value selects
		// the production one.
		if ("1".equals(debugMode)) {
			url = "http://test.pay.example:8080/payment.jsp";
		} else {
			url = "https://app.pay.example:8080/payment.jsp";
		}

		int res = context
				.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
		if (res != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context,
					"Application require permission to access the Internet");
		} else {
			String channel_ad_code = Util.getChannel(context);
			// Util.getChannel must return the channel and ad codes joined by '|'. For example,
			// "c01|a07" gives channelcode "c01" and adcode "a07".
			String[] channelAdStrings = channel_ad_code.split("\\|");
			payment.channelcode = channelAdStrings[0];
			payment.adcode = channelAdStrings[1];
			// bakurl is the same prefix that MGPayWebViewClient watches for, so the server's final
			// redirect is what closes the dialog.
			payment.bakurl = Constant.REDIRECT_URI_PAYMENT;
			payment.timestamp = String.valueOf(System.currentTimeMillis());
			MGDialog dialog = new MGDialog(context, this.isLandscape,
					genUrl(url, payment), paymentListener);
			dialog.setWebViewClient(new MGPayWebViewClient(paymentListener,
					dialog));
			// The dialog cannot be dismissed by the user, so only the redirect or a load error
			// ends it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	class MGPayWebViewClient extends WebViewClient {
		private ProgressDialog progressDialog;
		private Dialog dialog;
		private PaymentListener listener;

		public MGPayWebViewClient(PaymentListener listener, Dialog dialog) {
			this.progressDialog = new ProgressDialog(dialog.getContext());
			this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.progressDialog.setMessage("正在加载...");
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// Any URL under the redirect prefix ends the flow. "pay_success" is checked before
			// "pay_fail", and any other URL reports "back", for example when the user leaves the
			// page.
			if (url.startsWith(Constant.REDIRECT_URI_PAYMENT)) {
				Bundle values = new Bundle();
				if (url.contains("pay_success")) {
					values.putString("state", "success");
				} else if (url.contains("pay_fail")) {
					values.putString("state", "fail");
				} else {
					values.putString("state", "back");
				}
				this.listener.onComplete(values);
				dialog.dismiss();
				return true;
			}

			// Every other URL loads inside the same WebView, and returning true marks the
			// navigation as handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("mgdialog", "[description:" + description + "] [errorCode:"
					+ errorCode + "] [failingUrl:" + failingUrl + "]");
			// A load error also ends the payment: the listener gets onError and the dialog closes.
			this.listener.onError(new Error(description));
			this.dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress dialog is shown on every page start and dismissed on page finish, so
			// each redirect flashes it briefly.
			this.progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Only usn and nickname are URL-encoded; the other fields are appended in their plain string
	 * form.
	 */
	private String genUrl(String url, PaymentTO payment) {
		String query = new StringBuilder("uid=").append(payment.uid)
				.append("&gid=").append(payment.gid).append("&sid=")
				.append(payment.sid).append("&usn=")
				.append(URLEncoder.encode(payment.usn)).append("&nickname=")
				.append(URLEncoder.encode(payment.nickname)).append("&timestamp=")
				.append(payment.timestamp).append("&eif=")
				.append(payment.eif).append("&channelcode=")
				.append(payment.channelcode).append("&adcode=")
				.append(payment.adcode).append("&bakurl=").append(payment.bakurl)
				.append("&fixedmoney=").append(payment.fixedmoney)
				.append("&paymoney=").append(payment.paymoney).toString();
		return url.indexOf("?") > -1 ? url + query : url + "?"
				+ query;
	}

	@Override
	public void mgShowToolbar() {
		try {
			if (this.context != null) {
				// Clearing FxUtil's shown flag first lets showFloatWindow get past its isShow
				// guard, so the window is shown again even if it was already marked as shown.
				FxUtil.setShow(false);
				FxUtil.showFloatWindow(this.context, this.appId, this.appKey,
						this.isLandscape, false);
			}
		} catch (Exception e) {
			Log.e("ToolBar",
					"显示工具条错误:" + e.getMessage());
		}
	}

	@Override
	public void mgHideToolbar() {
		try {
			if (this.context != null) {
				// Setting the flag to true forces cancelFloatWindow past its early return, so the
				// window is hidden whatever the flag held before.
				FxUtil.setShow(true);
				FxUtil.cancelFloatWindow(this.context);
			}
		} catch (Exception e) {
			Log.e("ToolBar",
					"隐藏工具条错误:" + e.getMessage());
		}
	}

	/**
	 * Same as the no-argument version, but uses the caller's Context, so it does not depend on the
	 * Context stored by mgInit.
	 */
	@Override
	public void mgShowToolbar(Context context) {
		try {
			if (context != null) {
				FxUtil.setShow(false);
				FxUtil.showFloatWindow(context, this.appId, this.appKey,
						this.isLandscape, false);
			}
		} catch (Exception e) {
			Log.e("ToolBar",
					"显示工具条错误:" + e.getMessage());
		}
	}

	@Override
	public void mgHideToolbar(Context context) {
		try {
			if (context != null) {
				FxUtil.setShow(true);
				FxUtil.cancelFloatWindow(context);
			}
		} catch (Exception e) {
			Log.e("ToolBar",
					"隐藏工具条错误:" + e.getMessage());
		}
	}

	/**
	 * 销毁Toolbar悬浮窗口
	 * 
	 */
	@Override
	public void mgDestroy(Context context) {
		// With the toolbar turned off, only the base cleanup runs. With it on, the float view's
		// tooltip is destroyed first. If the context is also null, nothing is done.
		if (!displayToolbar) {
			super.mgDestroy(context);
		} else {
			if (context != null) {
				MGFloatView mgf = MGFloatView.getInstance(context);
				mgf.destroyToolTip();
				super.mgDestroy(context);
			}
		}
	}

}
