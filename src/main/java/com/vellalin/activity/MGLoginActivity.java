/*
 * Shows an account and password login screen and sends the entered credentials to the server on a
 * background task. On a normal reply, the password is encrypted with ThreeDES under appKey into a
 * "sig". That sig and the reply are written to FloatApplication.user, SharedPreferences and the
 * local database, and packed into a Bundle. Back on the UI thread, tListener passes the outcome to
 * the static listener, or to loginListener when none is set. A drop-down of stored accounts, read
 * from a DatabaseUtil cursor, can fill both fields. The register and password-recovery screens
 * receive the same orientation, app_id and app_key extras.
 */
package com.vellalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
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
import com.vellalin.view.MessageTextView;

import java.util.HashMap;
import java.util.Map;

public class MGLoginActivity extends BaseActivity {
	private EditText mg_account_input_edit;
	private EditText mg_pwd_input_edit;
	private ImageView mg_account_pop_fold_unfold;
	private TextView mg_unremain_account;
	private MessageTextView mg_message;
	private VellalinTask mTask;
	private Context context;
	private PopupWindow pWindow;
	private ListView listView;
	private boolean isPopupShown = false;
	/**
	 * Holds the last server response_msg or exception message, written by a background task before
	 * it returns. When it is still null, onPostExecute replaces it with a timeout message.
	 */
	private String error_msg;
	/**
	 * Counts finger lifts on the logo and is never reset, so the ad check fires on the 10th, 20th,
	 * 30th lift and so on.
	 */
	private int count;
	/**
	 * Comes from the "forward" extra and may be null. It is passed on to registration, and
	 * loginListener.onComplete checks it for "userActivity" or "giftActivity".
	 */
	private String forward;

	private String appId;
	private String appKey;

	/**
	 * Set by the caller before this activity starts. When it is null, results go to loginListener
	 * instead and the cancel paths skip the callback.
	 */
	public static DialogListener listener;

	/**
	 * Built by LoginTask only on success and read afterwards by remainAccount and
	 * listener.onComplete. onBackPressed creates an empty one if none exists.
	 */
	private Bundle bundle;

	/**
	 * Read from the "orientation_landscape" extra, which defaults to true when absent. It stays
	 * false, giving portrait, only if getIntent() returns null.
	 */
	private boolean mIsLandscape;

