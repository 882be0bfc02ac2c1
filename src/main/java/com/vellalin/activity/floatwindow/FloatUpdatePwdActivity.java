/*
 * Lets the logged-in user change their password from the floating window. A submit tap runs
 * checkPwd on the three fields, then goUpdate starts UpdateTask. The task sends the MD5 hashes of
 * the old and new passwords with the stored mid and username, and maps the server's response code
 * to a TaskResult. tListener shows the matching message and closes the screen on success or on an
 * unexpected failure. error_msg carries the server's text from the worker thread to the listener.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vellalin.activity.BaseActivity;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FloatUpdatePwdActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private EditText oldEt;
	private EditText newEt;
	private EditText checkEt;
	private Button subBtn;
	private TextView titleTv;
	
	private Resources res;
	
	private VellalinTask mTask;
	/**
	 * Server message from the last response, set in the background task and shown for the
	 * wrong-password and disabled-game results.
	 */
	private String error_msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(FxUtil.getLandscape()
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(ResourceUtil.getLayoutId(FloatUpdatePwdActivity.this,
				"float_update_password_at"));
		FloatApplication.getInstance().addActivity(this);
		context = getBaseContext();
		res = getResources();
		
		initView();
		
	
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
	}

	private void initView() {
		oldEt = (EditText) findViewById(ResourceUtil.getId(
				FloatUpdatePwdActivity.this, "float_old_input_edit_update_pwd"));
		newEt = (EditText) findViewById(ResourceUtil.getId(
				FloatUpdatePwdActivity.this, "float_new_input_edit_update_pwd"));
		checkEt = (EditText) findViewById(ResourceUtil.getId(
				FloatUpdatePwdActivity.this, "float_check_input_edit_update_pwd"));
		subBtn = (Button) findViewById(ResourceUtil.getId(
				FloatUpdatePwdActivity.this, "float_btn_submit"));
		titleTv = (TextView) findViewById(ResourceUtil.getId(
				FloatUpdatePwdActivity.this, "tv_title_back"));
		
		titleTv.setText(getResources().getString(
				ResourceUtil.getStringId(FloatUpdatePwdActivity.this,"tv_update_password")));
		
		subBtn.setOnClickListener(FloatUpdatePwdActivity.this);
	}
	
	protected void goUpdate() {
		// A submit while a request is running is ignored; otherwise a fresh task is made, since an
		// AsyncTask cannot be executed twice.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {

			mTask = new UpdateTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(FloatUpdatePwdActivity.this,
				"float_btn_submit")) {
			if(checkPwd()){
				goUpdate();
			}
		}
	}
	
	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "UpdateTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			// Success and the generic failure both finish the activity; wrong-password and
			// disabled-game results keep it open with the fields as entered.
			if (result == TaskResult.UPDATE_PASSWORD_SUCCESS) {
				Util.alert(
						context,
						res.getString(ResourceUtil.getStringId(
								context, "float_update_pwd_success_msg")));
				finish();
			} else if (result == TaskResult.UPDATE_PASSWORD_FALSE){
				Util.alert(context, error_msg);
			} else if (result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}
			else {
				Util.alert(
						context,
						res.getString(ResourceUtil.getStringId(
								context, "float_update_pwd_false_msg")));
				finish();
			}
		}
	};

	class UpdateTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("请稍后...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				String new_pwd = newEt.getText().toString();
				String old_pwd = oldEt.getText().toString();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// mid and username come from saved preferences rather than the fields, so only the
				// two passwords are typed by the user.
				bodyMap
						.put("mid", Util.getValueFromSharedPreferencesSave("mg_prefix_mid", context));
				bodyMap
						.put("game_user_name", Util.getValueFromSharedPreferencesSave("mg_prefix_username", context));
				// Both passwords are sent as MD5 hashes, never as plain text.
				bodyMap.put("game_user_old_password", MD5.toMD5(old_pwd));
				bodyMap.put("game_user_password", MD5.toMD5(new_pwd));

				ResponseTo responseTo = VellalinControl.getInstance(context,
						FxUtil.getAppId(), FxUtil.getAppKey())
						.requestServer(
								Constant.FLOAT_UPDATE_PASSWORD_URL, bodyMap);

				// Saved before branching so every result the listener might show has the server's
				// text available.
				error_msg = responseTo.response_msg;

				if (ResponseCode.normal.equals(responseTo.response_code)) {
					// A normal response flagged maintail is treated like a disabled game: closeurl
					// opens in a browser and the result is GAME_IS_DISABLE, not success.
					if (responseTo.maintail){
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(responseTo.closeurl));
							// NEW_TASK is required because context is the base context, not an
							// Activity, and Android refuses to start an activity from a
							// non-Activity context without it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							
							return TaskResult.GAME_IS_DISABLE;
					}else {
						return TaskResult.UPDATE_PASSWORD_SUCCESS;
					}
				} else if (ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(responseTo.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					return TaskResult.GAME_IS_DISABLE;
				} else if (ResponseCode.BusinessErrorCode.errorUpdatePsw.equals(responseTo.response_code)) {
					return TaskResult.UPDATE_PASSWORD_FALSE;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}

	}
	
	
	/**
	 * Checks run in order and only the first failure shows a toast: empty old, empty new, empty
	 * confirmation, new not equal to confirmation, then new length outside 6..20 inclusive. Five
	 * characters fail, six and twenty pass, twenty-one fail. Returns true only when every check
	 * passes.
	 */
	private boolean checkPwd() {
		boolean flag = false;

		if (oldEt.getText().toString().equals("")) {
			oldEt.setFocusable(true);
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(newEt.getText().toString())) {
			newEt.setFocusable(true);
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(checkEt.getText().toString())) {
			checkEt.setFocusable(true);
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT)
					.show();
		} else if (!newEt.getText().toString().equals(
				checkEt.getText().toString())) {
			newEt.setFocusable(true);
			Toast.makeText(this, "新密码要与确认密码一致",
					Toast.LENGTH_SHORT).show();
		} else if (newEt.getText().toString().length() < 6
				|| newEt.getText().toString().length() > 20) {
			newEt.setFocusable(true);
			Toast.makeText(this, "新密码为6-20位字母、数字、下划线",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
}
