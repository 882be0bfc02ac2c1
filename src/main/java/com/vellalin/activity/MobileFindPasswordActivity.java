/*
 * Runs password recovery by phone: it shows the masked number passed in the intent, asks the
 * server to send a verification code, then checks the code the user types and opens
 * MGUpdatePassword. CheckCodeTask and CheckTask run through the single mTask field, so a new
 * request starts only when no task is running. Both tasks report to tListener. The tasks pass the
 * server's message to the listener through error_msg. A successful send starts a CountdownThread
 * on a fresh Timer, and its ticks reach countdownHandler, which re-enables the code link when time
 * runs out.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.task.CountdownThread;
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
import java.util.Timer;

public class MobileFindPasswordActivity extends BaseActivity{
	private Context context;
	private boolean mIsLandscape;
	private TextView mobileTv;
	private TextView mg_titlebar_text;
	private TextView  checkCodeTv;
	private Button codeBtn;
    private EditText checkCodeEt;
    private  String mobile;
    private String appId;
	private String appKey;
	private CountdownThread mCountdownThread;
    private Timer timer = new Timer();
    private TextView timeDownTv;
    /**
     * Length given to each new CountdownThread; the handler divides tick values by 1000, so 120000
     * would show as 120 seconds.
     */
    private long recLen = 120000;   
    private String error_msg;
    private String mg_account;
    private VellalinTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null){
			// Landscape is the default when the extra is absent, but with no intent at all
			// mIsLandscape stays false and the screen is portrait.
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
			mobile = intent.getStringExtra("mobile");
			appId = intent.getStringExtra("app_id");
			appKey = intent.getStringExtra("app_key");
			mg_account=intent.getStringExtra("account");
		}
		
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceUtil.getLayoutId(this, "mg_find_password_for_mobile"));
		context = this.getBaseContext();
		mobileTv = (TextView) this.findViewById(ResourceUtil.getId(this, "mg_mobile_tv"));
		checkCodeTv = (TextView) this.findViewById(ResourceUtil.getId(this, "mg_check_code_passord"));
		timeDownTv =  (TextView) this.findViewById(ResourceUtil.getId(this, "mg_time_task_tv"));
		checkCodeEt = (EditText)this.findViewById(ResourceUtil.getId(this, "mg_check_code_edit"));
		codeBtn = (Button)this.findViewById(ResourceUtil.getId(this, "mg_btn_check_code_comm"));
		mg_titlebar_text = (TextView)this.findViewById(ResourceUtil.getId(this, "tv_title_back"));
		mg_titlebar_text.setText("手机找回密码");
		
		mg_titlebar_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// Masks the middle digits, e.g. 13812345678 becomes 138****5678; shorter numbers leave the
		// layout's text in place.
		if (mobile != null && mobile.length() >= 11) {
			mobileTv.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
		}
		
		
		checkCodeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.checkNet(context)) {
					
					// Stays disabled until the countdown handler sees the time fall below zero, or
					// until the number is refused or the code is not sent.
					checkCodeTv.setEnabled(false);
    	    		goCheckCode();
					
				}
			}
		});
		codeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.checkNet(context)) {
					goCheck();
				}
			}
		});
		
	    loadingBodyWindow(mIsLandscape);
	    loadingCloseWindow();
		
	}
	/**
	 * Created on the main thread, so ticks posted from the timer thread update views safely.
	 * msg.obj carries the countdown TextView and the Timer under the keys read below.
	 */
	Handler countdownHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					HashMap<String, Object> tick = (HashMap<String, Object>) msg.obj;
					TextView countdownText = (TextView)tick.get("countdownText");
				    Timer countdownTimer = (Timer)tick.get("timer");
					long remainingMs = msg.arg1;
					// Text is set before the check, so a last tick of -500 shows 0 seconds, since
					// integer division truncates toward zero, and then hides the countdown.
					countdownText.setText(remainingMs / 1000 + "秒后重新获取");
					if (remainingMs < 0) {
						countdownTimer.cancel();
						checkCodeTv.setEnabled(true);
						checkCodeTv.setVisibility(View.VISIBLE);
						timeDownTv.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}};

		/**
		 * Expects the caller to have disabled checkCodeTv and re-enables it only when validation
		 * fails. It validates the displayed text, which is still 11 characters when masked
		 * (3+4+4), but the request sends the unmasked mobile field.
		 */
		protected void goCheckCode() {
			String mg_mobile = mobileTv.getText().toString();
			if (checkMobile(mg_mobile)) {
				if(mTask ==null || mTask.getStatus() != AsyncTask.Status.RUNNING){
					mTask = new CheckCodeTask();
					mTask.setListener(tListener);
					mTask.execute();
				}
			} else {
				checkCodeTv.setEnabled(true);
			}
			
		}
		/**
		 * Unlike goCheckCode, a failed validation changes no view state.
		 */
		protected void goCheck() {
			String mg_code = checkCodeEt.getText().toString();
			if (checkCode(mg_code)) {
				if(mTask ==null || mTask.getStatus() != AsyncTask.Status.RUNNING){
					mTask = new CheckTask();
					mTask.setListener(tListener);
					mTask.execute();
				}
			}
			
		}
		
		 /**
		  * Returns true only for non-empty text of exactly 11 characters; each failure alerts the
		  * user first.
		  */
		 public boolean checkMobile(String mg_mobile){
			if (TextUtils.isEmpty(mg_mobile)) {
				Util.alert(context, "请输入蘑菇帐号");
				return false;
			}
			if (mg_mobile.length() != 11) {
				Util.alert(context, "手机号长度为11位");
				return false;
			}
			return true;
		}
		 
		 public boolean checkCode(String mg_code){
				if (TextUtils.isEmpty(mg_code)) {
					Util.alert(context, "请输入验证码");
					return false;
				}

				return true;
			}
		 
		 
		/**
		 * Asks the server to send a code to the phone. The result tells the listener whether to
		 * start the countdown UI or re-enable the link.
		 */
		class CheckCodeTask extends VellalinTask {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading("正在发送...");
			}

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
					bodyMap.put("mobile", mobile);
					VellalinControl control = VellalinControl.getInstance(context, appId, appKey);
					ResponseTo responseTo = control.requestServer(
							Constant.MEMBER_CHECKCODE_URL, bodyMap);
					// Read later by the listener's SEND_FALSE branch to show the server's reason.
					error_msg =responseTo.response_msg;
					if (ResponseCode.normal.equals(responseTo.response_code)) {
						// When maintail is set, the server's closeurl is opened instead and
						// GAME_IS_DISABLE makes the listener finish this activity.
						if(!responseTo.maintail){
							// the last countdown cancelled its timer, so each countdown gets a new one
							timer.cancel();
							timer = new Timer();
							mCountdownThread = new CountdownThread(timeDownTv, recLen, countdownHandler,timer);
							// First tick after one second, then once a second.
							timer.schedule(mCountdownThread, 1000, 1000);
						}else{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(responseTo.closeurl));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							return TaskResult.GAME_IS_DISABLE;
						}
						return TaskResult.SEND_SUCCESS;
						
					} else if(ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}else {
						return TaskResult.SEND_FALSE;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception, including a null response, ends here, and the listener re-enables
				// the code link on FAILED.
				return TaskResult.FAILED;
			}
		}
		/**
		 * Sends only the typed code, not the number. A match opens the password update screen.
		 */
		class CheckTask extends VellalinTask {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading("正在核对验证码...");
			}

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				try {
					Map<String, Object> bodyMap = new HashMap<String, Object>();
			
						bodyMap.put("mobile_code",
								checkCodeEt.getText().toString());
				
					VellalinControl control = VellalinControl.getInstance(context, appId, appKey);
					ResponseTo responseTo = control.requestServer(
							Constant.MEMBER_CHECK_CHECKCODE_URL, bodyMap);
					 error_msg =responseTo.response_msg;

					
					if (ResponseCode.normal.equals(responseTo.response_code)) {
						if(!responseTo.maintail){
							Intent intent = new Intent(MobileFindPasswordActivity.this, MGUpdatePassword.class);
							intent.putExtra("orientation_landscape", mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("account", mg_account);
	                        intent.putExtra("is_bind", true);
							// The listener finishes this activity as soon as CHECK_SUCCESS
							// arrives, so onActivityResult may not run.
							startActivityForResult(intent, 130);
							return TaskResult.CHECK_SUCCESS;
						}else{
							Intent intent=new Intent(Intent.ACTION_VIEW);   
						    intent.setData(Uri.parse(responseTo.closeurl)); 
						    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						    context.startActivity(intent);
						    return TaskResult.GAME_IS_DISABLE;
						}
					} else if(ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)){
						Intent intent=new Intent(Intent.ACTION_VIEW);   
					    intent.setData(Uri.parse(responseTo.closeurl)); 
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					    context.startActivity(intent);
					    return TaskResult.GAME_IS_DISABLE;
					}else {
							return TaskResult.CHECK_FALSE;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return TaskResult.FAILED;
			}
		}
		
		/**
		 * Shared by both tasks. GAME_IS_DISABLE and any other result not listed falls to the final
		 * branch and finishes the activity. CHECK_FALSE leaves the code link as it was, so a
		 * countdown in progress still has to run out.
		 */
		private TaskListener tListener = new TaskAdapter() {

			@Override
			public String getName() {
				return "LoginTask";
			}
			@Override
			public void onPostExecute(VellalinTask task, TaskResult result) {
				hideLoading();
				if (result == TaskResult.SEND_SUCCESS) {
					checkCodeTv.setVisibility(View.GONE);
					timeDownTv.setVisibility(View.VISIBLE);
				    Util.alert(context, "验证码已发送");
				    
				} else if (result == TaskResult.SEND_FALSE) {
					checkCodeTv.setEnabled(true);
					Util.alert(context, error_msg);
				} else if (result == TaskResult.CHECK_SUCCESS) {
					finish();
				} else if (result == TaskResult.CHECK_FALSE) {
					Util.alert(context, "验证码错误,请重新获取");
				} else if (result == TaskResult.FAILED) {
					checkCodeTv.setEnabled(true);
					Util.alert(context, "系统错误，请稍后再试");
				} else {
					finish();
				}
			}
		};
		/**
		 * Finishes whatever requestCode or resultCode comes back.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			finish();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Stops the current countdown so no further ticks reach the handler after the views
			// are gone.
			timer.cancel();
		}
		
}
