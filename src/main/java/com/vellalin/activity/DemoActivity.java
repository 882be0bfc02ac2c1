/*
 * Builds a screen of buttons that call each SDK entry point through MGBaseAbstract.getInstance
 * with Vellalin.class: init when the activity is created, then login, reading stored account
 * values, sending a server id, logout, payment, and showing or hiding the floating toolbar.
 * Results come back through listener callbacks and are shown with Util.alert or Util.showToast.
 * The info, send and payment buttons read account fields from shared preferences under
 * "mg_prefix_" keys, not from the login callback's Bundle. onDestroy calls mgDestroy before the
 * activity is torn down.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.common.PaymentTO;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.listener.PaymentListener;
import com.vellalin.listener.ServiceListener;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.Util;

/**
 *	接入第三方的demo 
 *
 */
public class DemoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		// init vellalin
		boolean fullScreen = false;
		// Every SDK call in this activity goes through getInstance with Vellalin.class and the
		// activity's context. The toast tells whether init succeeded (status 200).
		MGBaseAbstract.getInstance(Vellalin.class, this,"110","TEST0000").mgInit(this, fullScreen,new MGCallbackListener(){
			public void callback(int status, String msg) {
				Util.showToast(DemoActivity.this, status == 200 ? "init:初始化成功" : "init:" + msg);
			};
		});
		// login
		Button loginButton = new Button(this);
		loginButton.setText("登录");
		loginButton.setVisibility(View.VISIBLE);
		loginButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The clicked view's context is captured as final so the listener callbacks can
				// alert into it later.
				final Context context = view.getContext();
				MGBaseAbstract.getInstance(Vellalin.class, context,"110","TEST0000").mgLogin(context, new DialogListener(){
					@Override
					public void onComplete(Bundle values) {
						// Login results arrive in the Bundle under "mg_prefix_mid",
						// "mg_prefix_token" and "state"; a missing key gives null, which the
						// string concatenation prints as "null".
						Util.alert(context, "mid:"+ values.getString("mg_prefix_mid") +"token: " + values.getString("mg_prefix_token"));
						Util.showToast(context, "登录state:" + values.getString("state"));
					}

					@Override
					public void onCannel() {
					}

					@Override
					public void onVellalinError(VellalinError e) {
						// SDK-level failures come as VellalinError and are shown through
						// getMErrorMessage; dialog failures come as DialogError and are handled
						// below.
						Util.alert(context, "onVellalinError:" + e.getMErrorMessage());
					}

					@Override
					public void onError(DialogError e) {
						Util.alert(context, "onError:"+ e.getMessage());
					}
					});
			}
		});
		// Account Info
		Button readButton = new Button(this);
		readButton.setText("个人信息");
		readButton.setVisibility(View.VISIBLE);
		readButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		readButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
				// 获取信息
				String mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
				String username = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
				String token = Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context);
				Util.alert(context,"get from share preference info: mid="+ mid+"  username:" +username+" token:"+token);

			}
		});
		// Send Server id to vellalin Server 
		Button sendButton = new Button(this);
		sendButton.setText("向蘑菇发送服务器id");
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
				// Sends the stored mid with server id "1"; no listener is passed, so this screen
				// shows no result.
				MGBaseAbstract.getInstance(Vellalin.class, context,"110","TEST0000").mgSendCpSid(context, Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context),"1");
			}
		});

		// logout 注销接口
		Button logoutButton = new Button(this);
		logoutButton.setText("注销");
		logoutButton.setVisibility(View.VISIBLE);
		logoutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
				// Logout reports through a ServiceListener, whose onError takes a plain Error, not
				// a DialogError.
				MGBaseAbstract.getInstance(Vellalin.class, context,"110","TEST0000").mgLogout(context, new ServiceListener(){

					@Override
					public void onComplete(Bundle values) {
						Util.alert(context,"logout ok");
					}

					
					@Override
					public void onVellalinError(VellalinError e) {
						Util.alert(context,"onError:"  + e.getMessage());
					}

					
					@Override
					public void onError(Error e) {
						Util.alert(context,"onError:"  + e.getMessage());
					}
					
				});
			}
		});

		// payment，支付接口调用案例
		Button paymentButton = new Button(this);
		paymentButton.setText("商品支付");
		paymentButton.setVisibility(View.VISIBLE);
		paymentButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		paymentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
				// uid, usn and gid come from shared preferences; the remaining fields are fixed
				// strings, with both amount fields set to "0".
				PaymentTO payment = new PaymentTO();
				payment.uid 	= Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context);
				payment.usn 	= Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
				payment.gid 	= Util.getValueFromSharedPreferencesSave("mg_prefix_gameid", context);
				payment.sid		= "1"; 		//服务器id，若没有，请固定为‘1’
				payment.eif		= "eif";	//附带信息，如自己的token。
				payment.nickname= "nickname"; //角色姓名	
				payment.fixedmoney="0"; 	//固定计费
				payment.paymoney= "0"; //付费 金额
				
				// Payment results come through a PaymentListener with the same three callbacks as
				// logout.
				MGBaseAbstract.getInstance(Vellalin.class, context,"YOUR_APP_ID","YOUR_APP_KEY").mgPayment(context, payment, new PaymentListener() {
						
					@Override
					public void onComplete(Bundle values) {
						// The outcome is read from the Bundle's "state" key.
						Util.alert(context,"MgPayDialog onComplete state:"+values.getString("state"));
					}
					
					@Override
					public void onVellalinError(VellalinError e) {
						
						Util.alert(context,"onVellaLinError:"+e.getMessage());
					}

					
					@Override
					public void onError(Error e) {
						
						Util.alert(context,"error:"+e.getMessage());
					}
				});
			}
		});

		Button showToolButton = new Button(this);
		showToolButton.setText("显示悬浮窗");
		showToolButton.setVisibility(View.VISIBLE);
		showToolButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		showToolButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
				// Showing and hiding the toolbar take no arguments and report no result.
				MGBaseAbstract.getInstance(Vellalin.class, context,"110","TEST0000").mgShowToolbar();
			}
		});

		Button hideToolButton = new Button(this);
		hideToolButton.setText("隐藏悬浮窗");
		hideToolButton.setVisibility(View.VISIBLE);
		hideToolButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		hideToolButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Context context = v.getContext();
				MGBaseAbstract.getInstance(Vellalin.class, context,"110","TEST0000").mgHideToolbar();
			}
		});
		
		// The buttons stack vertically in the order added, and this layout becomes the whole
		// content view.
		LinearLayout frame = new LinearLayout(this);
		frame.setOrientation(LinearLayout.VERTICAL);
		frame.addView(loginButton);
		frame.addView(readButton);
		frame.addView(sendButton);
		frame.addView(logoutButton);
		frame.addView(paymentButton);
		frame.addView(showToolButton);
		frame.addView(hideToolButton);
		setContentView(frame);
	}

	@Override
	protected void onDestroy() {
		
		// mgDestroy gets this activity as its context and runs before super.onDestroy.
		MGBaseAbstract.getInstance(Vellalin.class, this,"110","TEST0000").mgDestroy(this);
		
		super.onDestroy();
		
	}
}