	/**
	 * Shared by LoginTask and UnRemainTask, so each branch must tolerate results from either task.
	 */
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "LoginTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// The loading indicator is hidden first, so every branch below starts from a clear
			// screen.
			hideLoading();
			if (error_msg == null) {
				error_msg = "服务器连接超时";
			}
			// Uses the caller's static listener when one is set and otherwise falls back to the
			// local loginListener.
			DialogListener listener = MGLoginActivity.listener == null ? loginListener : MGLoginActivity.listener;
			if (result == TaskResult.LOGIN_SUCCESS) {
				// Must run before onComplete and finish(), because it reads the sig that LoginTask
				// put into bundle.
				remainAccount();
				listener.onComplete(bundle);
				finish();
			} else if (result == TaskResult.LOGIN_ERRORLOGINNAME) {
				// The wrong-account and wrong-password codes deliberately show the same message.
				Util.alert(context, "用户名或密码错误。");
			} else if (result == TaskResult.LOGIN_ERRORLOGINPWD) {
				Util.alert(context, "用户名或密码错误。");
			} else if (result == TaskResult.LOGIN_DISABLE) {
				Util.alert(context, error_msg);
			} else if (result == TaskResult.GAME_IS_DISABLE) {
				Util.alert(context, error_msg);
			} else if (result == TaskResult.MOBILE_BIND
					|| result == TaskResult.MOBILE_UNBIND) {
			} else {
				// Any other result, FAILED included, goes to onVellalinError with error_msg and
				// then closes the screen.
				listener.onVellalinError(new VellalinError(error_msg));
				finish();
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			mIsLandscape = intent.getBooleanExtra(
					"orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Layouts and views are looked up by resource name through ResourceUtil rather than
		// through R constants.
		setContentView(ResourceUtil.getLayoutId(this, "mg_login"));

		// 获取context
		context = getBaseContext();
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");




		forward = getIntent().getStringExtra("forward");

		// Paired with unregisterReceiver in onDestroy. bReceiver clears the form when the matching
		// account is deleted elsewhere.
		registerReceiver(bReceiver, new IntentFilter("com.vellalin.delaccount"));

		mg_account_input_edit = (EditText) findViewById(ResourceUtil.getId(
				this, "mg_account_input_edit"));
		mg_pwd_input_edit = (EditText) findViewById(ResourceUtil.getId(this,
				"mg_pwd_input_edit"));
		mg_account_pop_fold_unfold = (ImageView) findViewById(ResourceUtil
				.getId(this, "mg_account_pop_fold_unfold"));
		mg_unremain_account = (TextView) findViewById(ResourceUtil.getId(this,
				"mg_account_unremain"));

		mg_message = (MessageTextView) findViewById(ResourceUtil.getId(this,
				"mg_message_tv"));

		// 登录button
		findViewById(ResourceUtil.getId(this, "mg_btn_login"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Login is attempted only when Util.checkNet reports a connection.
						if (Util.checkNet(context)) {
							goLogin();
						}
					}
				});

		// 免费注册button
		findViewById(ResourceUtil.getId(this, "mg_btn_register"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands the same static listener to registration, so that screen reports
						// to the same caller.
						MGRegisterActivity.listener = listener;
						Intent intent = new Intent(MGLoginActivity.this,
								MGRegisterActivity.class);
						intent.putExtra(
								"orientation_landscape",
								mIsLandscape);
						intent.putExtra("app_id", appId);
						intent.putExtra("app_key", appKey);
						System.out.println("forward:"+forward);
						if(forward!=null){
							intent.putExtra("forward", forward);
						}
						// Requests use code 110, but onActivityResult checks only the result code.
						// Any child that returns result 110 closes this screen.
						startActivityForResult(intent, 110);
					}
				});

