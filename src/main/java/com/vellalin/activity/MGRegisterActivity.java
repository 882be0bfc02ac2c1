/*
 * Registers a new account from a name and password, but only after the agreement box is ticked,
 * which the agreement screen can do on return. The register button validates input, then starts a
 * background task that posts the name and an MD5 of the password. On success the task fills the
 * shared user object, a result bundle, shared preferences and the database. If the game is closed,
 * it opens the server's close page in a browser instead. tListener then hides the loading view,
 * reports through the static listener or the built-in one, and may finish with result 110.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册界面
 */
public class MGRegisterActivity extends BaseActivity{
	/**
	 * When this is null, tListener falls back to registerListener, so the forward extra only takes
	 * effect when no listener was set here.
	 */
	public static DialogListener listener;
	private Context context;
	/**
	 * Filled by the background task on success and handed to the listener's onComplete; it stays
	 * null on every other path.
	 */
	private Bundle retBundle;
	private EditText mg_account_input_edit_register;  // 注册帐号
	private EditText mg_pwd_input_edit_register;     //注册密码
	private CheckBox mg_user_show_passord;              //查看密码
	private TextView mg_titlebar_text;    //标题
	private CheckBox mg_user_checkbox_register;    //我已阅读并同意《服务协议》
	
	private String appId;
	private String appKey;
	private VellalinTask mTask;
	/**
	 * Written by the background task from the server's message and read in onPostExecute; if the
	 * request threw first it keeps its earlier value, null on the first run.
	 */
	private String error_msg;
	private boolean mIsLandscape;
	/**
	 * After success this is compared with "userActivity" and "giftActivity" to pick a floating
	 * screen to open; null, empty or any other value opens nothing.
	 */
	private String forward;//做转跳界面相关
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra means landscape, and mIsLandscape is passed on to the agreement screen
		// so both screens use the same orientation.
		if(null!=intent)
			mIsLandscape = intent.getBooleanExtra("orientation_landscape",true);
		
