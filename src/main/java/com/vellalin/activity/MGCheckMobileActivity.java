/*
 * Runs the first step of password recovery: the typed account name goes to the server at
 * Constant.MEMBER_UNREMAIN_URL on a background AccountTask, and the response picks the next
 * screen. An account with a bound mobile opens MobileFindPasswordActivity with that number. An
 * unbound account opens MGUpdatePassword. A maintenance or disabled-game response opens the
 * returned closeurl in a viewer. Orientation, app id and app key come from the launching Intent
 * and are passed on. tListener hides the loading dialog and maps each TaskResult to a message, and
 * any result from a launched screen finishes this activity.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class MGCheckMobileActivity extends BaseActivity {

	/**
	 * The base context from getBaseContext, used for alerts, the network check, the server client
	 * and starting the closeurl viewer.
	 */
	private Context context;
	private boolean mIsLandscape;
	private VellalinTask mTask;
	private EditText accountEt;
	private String appId, appKey;
	private Button mobileBtn;
	/**
	 * The last server response_msg, written in the background step and shown by onPostExecute's
	 * fallback branch.
	 */
	private String error_msg;
	private TextView mg_titlebar_text;	  //标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
        	// Defaults to landscape when the extra is absent.
        	mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
        	appId = intent.getStringExtra("app_id");
        	appKey = intent.getStringExtra("app_key");
        }
        setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : 
        							   ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_check_mobile"));
		// Set after setContentView.
		context = getBaseContext();
				
		accountEt = (EditText)findViewById(ResourceUtil.getId(this,"mg_check_mobile_edit"));
		mobileBtn = (Button) findViewById(ResourceUtil.getId(this, "mg_btn_check_account_comm"));
		
		//返回上一层标题,标题给成找回密码并设置点击事件
		mg_titlebar_text = (TextView)findViewById(ResourceUtil.getId(this,"tv_title_back"));
		
		mg_titlebar_text.setText("找回密码");
		mg_titlebar_text.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}});
		
		mobileBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// network
				if (Util.checkNet(context)) {
					goAccount();
				}
			}
		});
		// Prefills the field from the launching Intent's "account" extra.
		accountEt.setText(intent.getStringExtra("account"));
		
		// Both helpers look up views, so they run after setContentView and the view lookups above.
		loadingBodyWindow(mIsLandscape);
		loadingCloseWindow();
	}

	protected void goAccount() {
		
		String mg_account = accountEt.getText().toString();

		if (checkAccount(mg_account)) {
			// A new task starts only when none exists or the last one is no longer RUNNING, so
			// taps during a request are ignored.
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new AccountTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}

	
	/**
	 * Returns true only for a non-empty value exactly 11 characters long; for example "1380013800"
	 * has 10 characters, so it alerts and returns false.
	 */
	public boolean checkMobile(String mg_mobile) {
		boolean rst = false;
		if (TextUtils.isEmpty(mg_mobile)) {
			Util.alert(context,"请输入蘑菇帐号");
		} else if (mg_mobile.length() != 11) {
			Util.alert(context,"手机号长度为11位");
		} else {
			rst = true;
		}
		return rst;
	}
	/**
	 * Rejects only null or empty input; the value is not trimmed, so "  " passes.
	 */
	public boolean checkAccount(String mg_account) {
		boolean rst = false;
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context,"请输入找回账号");
		} else {
			rst = true;
		}
		return rst;
	}

	class AccountTask extends VellalinTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request; the dialog is hidden in
			// tListener.onPostExecute.
			showLoading("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The server receives the typed account under "game_user_name".
				bodyMap.put("game_user_name", accountEt.getText().toString());
				VellalinControl vellalin = VellalinControl.getInstance(context,appId,appKey);
				ResponseTo responseTo = vellalin.requestServer(Constant.MEMBER_UNREMAIN_URL, bodyMap);
				// Stored before branching so the fallback alert can show the server's message.
				error_msg = responseTo.response_msg;
				if (ResponseCode.normal.equals(responseTo.response_code)) {
					// maintail false continues the normal flow; true opens closeurl, the same as a
					// game_is_disable code.
					if (!responseTo.maintail) {
						if (responseTo.isBind) {
						    Intent intent = new Intent(MGCheckMobileActivity.this, MobileFindPasswordActivity.class);
						    intent.putExtra("orientation_landscape", mIsLandscape);
						    intent.putExtra("app_id", appId);
						    intent.putExtra("app_key", appKey);
						    intent.putExtra("mobile", responseTo.mobile);
						    intent.putExtra("account", accountEt.getText().toString());
						    // Request code 120; whatever this screen returns, onActivityResult
						    // finishes this activity.
						    startActivityForResult(intent, 120);
							return TaskResult.MOBILE_BIND;
						} else {
						    Intent intent = new Intent(MGCheckMobileActivity.this, MGUpdatePassword.class);
						    intent.putExtra("orientation_landscape", mIsLandscape);
						    intent.putExtra("app_id", appId);
						    intent.putExtra("app_key", appKey);
						    intent.putExtra("is_bind", responseTo.isBind);
						    intent.putExtra("account", accountEt.getText().toString());
						    startActivityForResult(intent, 120);
						    return TaskResult.MOBILE_UNBIND;
						}
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						// NEW_TASK is needed because the viewer is started from the base context,
						// not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}
				} else if (ResponseCode.BusinessErrorCode.errorLoginName.equals(responseTo.response_code)) {
					return TaskResult.LOGIN_ERRORLOGINNAME;
				} else if (ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(responseTo.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return TaskResult.GAME_IS_DISABLE;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any other response code, or any exception, ends as FAILED.
			return TaskResult.FAILED;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes whatever the request or result code, so recovery never comes back to this
		// screen.
		finish();
	}

	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "AccountTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// MOBILE_BIND shows nothing, because the next screen is already open.
			if (result == TaskResult.MOBILE_BIND) {
				// 已跳转到手机找回密码界面，无需提示
			} else if (result == TaskResult.MOBILE_UNBIND) {
				Util.alert(context,"核对成功,您还没绑定手机。");
			} else if (result == TaskResult.LOGIN_ERRORLOGINNAME) {
				Util.alert(context,"您输入的账号不存在，请核对后重新输入。");
			} else if (result == TaskResult.FAILED) {
				Util.alert(context,"系统错误，请稍后再试");
			} else {
				// GAME_IS_DISABLE reaches this branch: it shows the server message and closes this
				// screen.
				Util.alert(context,error_msg);
				MGCheckMobileActivity.this.finish();
			}
		}
	};
}