		// pop控制button
		mg_account_pop_fold_unfold
				.setBackgroundResource(ResourceUtil.getDrawableId(this,
						"mg_image_btn_unfold"));
		mg_account_pop_fold_unfold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggle rule: if the popup is showing or isPopupShown is set, hide it and show
				// the unfold icon. Otherwise show it and switch to the fold icon.
				if (pWindow.isShowing()) {
					showPopupWindow(false);
					isPopupShown = false;
					mg_account_pop_fold_unfold
							.setBackgroundResource(ResourceUtil.getDrawableId(
									MGLoginActivity.this,
									"mg_image_btn_unfold"));
				} else if (isPopupShown) {
					showPopupWindow(false);
					isPopupShown = false;
					mg_account_pop_fold_unfold
							.setBackgroundResource(ResourceUtil.getDrawableId(
									MGLoginActivity.this,
									"mg_image_btn_unfold"));
				} else if (!pWindow.isShowing()) {
					showPopupWindow(true);
					isPopupShown = true;
					mg_account_pop_fold_unfold
							.setBackgroundResource(ResourceUtil.getDrawableId(
									MGLoginActivity.this, "mg_image_btn_fold"));
				}
			}
		});

		// 忘记密码button
		mg_unremain_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Util.checkNet(context)) {
					Intent intent = new Intent(MGLoginActivity.this,
							MGCheckMobileActivity.class);
					intent.putExtra(
							"orientation_landscape",
							mIsLandscape);
					intent.putExtra("app_id", appId);
					intent.putExtra("app_key", appKey);
					intent.putExtra("account", mg_account_input_edit.getText()
							.toString());
					startActivityForResult(intent, 120);
				}
			}
		});

		// 预设登陆账户和登陆密码
		mg_account_input_edit.setText(Util.getValueFromSharedPreferencesSave(
				"mg_prefix_username", context));
		String sig = Util.getValueFromSharedPreferencesSave("mg_prefix_sig",
				context);
		// The stored sig is decrypted with appKey. Any failure, such as a missing sig or a
		// different key, is swallowed and the password field is left unfilled.
		try {
			mg_pwd_input_edit.setText(new ThreeDES().desedeDecoder(sig, appKey));
		} catch (Exception e) {
		}

		// 初始化listView
		View view = LayoutInflater.from(context).inflate(
				ResourceUtil.getLayoutId(this, "mg_window"), null, false);
		listView = (ListView) view.findViewById(ResourceUtil.getId(this,
				"mg_listview"));

		Cursor cursor = DatabaseUtil.getInstance(context).getAllUserCursor();

		// Sets the list height from the row count. With density 2.0, five accounts give
		// 110*2+0.5=220.5, so 220px; two accounts give 36*2*2+0.5=144.5, so 144px; zero accounts
		// give 0px. A null cursor leaves the height unchanged.
		if (cursor != null && cursor.getCount() >= 3) {
			float scale = context.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) (110 * scale + 0.5f));
			listView.setLayoutParams(lp);

		} else if (cursor != null && cursor.getCount() < 3) {
			float scale = context.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					(int) (36 * cursor.getCount() * scale + 0.5f));
			listView.setLayoutParams(lp);
		}
		final UserAdapter uAdapter = new UserAdapter(context, cursor);
		listView.setAdapter(uAdapter);
		// Lets the activity manage the cursor's lifecycle, so it is not closed by hand here.
		startManagingCursor(cursor);

		// 初始化PopupWindow
		pWindow = new PopupWindow(context);
		pWindow.setContentView(view);
		pWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable, so a tap outside the popup
		// dismisses it.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);

		// pop消失监听事件
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, including outside taps and item selection, so the flag
				// and icon always return to the folded state.
				isPopupShown = false;
				mg_account_pop_fold_unfold
						.setBackgroundResource(ResourceUtil.getDrawableId(
								MGLoginActivity.this, "mg_image_btn_unfold"));
			}
		});

		// 点击lv，填充数据
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter returns its cursor already positioned at the tapped row.
				Cursor cursor = (Cursor) uAdapter.getItem(position);
				if (cursor != null) {
					UserTO u = DatabaseUtil.getInstance(context).parseUserTO(
							cursor);
					// Writes the chosen account's mid, username, encrypted sig and nickname to
					// preferences. After that, remainAccount updates the row for this mid.
					Util.setValueFromSharedPreferences("mg_prefix_mid",
							String.valueOf(u.mid), context);
					Util.setValueFromSharedPreferences("mg_prefix_username",
							u.userName, context);
					Util.setValueFromSharedPreferences("mg_prefix_sig",
							u.password, context);
					Util.setValueFromSharedPreferences("mg_prefix_nickname",
							u.nickName, context);
					mg_account_input_edit.setText(u.userName);
					try {
						mg_pwd_input_edit
								.setText(new ThreeDES().desedeDecoder(
										u.password, appKey));
					} catch (Exception e) {
					}
				}

				// Closes the popup after every tap, even when no row was found. This also triggers
				// onDismiss.
				showPopupWindow(false);
			}
		});

		// 点击logo图标计数
		findViewById(ResourceUtil.getId(this, "mg_logo")).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Only ACTION_UP is counted, so each tap counts once. Returning true
						// consumes all touch events on the logo.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							count += 1;
							System.out.println("点击次数:" + count);
							if (count != 0 && count % 10 == 0) {
								final Thread t = new Thread() {
									@Override
									public void run() {
										// The ad check runs on its own background-priority thread
										// because it makes a network request.
										android.os.Process
												.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
										try {
											// 请求服务器
											ResponseTo responseTo = VellalinControl
													.getInstance(
															MGLoginActivity.this,
															appId, appKey)
													.adCheck(
															Constant.MEMVER_AD_URL,
															new HashMap<String, Object>());
											StringBuffer content = new StringBuffer();
											if (ResponseCode.normal
													.equals(responseTo.response_code)) {
												content.append("广告商名称：");
												content.append(responseTo.adTo.ad_name);
												content.append("\r\n游戏名称： ");
												content.append(responseTo.adTo.game_name);
												content.append("\r\n渠道名称： ");
												content.append(responseTo.adTo.channel_name);
												content.append("\r\n广告类型： ");
												content.append(responseTo.adTo.ad_type_name);
												content.append("\r\n当前版本： ");
												content.append(Util
														.getAPkVersion(MGLoginActivity.this));
											} else {
												content
														.append(responseTo.response_msg);
											}

											// The text is posted to handler because Util.alert
											// must run on the main thread. Any exception is only
											// printed, and nothing is shown.
											Message msg = new Message();
											msg.obj = content;
											handler.sendMessage(msg);

										} catch (Exception e) {
                                          e.printStackTrace();
										}
									}

								};
								t.start();
							}
						}
						return true;
					}
				});

		// 左上角返回文字
		final TextView tv_title_back = (TextView) findViewById(ResourceUtil
				.getId(this, "tv_title_back"));

		// 右上角关闭实现
		View closeView = findViewById(ResourceUtil.getId(this,
				"close_btn"));
		if (closeView != null) {

			closeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Closing notifies the caller of the cancel, exits the float activities when
					// the list is non-empty, and then finishes.
					if (listener != null) {
						listener.onCannel();
					}
					if (FloatApplication.getInstance().getActivityList() != null
							&& FloatApplication.getInstance()
									.getActivityList().size() > 0) {
						FloatApplication.getInstance().exit(false);
					}
					finish();
				}
			});
		}

		// 左上角实现
		if (tv_title_back != null) {
			TextPaint paint = tv_title_back.getPaint();
			paint.setFakeBoldText(true);
			tv_title_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCannel();
					}
					finish();
				}
			});
		}
		loadingBodyWindow(mIsLandscape);
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there. It turns
	 * msg.obj, a StringBuffer, into the alert text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 更新UI，显示消息
			String message = String.valueOf(msg.obj);
			Util.alert(context, message);
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// 滚动公告信息
		if (Constant.MG_MESSAGE.length() <= 20) {
			Constant.MG_MESSAGE = Constant.MG_MESSAGE + "      ";
		}
		mg_message.setText(Constant.MG_MESSAGE);

		// Hides the keyboard for whichever input field holds focus, the account field taking
		// priority.
		if (mg_account_input_edit != null && mg_account_input_edit.isFocused()) {
			MGUtil.hideKeyboard(this, mg_account_input_edit);
		} else if (mg_pwd_input_edit != null && mg_pwd_input_edit.isFocused()) {
			MGUtil.hideKeyboard(this, mg_pwd_input_edit);
		}
	}

	protected void goLogin() {
		String mg_account = mg_account_input_edit.getText().toString();
		String mg_pwd = mg_pwd_input_edit.getText().toString();
		// Short-circuits in order, so an empty account alerts without checking the password. A
		// login task that is still running blocks a second one.
		if (checkUserId(mg_account) && checkPassword(mg_pwd)
				&& !(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mTask = new LoginTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	/**
	 * Same guard as goLogin, but only the account is required before UnRemainTask starts.
	 */
	protected void goUnRemain() {
		String mg_account = mg_account_input_edit.getText().toString();
		if (checkUserId(mg_account)
				&& !(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mTask = new UnRemainTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}

	/**
	 * Asks the server about an account for password recovery. It opens a follow-up screen or the
	 * close URL, and the result it returns only selects how tListener reacts.
	 */
	class UnRemainTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// 请求参数
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", mg_account_input_edit.getText()
						.toString());

				// 请求服务器
				ResponseTo responseTo = VellalinControl
						.getInstance(context, appId, appKey).requestServer(
								Constant.MEMBER_UNREMAIN_URL, bodyMap);
				// Stored before branching, so onPostExecute can show the server's message for
				// disable or failure results.
				error_msg = responseTo.response_msg;
				if (ResponseCode.normal.equals(responseTo.response_code)) {

					// When maintail is false, a bound account goes to mobile password recovery
					// with its mobile number, and an unbound one goes to MGUpdatePassword. Both
					// use request code 120.
					if (!responseTo.maintail) {
						if (responseTo.isBind) {
							Intent intent = new Intent(MGLoginActivity.this,
									MobileFindPasswordActivity.class);
							intent.putExtra(
									"orientation_landscape",
									mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("mobile", responseTo.mobile);
							intent.putExtra("account", mg_account_input_edit
									.getText().toString());
							startActivityForResult(intent, 120);
							return TaskResult.MOBILE_BIND;
						} else {
							Intent intent = new Intent(MGLoginActivity.this,
									MGUpdatePassword.class);
							intent.putExtra(
									"orientation_landscape",
									mIsLandscape);
							intent.putExtra("app_id", appId);
							intent.putExtra("app_key", appKey);
							intent.putExtra("is_bind", responseTo.isBind);
							intent.putExtra("account", mg_account_input_edit
									.getText().toString());
							startActivityForResult(intent, 120);
							return TaskResult.MOBILE_UNBIND;
						}
					} else {
						// When maintail is true, the server's closeurl is opened in a viewer as a
						// new task, and GAME_IS_DISABLE makes tListener alert error_msg.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri contentUrl = Uri.parse(responseTo.closeurl);
						intent.setData(contentUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}

				} else if (ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse(responseTo.closeurl);
					intent.setData(contentUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return TaskResult.GAME_IS_DISABLE;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Any exception becomes FAILED carrying its message. tListener then reports that
				// message and closes the screen.
				e.printStackTrace();
				error_msg = e.getMessage();
				Log.e("unRemainError:", String.valueOf(e.getMessage()));
				return TaskResult.FAILED;
			}
		}
	}

	class LoginTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("登录中...");

		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				// 请求参数
				String mg_pwd = mg_pwd_input_edit.getText().toString();
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				bodyMap.put("game_user_name", mg_account_input_edit.getText()
						.toString());
				bodyMap.put("game_user_password", MD5.toMD5(mg_pwd));

				// 请求服务器
				ResponseTo responseTo = VellalinControl
						.getInstance(context, appId, appKey).login(
								Constant.MEMBER_LOGIN_URL, bodyMap);
				error_msg = responseTo.response_msg;
				if (ResponseCode.normal.equals(responseTo.response_code)) {

					// 保存服务器返回信息
					if (!responseTo.maintail) {
						// Uses the same appKey that onCreate and the account list use to decrypt,
						// so stored sigs round-trip only under that key.
						final String sig = new ThreeDES().desedeEncoder(mg_pwd,
								appKey);

						// Order matters: first the shared user, then the bundle, then preferences.
						// The token is then read back from mg_prefix_scode after the bundle is
						// saved, and finally the database row is updated.
						saveUser(responseTo, sig);
						bundle = MGUtil.saveInfoToBundle(responseTo, appId, sig);
						Util.sharedPreferencesSave(bundle, context);
						
						bundle.putString("mg_prefix_token", Util.getValueFromSharedPreferencesSave("mg_prefix_scode", context));

						MGUtil.updateOrInsertDB(context, responseTo, sig);
					} else {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri contentUrl = Uri.parse(responseTo.closeurl);
						intent.setData(contentUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MGLoginActivity.this.context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}
					return TaskResult.LOGIN_SUCCESS;

				} else if (ResponseCode.BusinessErrorCode.errorLoginName.equals(responseTo.response_code)) {
					return TaskResult.LOGIN_ERRORLOGINNAME;
				} else if (ResponseCode.BusinessErrorCode.errorLoginPsw.equals(responseTo.response_code)) {
					return TaskResult.LOGIN_ERRORLOGINPWD;
				} else if (ResponseCode.BusinessErrorCode.login_disable.equals(responseTo.response_code)) {
					return TaskResult.LOGIN_DISABLE;
				} else if (ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri contentUrl = Uri.parse(responseTo.closeurl);
					intent.setData(contentUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					MGLoginActivity.this.context.startActivity(intent);
					return TaskResult.GAME_IS_DISABLE;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				error_msg = e.getMessage();
				Log.e("loginError:", String.valueOf(e.getMessage()));
				return TaskResult.FAILED;
			}
		}
	}

	/**
	 * 用户名检查
	 */
	public boolean checkUserId(String mg_account) {
		// Null or empty input alerts the user and returns false. Any other text, whitespace
		// included, passes.
		if (TextUtils.isEmpty(mg_account)) {
			Util.alert(context, "请输入星果帐号");
			return false;
		}
		return true;
	}


	/**
	 * 用户登陆密码的记住操作
	 */
	private void remainAccount() {
		// Uses the mid last written to preferences, for example by picking a stored account. An
		// empty or missing mid skips both updates. A non-numeric mid makes Long.parseLong throw.
		String mid = Util.getValueFromSharedPreferencesSave("mg_prefix_mid",
				context);
		if (mid != null && !"".equals(mid)) {
			DatabaseUtil.getInstance(context).updateUserPassword(
					Long.parseLong(mid), bundle.getString("mg_prefix_sig"));
			Util.setValueFromSharedPreferences("mg_prefix_sig",
					bundle.getString("mg_prefix_sig"), context);
		}
	}

	/**
	 * 密码检查
	 */
	public boolean checkPassword(String mg_pwd) {
		if (TextUtils.isEmpty(mg_pwd)) {
			Util.alert(context, "请输入密码");
			return false;
		}
		return true;
	}

	/**
	 * 子页面返回结果码110时关闭登录页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning result 110 closes this screen too, whatever the request code.
		if (resultCode == 110) {
			finish();
		}
	}

	/**
	 * 返回键操作
	 */
	@Override
	public void onBackPressed() {
		// Marks the bundle with state "308" before telling the caller the login was cancelled.
		if (this.bundle == null) {
			this.bundle = new Bundle();
		}
		bundle.putString("state", "308");
		if (listener != null) {
			listener.onCannel();
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * 设置pop显示和隐藏
	 */
	public void showPopupWindow(boolean isShow) {
		// Showing sizes the popup to the account field's current width and drops it below that
		// field. Hiding just dismisses it, which triggers onDismiss.
		if (isShow) {
			pWindow.setWidth(mg_account_input_edit.getWidth());
			pWindow.showAsDropDown(mg_account_input_edit);
			pWindow.update();
		} else {
			pWindow.dismiss();
		}

	}

	/**
	 * 广播接收删除某用户信息时的操作
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The form and stored preferences are cleared only when the deleted user name equals
			// the account field's exact text.
			if (intent.getAction().equals("com.vellalin.delaccount")) {
				String userName = intent.getStringExtra("USERNAME");
				if (mg_account_input_edit.getText().toString()
						.equals(userName)) {
					mg_account_input_edit.setText("");
					mg_pwd_input_edit.setText("");
					Util.clearFormSharedPreferences(context);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DatabaseUtil instance and the receiver registered in onCreate.
		DatabaseUtil.destory();
		unregisterReceiver(bReceiver);
	}

	/**
	 * Fallback used when the static listener is null. Errors become toasts, and success may open a
	 * float screen chosen by forward.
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
			// 登录成功后，跳转到forward指定Activity
			if(forward!=null&&!forward.equals("")){
				if(forward.equals("userActivity")){
					Intent intent = new Intent(MGLoginActivity.this,FloatUserActivity.class);
					startActivity(intent);
				}else if(forward.equals("giftActivity")){
					Intent intent = new Intent(MGLoginActivity.this,FloatGiftActivity.class);
					startActivity(intent);
				}
			}
			
			
			Util.showToast(context, "登录成功.");
		}

		@Override
		public void onCannel() {

		}

	};

	
	/**
	 * Fills the static FloatApplication.user, creating it on first use. A non-numeric mid throws
	 * here, and LoginTask turns that into FAILED before anything else is saved.
	 */
	private void saveUser(ResponseTo responseTo, String sig) {
		System.out.println("进到saveUser");
		if (FloatApplication.user == null) {
			FloatApplication.user = new UserTO();
		}
		FloatApplication.user.mid = Long.parseLong(responseTo.mid);
		FloatApplication.user.userName = responseTo.username;
		FloatApplication.user.password = sig;
		FloatApplication.user.nickName = responseTo.nickname;
		FloatApplication.user.lastLoginTime = System.currentTimeMillis();
		FloatApplication.user.mobile = responseTo.mobile;
	}
}