        setRequestedOrientation(mIsLandscape  ?  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
		setContentView(ResourceUtil.getLayoutId(MGRegisterActivity.this, "mg_register"));
		
		// The base context, not the activity, is used for alerts, toasts, the network check and
		// the browser launch from the task.
		context = getBaseContext();
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");
		forward = getIntent().getStringExtra("forward");
		mg_account_input_edit_register = (EditText) findViewById(ResourceUtil.getId(this, "mg_account_input_edit_register"));	
		mg_pwd_input_edit_register = (EditText) findViewById(ResourceUtil.getId(this, "mg_pwd_input_edit_register"));	
		mg_user_show_passord = (CheckBox) findViewById(ResourceUtil.getId(this, "mg_user_show_passord"));	
		mg_user_checkbox_register = (CheckBox) findViewById(ResourceUtil.getId(this, "mg_user_checkbox_register"));
		mg_titlebar_text = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
		
		mg_titlebar_text.setText("注册");
		mg_titlebar_text.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(ResourceUtil.getId(MGRegisterActivity.this, "mg_btn_register_comm")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Nothing happens when the network check fails, and the agreement box must be
				// ticked before the input is even validated.
				if(Util.checkNet(context)){
					if(mg_user_checkbox_register.isChecked()){
						goRegister();
					}else{
						Util.alert(context, getResources().getString(R.string.mg_message_register_check_false));
					}
				}
			}
		});
		
		findViewById(ResourceUtil.getId(MGRegisterActivity.this, "mg_btn_agreement_licence")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(Util.checkNet(context)){
					Intent intent = new Intent();
					intent.putExtra("orientation_landscape", mIsLandscape);
					intent.setClass(MGRegisterActivity.this, MGRegisterExplainActivity.class);
					// Request code 110 is matched in onActivityResult; the agreement screen
					// answers with result 110 only from its agree button.
					startActivityForResult(intent,110);
				}
			}
		});
		
		/**
		 * 查看密码按钮监听事件，点击做密码是否可见、不可见做切换
		 */
		mg_user_show_passord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {   //选中状态 显示密码
					mg_pwd_input_edit_register.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
					// Changing the input type can reset the field's font, so sans-serif is set
					// again after each switch, as onResume also does.
					mg_pwd_input_edit_register.setTypeface(Typeface.SANS_SERIF);
				} else {  //反之隐藏密码
					mg_pwd_input_edit_register.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);  //设置密码不可见  
					mg_pwd_input_edit_register.setTypeface(Typeface.SANS_SERIF);
				}
			}
		});
		
		loadingBodyWindow(mIsLandscape);
		loadingCloseWindow();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the password field in the same font that the show-password toggle applies.
		mg_pwd_input_edit_register.setTypeface(Typeface.SANS_SERIF);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the agree path (request 110, result 110) ticks the box; leaving the agreement
		// screen any other way, e.g. back press with RESULT_CANCELED (0), clears it even if it was
		// ticked before.
		if(resultCode==110 && requestCode==110){
			mg_user_checkbox_register.setChecked(true);
		}else{
			mg_user_checkbox_register.setChecked(false);
		}
	}
		
	
	protected void goRegister(){
		
		String mg_account = mg_account_input_edit_register.getText().toString(); 
		String mg_pwd = mg_pwd_input_edit_register.getText().toString();
		
		// Each check shows its own alert and returns false, and checkPassword runs only when the
		// name passes.
		if(checkUserId(mg_account)&&checkPassword(mg_pwd)){
			// A RUNNING task is left alone, so repeated taps during a request start nothing; a
			// finished task is replaced because an AsyncTask can be executed only once.
			if(mTask==null || mTask.getStatus()!=AsyncTask.Status.RUNNING){
				mTask = new RegisterTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}
	
	
	
	/**
	 * Runs the registration request off the main thread and maps the server's answer to a
	 * TaskResult for tListener; it reads the edit fields again instead of taking the values
	 * checked in goRegister.
	 */
	class RegisterTask extends VellalinTask{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("注册中...");
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				
				String mg_account = mg_account_input_edit_register.getText().toString(); 
				String mg_pwd = mg_pwd_input_edit_register.getText().toString();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", mg_account);
		        // Only the MD5 digest is sent; the plain password is kept in mg_pwd to derive the
		        // 3DES signature stored on success.
		        bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));
		        ResponseTo responseTo = VellalinControl.getInstance(context, appId, appKey).register(Constant.MEMBER_REGISTER_URL, bodyMap);
		        // Saved before the code is checked so every branch, including the alerts for a
		        // taken name or disabled game, has the server message.
		        error_msg = responseTo.response_msg;
		        if (ResponseCode.normal.equals(responseTo.response_code)) {
		            // A success code with the maintail flag set is not a registration: the close
		            // page is opened and GAME_IS_DISABLE returned.
		            if(!responseTo.maintail){
		            	String sig=new ThreeDES().desedeEncoder(mg_pwd,appKey);
		            	// saveUser parses mid as a long, so a non-numeric mid throws here and is
		            	// caught below as FAILED before preferences or the database are touched.
		            	saveUser(responseTo,sig);
		            	
		            	retBundle=MGUtil.saveInfoToBundle(responseTo, appId,sig);
		            	Util.sharedPreferencesSave(retBundle,context);
		            	// The token is added after the preferences save, read back under the key
		            	// mg_prefix_scode and put into the bundle under mg_prefix_token.
		            	retBundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context));
		            	MGUtil.saveInfoToDB(context, responseTo,sig);
		            	
		                return TaskResult.REGISTER_SUCCESS;
		            }else{
		            	Intent intent=new Intent(Intent.ACTION_VIEW);  
		                // The base context is not an activity, so starting an activity from it
		                // needs FLAG_ACTIVITY_NEW_TASK.
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		                Uri content_url = Uri.parse(responseTo.closeurl);  
		                intent.setData(content_url);   
		                context.startActivity(intent);
		                return TaskResult.GAME_IS_DISABLE;
		            }
		        } else if (ResponseCode.BusinessErrorCode.LoginName_is_exist.equals(responseTo.response_code)) {
		            return TaskResult.REGISTER_NAME_IS_EXIST;
		        } else if (ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)) {
		        	Intent intent=new Intent(Intent.ACTION_VIEW);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    Uri content_url = Uri.parse(responseTo.closeurl);  
				    intent.setData(content_url);
				    context.startActivity(intent);
		        	return TaskResult.GAME_IS_DISABLE;
		        } else {
		            return TaskResult.FAILED;
		        }
			} catch (Exception e) {
				// Any exception, such as a null response or a bad mid, ends as FAILED, which
				// tListener reports as an error before closing the screen.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
		
	}
	
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "RegisterTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// A listener set by the caller wins; otherwise the built-in registerListener shows
			// toasts and handles forward.
			DialogListener listener = MGRegisterActivity.listener==null ? registerListener : MGRegisterActivity.listener;
			
			if(result==TaskResult.REGISTER_SUCCESS){			
				listener.onComplete(retBundle);
				MGRegisterActivity.this.setResult(110, getIntent());
				finish();
			}else if(result==TaskResult.REGISTER_NAME_IS_EXIST){	
				Util.alert(context, error_msg);
			}else if(result==TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else{
				// Every other result, FAILED included, goes to the error callback with error_msg,
				// which may be null when the request threw.
				listener.onVellalinError(new VellalinError(error_msg));
				MGRegisterActivity.this.setResult(110, getIntent());
				finish();
			}
				
		}
	};
	
	
	
	
	/**
	 * Default callbacks: errors become toasts, and success opens the floating screen named by
	 * forward, then toasts.
	 */
	private DialogListener registerListener = new DialogListener() {
		@Override
		public void onVellalinError(VellalinError e) {
			Util.showToast(context, e.getMessage());
		}

		@Override
		public void onError(DialogError e) {
			Util.showToast(context, e.getMessage());
		}

		@Override
		public void onComplete(Bundle values) {
			if(forward != null && !forward.equals("")){
				if(forward.equals("userActivity")){
					Intent intent = new Intent(MGRegisterActivity.this,FloatUserActivity.class);
					startActivity(intent);
				}else if(forward.equals("giftActivity")){
					Intent intent = new Intent(MGRegisterActivity.this,FloatGiftActivity.class);
					startActivity(intent);
				}
			}
			Util.showToast(context, "注册成功.");
		}

		@Override
		public void onCannel() {
		}

	};
	/**
	 * Creates the shared user on first use, then overwrites its fields; the stored password is the
	 * 3DES signature, not the plain text, and the login time is set to now.
	 */
	private void saveUser(ResponseTo responseTo,String sig) {
		System.out.println("进到saveUser");
    	if(FloatApplication.user==null){
			FloatApplication.user=new UserTO();
		}
		FloatApplication.user.mid = Long.parseLong(responseTo.mid);
		FloatApplication.user.userName = responseTo.username;
		FloatApplication.user.password=sig;
		FloatApplication.user.nickName=responseTo.nickname;
		FloatApplication.user.lastLoginTime=System.currentTimeMillis();
		FloatApplication.user.mobile=responseTo.mobile;
	}
	
	public boolean checkUserId(String mg_account){
		
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context,"请输入用户名");
			return false;
		}else if(mg_account.length() < 6 || mg_account.length() > 20){
			Util.alert(context, "用户名为手机号/6-20位字母、数字");
			return false;
		}else if(!isRegisterUserName(mg_account)){
			Util.alert(context, "用户名为手机号/6-20位字母、数字");
			return false;
		}
		
		return true; 
	}
	
	private boolean isRegisterUserName(String mg_account){
		
		// Letters and digits only, 1 to 20 of them; the minimum of 6 comes from the length check
		// made before this call.
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9]){1}([a-zA-Z0-9]){0,19}$");
		Matcher matcher = pattern.matcher(mg_account);
		return matcher.find();

	} 
	
	public boolean checkPassword(String mg_pwd){
		if (TextUtils.isEmpty(mg_pwd)) {
			Util.alert(context, "请输入密码");
			return false;
		}else if(mg_pwd.length()<6 || mg_pwd.length()>20){
			Util.alert(context, "密码为6-20位字母、数字、下划线");
			return false;
		}
		
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		}
	}
	
}
