/*
 * Sets a new password for the account passed in the launching intent. The is_bind extra picks the
 * title and which of two help layouts is shown, and the phone text calls the service number. The
 * finish button checks the network, then checkPwd compares and length-checks the two fields. Only
 * then does UpdatePasswordTask post the account and a hashed new password. tListener turns the
 * task result into an alert, and closes the screen on success or on any result it does not list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalin.common.Constants;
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

/**
 * 修改密码界面
 */
public class MGUpdatePassword extends BaseActivity{
	
	private TextView phoneTv, mg_titlebar_text;		  //客服电话
	private EditText newPwdEt,checkPwdEt;				  //新密码，重复密码
	private LinearLayout update_password_lay;//手机找回密码
	private LinearLayout update_password_other_lay;//其他找回密码
	private Button finishedBtn;	//完成、确定 按钮
	
	private Context context;
	/**
	 * Taken from the account extra and sent unchanged as the user name; null when the extra is
	 * absent.
	 */
	private String mg_account;  //账号
	private VellalinTask mTask;       //任务
	private String error_msg;		  //错误信息	
	private boolean mIsLandscape;	  //是否是横屏
	/**
	 * From is_bind, default false; true shows the phone recovery title and layout, false the other
	 * recovery layout.
	 */
	private boolean isBind = false; //是否已绑定过
	private String appId;
	private String appKey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
    	if(null!=intent){
		   mIsLandscape = intent.getBooleanExtra("orientation_landscape",true);
		   appId=intent.getStringExtra("app_id");
		  appKey=intent.getStringExtra("app_key");
		  mg_account =intent.getStringExtra("account");
		  isBind = intent.getBooleanExtra("is_bind", false);
    	}
		   
