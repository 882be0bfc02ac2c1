/*
 * Lets a logged-in user bind a mobile number in two steps. Tapping the code link validates the
 * number and runs CheckCodeTask, which asks the server to send a code and starts a 120-second
 * countdown. Tapping the bind button then runs CheckTask with the entered code. Both tasks share
 * the mTask slot, so only one request runs at a time, and both report to tListener, which turns
 * each TaskResult into alerts and view changes. mgMobile is captured when the code is requested
 * and reused by the bind request, so the code must be requested before binding for the bind to
 * carry a number.
 */
package com.vellalin.activity.floatwindow;

import android.annotation.SuppressLint;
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

import com.vellalin.activity.BaseActivity;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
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

@SuppressLint("HandlerLeak") public class FloatBindMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEt;
    private TextView checkCodeTv,timeDownTv,backTv;
    private EditText checkCodeEt;
    private Button codeBtn;
    private String mgMobile;
    /**
     * Replaced with a fresh Timer on each successful code request, and cancelled in onDestroy so
     * no countdown keeps ticking after the screen is gone.
     */
    private Timer timer=new Timer();
    /**
     * Countdown length in milliseconds: 120 * 1000 = 120000, two minutes, handed to each
     * CountdownThread.
     */
    private long recLen=120*1000;
    /**
     * Base context, used for alerts and for starting browser intents, which is why those intents
     * carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    private VellalinTask mTask;
    /**
     * Written by both background tasks from the server message and shown by tListener for send
     * failures and already-bound numbers.
     */
    private String error_msg;
    private TextView accountTv;
    private TextView titleTv;
    private CountdownThread mCountdownThread;
    private String appId;
    private String appKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	appId=FxUtil.getAppId();
    	appKey=FxUtil.getAppKey();
    	this.setRequestedOrientation(FxUtil.getLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置屏幕方向
		this.setContentView(ResourceUtil.getLayoutId(this, "float_bind_mobile_at")); //取到布局文件，需要记得初始化activity中的变量
		FloatApplication.getInstance().addActivity(this); //添加一个activity到applicaton中
		context = getBaseContext();		
		initView();
        loadingBodyWindow(FxUtil.getLandscape());//设置弹出窗口布局文件
        loadingCloseWindow();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        if(FloatApplication.user!=null){
        	accountTv.setText(FloatApplication.user.userName);
        }
    }	
	
	private void initView(){
		mobileEt=(EditText) findViewById(ResourceUtil.getId(this, "float_mobile_input_edit"));
		checkCodeTv=(TextView) findViewById(ResourceUtil.getId(this,"float_code_tv"));
		timeDownTv=(TextView) findViewById(ResourceUtil.getId(this,"float_time_tv"));
		checkCodeEt=(EditText) findViewById(ResourceUtil.getId(this,"float_code_input_edit"));
		codeBtn=(Button) findViewById(ResourceUtil.getId(this,"float_btn_check_code_comm"));
		accountTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_user_account"));
		titleTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this, "tv_bind_mobile")));
		
		checkCodeTv.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
	}
	
	Handler countdownHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only what==1 is handled; msg.obj must be a HashMap holding the countdown TextView
			// under "countdownText" and the running Timer under "timer", and arg1 is the remaining
			// time in milliseconds.
			switch(msg.what){
			case 1:
				HashMap<String, Object> hm = (HashMap<String, Object>) msg.obj;
				TextView currentText =(TextView) hm.get("countdownText");
				Timer timer=(Timer) hm.get("timer");
				long total = msg.arg1;
				// Integer division drops the remainder, e.g. 119500 ms shows as 119; the text is
				// set even on the final negative tick, just before the views are swapped back.
				currentText.setText(total/1000+"秒后重新获取");
				// A negative total ends the countdown: the timer stops and the code link returns
				// in place of the countdown text, so a new code can be requested.
				if(total<0){
					timer.cancel();
					checkCodeTv.setEnabled(true);
					checkCodeTv.setVisibility(View.VISIBLE);
					timeDownTv.setVisibility(View.GONE);
				}				
				break;
			default:
				break;
			}
		};
	};
	
	private TaskListener tListener = new TaskAdapter() {
  	@Override
  	public String getName() {
  		return "CheckTask";
  	}
  	@Override
  	public void onPostExecute(VellalinTask task, TaskResult result) {
			// Dismisses the loading indicator shown by the task's onPreExecute; the failure
			// branches below re-enable the code link that goCheckCode disabled.
			hideLoading();
			
			// After a sent code the request link stays disabled here. The countdown handler
			// re-enables it once time runs out.
			if (result==TaskResult.SEND_SUCCESS) {
				checkCodeTv.setVisibility(View.GONE);
				timeDownTv.setVisibility(View.VISIBLE);
				Util.alert(context,getResources().getString(ResourceUtil.getStringId(context, "float_check_code_send_success_msg")));
				
			} else if(result==TaskResult.SEND_FALSE){
				checkCodeTv.setEnabled(true);
				Util.alert(context, error_msg);
			} else if(result==TaskResult.MOBILE_BINDED){
				checkCodeTv.setEnabled(true);
				Util.alert(context, error_msg);
			}else if(result==TaskResult.CHECK_SUCCESS){
				// The user object gets the new number before this screen closes; CheckTask has
				// already opened the success screen.
				FloatApplication.user.mobile=mgMobile;
				//手机绑定成功后刷新返回
				Util.alert(context, "手机绑定成功");
				finish();
			
			}else if(result==TaskResult.CHECK_FALSE){
				Util.alert(context, getResources().getString(ResourceUtil.getStringId(context, "float_bind_mobile_false_msg")));
			}else if(result==TaskResult.FAILED){
				checkCodeTv.setEnabled(true);
				Util.alert(context, "系统错误，请稍后再试");
			}else {
				finish();
			}
		}
	};
	
	//获取手机验证码
	protected void goCheckCode(){
		// Kept in the field so CheckTask later sends the same number the code was requested for.
		mgMobile=mobileEt.getText().toString();
		if(checkMobile(mgMobile)){
			// One mTask is shared with goCheck, so a tap while either task runs is ignored; the
			// link is disabled before starting so repeat taps cannot queue requests.
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
	  		checkCodeTv.setEnabled(false);
	  		mTask = new CheckCodeTask();
				mTask.setListener(tListener);
				mTask.execute();
	  	}
		}
	}
	//进入手机绑定任务
	protected void goCheck() {
		String mg_code=checkCodeEt.getText().toString();
		if(checkCode(mg_code)){
			if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
	  		mTask = new CheckTask();
				mTask.setListener(tListener);
				mTask.execute();
	  	}
		}
		
	} 
	
	//检查手机号码是否正确
	public boolean checkMobile(String mg_mobile){
		// Rejects empty input and any length other than 11, alerting the user each time; e.g. a
		// 10-character entry gets the digit-count message.
		if(TextUtils.isEmpty(mg_mobile)){
			Util.alert(context ,  "请输入手机号");
			return false;
		}else{
			if(mg_mobile.length() != 11){
				Util.alert(context, "手机号输入错误,请检查您手机号位数");
				return false;
			}
		}
		return true;
	}
	//检查验证码是否正确
	public boolean checkCode(String mg_code){
		if(TextUtils.isEmpty(mg_code)){
			Util.alert(context ,  "请输入验证码");
			return false;
		}
		return true;
	}	
	
	//请求验证码
	class CheckCodeTask extends VellalinTask {
		public void onPreExecute() {
			super.onPreExecute();
			showLoading("请稍后...");
		};
		@SuppressWarnings("unchecked")
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("mobile", mgMobile);
				
				VellalinControl vellalinControl = VellalinControl.getInstance(context,
						appId, appKey);
				ResponseTo responseTo=vellalinControl.requestServer(Constant.FLOAT_BIND_MOBILE_URL, bodyMap);
				// Stored before the code is inspected, so every branch leaves the server message
				// for tListener.
				error_msg = responseTo.response_msg;
				if (ResponseCode.normal.equals(responseTo.response_code)) {
					// maintail on a normal response means the game is closed: instead of a
					// countdown, the close URL is opened in a browser.
					if (!responseTo.maintail) {
						// the last countdown cancelled its timer, so each countdown gets a new one
						timer.cancel();
						timer = new Timer();
						mCountdownThread = new CountdownThread(timeDownTv, recLen,countdownHandler,timer);
						// First tick after one second, then every second, matching the one-second
						// steps shown by countdownHandler.
						timer.schedule(mCountdownThread, 1000, 1000);
						return TaskResult.SEND_SUCCESS;
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}
				} else {
					if(ResponseCode.BusinessErrorCode.errorBindedMobile.equals(responseTo.response_code)){
						return TaskResult.MOBILE_BINDED;
					}else if(ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;					
					}else if("407".equals(responseTo.response_code)){
						return TaskResult.SEND_FALSE;
					}
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Any exception becomes FAILED, so the listener re-enables the link and shows the
				// system-error alert.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}
	
	//绑定手机任务
  class CheckTask extends VellalinTask {
		public void onPreExecute() {
			super.onPreExecute();
			showLoading("正在绑定手机...");
		};
		@SuppressWarnings("unchecked")
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("mobile", mgMobile);
				// The code field is read again here, so the text present when the task runs is
				// what gets sent.
				bodyMap.put("mobile_code", checkCodeEt.getText().toString());
				VellalinControl vellalinControl = VellalinControl.getInstance(context,
						appId, appKey);
				ResponseTo responseTo=vellalinControl.requestServer(Constant.FLOAT_CHECK_BIND_CODE_URL, bodyMap);				
				error_msg = responseTo.response_msg;
				if (ResponseCode.normal.equals(responseTo.response_code)) {
					if(!responseTo.maintail){
						// On success the user's number is updated and the success screen is
						// started before the listener finishes this one.
						FloatApplication.user.mobile=mgMobile;
						Intent intent =new Intent(FloatBindMobileActivity.this,FloatBindMobileSuccessActivity.class);
						startActivity(intent);
						return TaskResult.CHECK_SUCCESS;
					}else{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}
				} else {
					if(ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}					
					// Every other non-normal code maps to CHECK_FALSE, which alerts without
					// touching the code link.
					return TaskResult.CHECK_FALSE;
				}
			}catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		 if (v.getId()==ResourceUtil.getId(this, "float_code_tv")) {//点击获取短信验证码
			 if (Util.checkNet(context)) {
	   		 goCheckCode();
	   	}
		} else if (v.getId()==ResourceUtil.getId(this, "float_btn_check_code_comm")) {//点击绑定按钮
			if (Util.checkNet(context)) {
				goCheck();
			}
		}
	}
	
	/**
	 * Any returning activity result, whatever its code, closes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the current countdown so its Timer no longer posts to the handler after the screen
		// is destroyed.
		timer.cancel();
	}

}
