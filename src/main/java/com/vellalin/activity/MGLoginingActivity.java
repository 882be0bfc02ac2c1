/*
 * Logs the player back in with the credentials saved in shared preferences, showing the saved
 * username for two seconds first so the user can tap to switch accounts. After the delay LoginTask
 * decrypts the saved sig with appKey, sends the password's MD5 to the login URL, and on success
 * stores the user in FloatApplication, preferences, a result bundle and the database. tListener
 * turns the TaskResult into calls on the static listener on the main thread, falling back to
 * loginListener when none was set. Name or password errors and account switching open
 * MGLoginActivity and pass the listener on through that class's static field.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.to.UserTO;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class MGLoginingActivity extends Activity {
	private Context context;
	private TextView mg_logining_tv;
	/**
	 * Set by the caller before launch; when it is null, tListener uses loginListener instead.
	 */
	public static DialogListener listener;
	private String appId;
	private String appKey;
	/**
	 * Filled by LoginTask on success and read by tListener for onComplete.
	 */
	private Bundle bundle;
	private boolean mIsLandscape;
	/**
	 * Read only by loginListener: "userActivity" or "giftActivity" picks a screen to open after
	 * login; any other value only shows the toast.
	 */
	private String forward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_logining"));
		// This is the base context, not the activity, which is why changeUser adds
		// FLAG_ACTIVITY_NEW_TASK when starting an activity from it.
		context = this.getBaseContext();
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");
		forward = getIntent().getStringExtra("forward");

		findViewById(ResourceUtil.getId(this, "mg_changeuser")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeUser();
			}
		});

		// With no network no login is scheduled, and the screen waits until the user switches
		// accounts.
		if (Util.checkNet(context)) {
			handler = new Handler();
			runnable = new Runnable() {
				public void run() {
					goLogin();
				}
			};
			// The 2000 ms delay is the window in which a change-user tap can remove this runnable
			// before the login starts.
			handler.postDelayed(runnable, 2000);
		}
		
		mg_logining_tv = (TextView) findViewById(ResourceUtil.getId(this, "mg_logining_tv"));
		mg_logining_tv.setText(Util.getValueFromSharedPreferencesSave("mg_prefix_username", context));
	}

	private Handler handler;
	private Runnable runnable;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending runnable and cancelling a running task keeps a login from starting
		// or finishing after the activity is gone.
		if (handler != null && runnable != null)
			handler.removeCallbacks(runnable);
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)
			mTask.cancel(true);
	}

	private void goLogin() {
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new LoginTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	private VellalinTask mTask;
	/**
	 * Holds the server's response message or the exception message (possibly null); it is later
	 * shown in alerts or wrapped in a VellalinError.
	 */
	private String error_msg;

	class LoginTask extends VellalinTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				String usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", context);
				ThreeDES t = new ThreeDES();
				// The saved sig is the password encrypted with appKey; it is decrypted here so its
				// MD5 can be sent.
				String mg_pwd = t.desedeDecoder(Util.getValueFromSharedPreferencesSave("mg_prefix_sig", context), appKey);
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", usn);
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
				ResponseTo responseTo = VellalinControl.getInstance(context, appId, appKey).login(Constant.MEMBER_LOGIN_URL, bodyMap);
				error_msg = responseTo.response_msg;
				if (ResponseCode.normal.equals(responseTo.response_code)) {
					// A success code with maintail set opens closeurl in a viewer and ends as
					// GAME_IS_DISABLE, the same as the game_is_disable code.
					if (responseTo.maintail) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setData(Uri.parse(responseTo.closeurl));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						return TaskResult.GAME_IS_DISABLE;
					} else {
						// The password is encrypted again with appKey into the same sig form that
						// was stored, and this value is what is saved.
						String sig = new ThreeDES().desedeEncoder(mg_pwd, appKey);
						saveUser(responseTo, sig);
						bundle = MGUtil.saveInfoToBundle(responseTo, appId, sig);
						Util.sharedPreferencesSave(bundle, context);
						// The token is read from the stored scode, so this line must come after
						// sharedPreferencesSave has written the new values.
						bundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context));
						MGUtil.updateInfoToDB(context, responseTo);
						return TaskResult.LOGIN_SUCCESS;
					}
				} else if (ResponseCode.BusinessErrorCode.errorLoginName.equals(responseTo.response_code)) {
					// Hands this listener to MGLoginActivity so a manual login reports to the same
					// receiver; the login screen is opened from here and tListener then finishes
					// this one.
					if (listener != null)
						MGLoginActivity.listener = listener;
					Intent intent = new Intent(MGLoginingActivity.this, MGLoginActivity.class);
					intent.putExtra("orientation_landscape", mIsLandscape);
					intent.putExtra("app_id", appId);
					intent.putExtra("app_key", appKey);
					startActivity(intent);
					return TaskResult.LOGIN_ERRORLOGINNAME;
				} else if (ResponseCode.BusinessErrorCode.errorLoginPsw.equals(responseTo.response_code)) {
					if (listener != null)
						MGLoginActivity.listener = listener;
					Intent intent = new Intent(MGLoginingActivity.this, MGLoginActivity.class);
					intent.putExtra("orientation_landscape", mIsLandscape);
					intent.putExtra("app_id", appId);
					intent.putExtra("app_key", appKey);
					startActivity(intent);
					return TaskResult.LOGIN_ERRORLOGINPWD;
				} else if (ResponseCode.BusinessErrorCode.login_disable.equals(responseTo.response_code)) {
					return TaskResult.LOGIN_DISABLE;
				} else if (ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(responseTo.closeurl));
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					return TaskResult.GAME_IS_DISABLE;
				}
				// Any other response code ends as FAILED, which tListener reports through
				// onVellalinError.
				return TaskResult.FAILED;
			} catch (Exception e) {
				// A non-numeric mid in saveUser also ends here, because Long.parseLong throws.
				error_msg = e.getMessage();
				if (error_msg != null) {
					Log.e("loginError:", error_msg);
				} else {
					Log.e("loginError:", "\u91cd\u767b\u51fa\u73b0\u5f02\u5e38\u3002\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u6838\u67e5.");
				}
				return TaskResult.FAILED;
			}
		}
	}

	private TaskListener tListener = new TaskAdapter() {
		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// The static listener wins; loginListener is used only when the caller set none.
			DialogListener listener = MGLoginingActivity.listener == null ? loginListener : MGLoginingActivity.listener;
			if (result == TaskResult.LOGIN_SUCCESS) {
				listener.onComplete(bundle);
				finish();
			} else if (result == TaskResult.LOGIN_ERRORLOGINNAME || result == TaskResult.LOGIN_ERRORLOGINPWD) {
				Util.alert(context, "\u7528\u6237\u540d\u6216\u5bc6\u7801\u9519\u8bef\u3002");
				finish();
			} else if (result == TaskResult.LOGIN_DISABLE) {
				Util.alert(context, error_msg);
			} else if (result == TaskResult.GAME_IS_DISABLE) {
				Util.alert(context, error_msg);
			} else {
				listener.onVellalinError(new VellalinError(error_msg));
				finish();
			}
		}

		@Override
		public String getName() {
			return "LoginTask";
		}
	};

	/**
	 * 切换账号
	 * 
	 */
	private void changeUser() {
		if (handler != null && runnable != null)
			handler.removeCallbacks(runnable);
		// The task is cancelled and cleared so a late result cannot act after the switch.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
			mTask = null;
		}

		MGLoginActivity.listener = listener;
		Intent intent = new Intent(context, MGLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("orientation_landscape", mIsLandscape);
		intent.putExtra("app_id", appId);
		intent.putExtra("app_key", appKey);
		context.startActivity(intent);
		finish();
	}

	/**
	 * 保存用户信息
	 */
	private void saveUser(ResponseTo responseTo, String sig) {
		System.out.println("\u8fdb\u5230saveUser");
		if (FloatApplication.user == null) {
			FloatApplication.user = new UserTO();
		}
		// mid must parse as a long; the password field stores the encrypted sig, not the plain
		// text.
		FloatApplication.user.mid = Long.parseLong(responseTo.mid);
		FloatApplication.user.userName = responseTo.username;
		FloatApplication.user.password = sig;
		FloatApplication.user.nickName = responseTo.nickname;
		FloatApplication.user.lastLoginTime = System.currentTimeMillis();
		FloatApplication.user.mobile = responseTo.mobile;
	}

	/**
	 * 登录消息监听器
	 * 
	 */
	private DialogListener loginListener = new DialogListener() {
		@Override
		public void onVellalinError(VellalinError error) {
			Util.showToast(context, error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			Util.showToast(context, error.getMessage());
		}

		@Override
		public void onComplete(Bundle values) {
			if(forward != null && !forward.equals("")){
				if(forward.equals("userActivity")){
					Intent intent = new Intent(MGLoginingActivity.this, FloatUserActivity.class);
					startActivity(intent);
				}else if(forward.equals("giftActivity")){
					Intent intent = new Intent(MGLoginingActivity.this, FloatGiftActivity.class);
					startActivity(intent);
				}
			}
			Util.showToast(context, "\u767b\u5f55\u6210\u529f.");
		}

		@Override
		public void onCannel() {
		}
	};
}