	   // A missing orientation extra means landscape.
	   setRequestedOrientation(mIsLandscape  ?  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setContentView(ResourceUtil.getLayoutId(MGUpdatePassword.this, "mg_update_password"));
       context = getBaseContext();
       
	   update_password_lay=(LinearLayout) findViewById(ResourceUtil.getId(this,"update_password_lay"));
	   update_password_other_lay=(LinearLayout) findViewById(ResourceUtil.getId(this,"update_password_other_lay"));
	   phoneTv=(TextView) findViewById(ResourceUtil.getId(this,"mg_btn_mobile_comm"));
	   newPwdEt=(EditText) findViewById(ResourceUtil.getId(this,"mg_new_pwd_input_edit"));
	   checkPwdEt=(EditText) findViewById(ResourceUtil.getId(this,"mg_check_pwd_input_edit"));
	   finishedBtn=(Button) findViewById(ResourceUtil.getId(this,"mg_btn_update_pwd_comm"));
	   mg_titlebar_text=(TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
	   
	   if(isBind){
			 mg_titlebar_text.setText("手机找回密码");
		 }else{
			 mg_titlebar_text.setText("找回密码");
		 }
	   mg_titlebar_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				finish();
			}
		});
	   phoneTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call directly to the service number and throws
				// SecurityException when the call permission is missing.
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + Constants.SERVER_PHONE));
				try {
					startActivity(phoneIntent);
				} catch (SecurityException e) {
					// CALL_PHONE not granted: the dialler opens with the number instead
					startActivity(new Intent(Intent.ACTION_DIAL, phoneIntent.getData()));
				}
			}
		});
	   finishedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Util.checkNet(context)){
					// Nothing happens when the network check fails.
					goUpdatePwd();
				}
			}
		});
	   
	   showLayout();
	   loadingBodyWindow(mIsLandscape);
	   loadingCloseWindow();
	}
	/**
	 * 显示找回密码的方式
	 */
	private void showLayout(){
		if(isBind){
		    update_password_lay.setVisibility(View.VISIBLE);
		    update_password_other_lay.setVisibility(View.GONE);
		}else{
			update_password_lay.setVisibility(View.GONE);
		    update_password_other_lay.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 点击修改密码按钮，验证是否可以修改以及提交服务器修改
	 */
	protected void goUpdatePwd() {
		String mg_new_pwd = newPwdEt.getText().toString(); 		//新密码
		String mg_check_pwd = checkPwdEt.getText().toString();   //验证密码
		
		if(!checkPwd(mg_new_pwd,mg_check_pwd)){
			return;
		}else{
			// A RUNNING task is left alone, so repeated taps start nothing; a finished task is
			// replaced because an AsyncTask runs only once.
			if(mTask==null || mTask.getStatus()!=AsyncTask.Status.RUNNING){
				mTask = new UpdatePasswordTask();
				mTask.setListener(tListener);
				mTask.execute();
			}
		}
	}
	
	
	/*
	 * 任务监听器
	 */
	private TaskListener tListener=new TaskAdapter(){
		@Override
		public String getName() {
			return "LoginTask";
		}
		
		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// Success and any result not listed here, such as GAME_IS_DISABLE after the browser
			// opens, close the screen; CHECK_FALSE and FAILED only alert, so the user can retry.
			if(result == TaskResult.CHECK_SUCCESS){
				Util.alert(context,"修改密码成功");
				finish();
			}else if(result == TaskResult.CHECK_FALSE){
				Util.alert(context, "系统错误,请稍后再试...");
			}else if(result == TaskResult.FAILED){
				Util.alert(context, "系统错误，请稍后再试");
			}else{
				finish();
			}
		}
	};
	/**
	 * 验证密码是否符合条件
	 * @param mg_password
	 * @param passwordAgain
	 * @return boolean返回值
	 */
	public boolean checkPwd(String mg_password,String  passwordAgain){
		// Empty fields get the same mismatch alert as differing ones; "abc123" and "abc124" give
		// that alert, while "abc" typed twice is equal but fails the 6-20 length check.
		if(!(TextUtils.isEmpty(mg_password) || TextUtils.isEmpty(passwordAgain)) && mg_password.equals(passwordAgain)){
			if(mg_password.length()>=6 && mg_password.length()<=20){
				return true;
			}else{
				Util.alert(context, "新密码为6-20位字母、数字、下划线");
			}
		}else{
			Util.alert(context, "新密码和确认密码不一致，请重新输入");
		}
		
		return false;
	}
	

	/**
	 * Runs the update off the main thread; error_msg is stored but tListener shows fixed messages
	 * instead of it.
	 */
	class UpdatePasswordTask extends VellalinTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
          	showLoading("正在核对验证码...");
		}
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try{
			  Map<String, Object> bodyMap = new HashMap<String, Object>();
			  bodyMap.put("game_user_name", mg_account);
	          // The new password is read again from its field and hashed with Util.md5; the
	          // confirm field is never sent.
	          bodyMap.put("game_user_password", Util.md5(newPwdEt.getText().toString()));
	          ResponseTo responseTo = VellalinControl.getInstance(context,appId,appKey).requestServer(Constant.MEMBER_UPDATE_PWD_URL, bodyMap);
	          error_msg = responseTo.response_msg;
	          if(ResponseCode.normal.equals(responseTo.response_code)){
	    		  // A success code with the maintail flag set opens the close page and returns
	    		  // GAME_IS_DISABLE instead of success.
	    		  if(!responseTo.maintail){
	    			  return TaskResult.CHECK_SUCCESS;
	    		  }else{
 		        	  Intent intent=new Intent(Intent.ACTION_VIEW);//创建意图对象
 		        	  Uri content_url = Uri.parse(responseTo.closeurl);//并传所属网页的地址
 		        	  intent.setData(content_url);
 		        	  // Needed because the base context is not an activity.
 		        	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中打开
 		        	  context.startActivity(intent);//运行意图
	    			  return TaskResult.GAME_IS_DISABLE;
	    			}
	    	    }else if(ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)){
        		     Intent intent=new Intent(Intent.ACTION_VIEW);//创建意图对象
 		        	 Uri content_url = Uri.parse(responseTo.closeurl);//并传所属网页的地址
 		        	 intent.setData(content_url);
 	 		         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在新任务中打开
 	 		         context.startActivity(intent);//运行意图
	    			return TaskResult.GAME_IS_DISABLE;
	    	     }else{
	    		  // Every other response code, unknown ones included, becomes CHECK_FALSE.
	    		  return TaskResult.CHECK_FALSE;
	    	   }
			}catch(Exception e){
				e.printStackTrace();
				// Exceptions, for example a null response, end as FAILED.
				return TaskResult.FAILED;
			}
		}
	}
	 		
}
