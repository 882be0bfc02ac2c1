/*
 * Runs the SDK's startup splash and reports how init ends through the static callbackListener,
 * which the caller must set before this activity starts. With no network it reports 407 and
 * closes. Otherwise CheckVersionTask fetches version info into verInfoTo on a background thread,
 * and checkVersionListener reads it on the main thread. With no new version it reports 200 after a
 * 2-second delay. With a new version doNewVersionUpdate shows a dialog; accepting runs downFile on
 * a worker thread, which drives the handler with message codes 110, 111 and 112, and update hands
 * the checked APK to the installer.
 */
package com.vellalin.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.VerInfoTo;
import com.vellalin.utils.MD5;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class MGInitActivity extends BaseActivity {
	private Context context;
	private VellalinTask checkVersionTask;
	private VerInfoTo verInfoTo;
	private String appId;
	private String appKey;
	/**
	 * False unless the launching intent is present; a missing extra defaults to landscape.
	 */
	private boolean mIsLandscape;
	public static MGCallbackListener callbackListener;
	/**
	 * Set once 200 has been sent, so skipUpdate never reports it a second time.
	 */
	private boolean initSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			mIsLandscape = intent.getBooleanExtra("orientation_landscape", true);
		}
		setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(ResourceUtil.getLayoutId(this, "mg_splashscreen"));
		context = this;
		appId = getIntent().getStringExtra("app_id");
		appKey = getIntent().getStringExtra("app_key");

		// 显示悬浮窗口
		FxUtil.showFloatWindow(context, appId, appKey, mIsLandscape, true);

		// Checked before the version request, so no task is started without a connection.
		if (!Util.checkNet(context)) {
			callbackListener.callback(407, "网络连接失败");
			finish();
			return;
		}
		// Starts a check only when none is already running, so at most one request is in flight.
		if (checkVersionTask == null || checkVersionTask.getStatus() != AsyncTask.Status.RUNNING) {
			checkVersionTask = new CheckVersionTask();
			checkVersionTask.setListener(checkVersionListener);
			checkVersionTask.execute();
		}
	}

	private TaskAdapter checkVersionListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "CheckVersionTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Server values replace the Constant globals only when non-empty, so an empty field
			// keeps whatever was there before.
			if (verInfoTo != null) {
				if (verInfoTo.bbsUrl != null && !"".equals(verInfoTo.bbsUrl))
					Constant.MG_BBS_URL = verInfoTo.bbsUrl;
				if (verInfoTo.message != null && !"".equals(verInfoTo.message))
					Constant.MG_MESSAGE = verInfoTo.message;
			}
			// A null verInfoTo, as left when the task's JSON parsing fails, is handled the same as
			// "no update".
			if (null != verInfoTo && verInfoTo.isNewVersion) {
				doNewVersionUpdate();
			} else {
				// The 2000 ms delay keeps the splash on screen for at least two seconds after the
				// check.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						callbackListener.callback(200, "succeed");
						initSuccess = true;
						finish();
					}
				}, 2000);
			}
		}
	};

	/**
	 * Returns null; its real output is the verInfoTo field, which is why the listener ignores the
	 * TaskResult.
	 */
	class CheckVersionTask extends VellalinTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				verInfoTo = VellalinControl.getInstance(context, appId, appKey).checkVersionUpdate(Constant.CHECK_VERSION_URL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Kept as a field so the handler's failure case can show it again and onDestroy can dismiss
	 * it.
	 */
	private Dialog dialog;

	/**
	 * 升级详情提示框
	 * 
	 */
	private void doNewVersionUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append("\u53d1\u73b0\u65b0\u7248\u672c:");
		// The message ends with the version name and size, e.g. mgSdkVersionName "2.1" and apkSize
		// "5M" give "V2.1/5M".
		sb.append("V").append(verInfoTo.mgSdkVersionName).append("/").append(verInfoTo.apkSize);
		// A forced update offers only the positive button, and the back key calls exitApp. An
		// optional one adds a cancel button, and both cancel and back go to skipUpdate.
		if (verInfoTo.forceUpdate) {
			dialog = new AlertDialog.Builder(context).setTitle("\u5347\u7ea7\u63d0\u793a").setMessage(sb.toString()).setPositiveButton("\u7acb\u5373\u5347\u7ea7", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pBar = new ProgressDialog(context);
					pBar.setCanceledOnTouchOutside(false);
					pBar.setTitle("\u6b63\u5728\u4e0b\u8f7d");
					pBar.setMessage("\u8bf7\u7a0d\u5019...");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// pBar must exist before this call because downFile shows it and the worker
					// thread sets its max.
					downFile();
				}
			}).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK)
						exitApp();
					// Returning false leaves the key to the dialog's default handling as well.
					return false;
				}
			});
		} else {
			dialog = new AlertDialog.Builder(context).setTitle("\u5347\u7ea7\u63d0\u793a").setMessage(sb.toString()).setPositiveButton("\u7acb\u5373\u5347\u7ea7", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					pBar = new ProgressDialog(context);
					pBar.setCanceledOnTouchOutside(false);
					pBar.setTitle("\u6b63\u5728\u4e0b\u8f7d");
					pBar.setMessage("\u8bf7\u7a0d\u5019...");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downFile();
				}
			}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					skipUpdate();
				}
			}).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						skipUpdate();
					}
					return false;
				}
			});
		}
		// Touching outside does nothing, so the user has to pick a button or press back.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** The optional update is declined: init ends as it does when there is no update. */
	private void skipUpdate() {
		// Cancel and back can both reach here; the flag keeps 200 from being reported twice.
		if (!initSuccess) {
			callbackListener.callback(200, "succeed");
			initSuccess = true;
		}
		finish();
	}

	/**
	 * 升级下载框
	 */
	private ProgressDialog pBar;
	/**
	 * Running byte count written by the download thread and read by the handler for progress; it
	 * is reset to 0 after a failure so a retry starts from zero.
	 */
	private int currentSize;

	protected void downFile() {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(verInfoTo.mgDownloadUrl);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The content length is cast to int and is negative when the server does not
					// send it; in that case the loop posts no progress messages.
					int length = (int) entity.getContentLength();
					pBar.setMax(length);
					is = entity.getContent();
					if (is != null) {
						MGUtil.isCreateDir();
						// The same path (external storage, then CACHE_PATH, then apkName + ".apk")
						// is rebuilt for the MD5 check and in update().
						File file = new File(Environment.getExternalStorageDirectory().getPath() + MGUtil.CACHE_PATH, verInfoTo.apkName + ".apk");
						fileOutputStream = new FileOutputStream(file);
						// The body is copied in 1024-byte reads; for a 3000-byte body currentSize
						// goes 1024, 2048, 3000 and three 111 messages are posted.
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							currentSize += ch;
							if (length > 0) {
								handler.sendEmptyMessage(111);
							}
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// The MD5 is compared case-insensitively; a mismatch is thrown as an
					// IOException so it takes the same 112 path as a network error.
					if (!MD5.toMD5(new File(Environment.getExternalStorageDirectory().getPath() + MGUtil.CACHE_PATH, verInfoTo.apkName + ".apk")).equalsIgnoreCase(verInfoTo.apkMD5)) {
						throw new IOException("apk does not match apkMD5");
					}
					// 110 is sent only after the checksum matches.
					handler.sendEmptyMessage(110);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(112);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(112);
				} finally {
					try {
						if (fileOutputStream != null) fileOutputStream.close();
						if (is != null) is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	};

	// 接收消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built on the main thread when the activity is constructed, so these
			// cases run on the UI thread. The worker thread sends codes here instead of touching
			// the dialogs itself.
			switch (msg.what) {
			case 110:// 取消下载对话框显示
				pBar.cancel();
				// 安装APK文件
				update();
				break;
			case 111:
				// The progress value is the byte count; its maximum was set from the content
				// length.
				pBar.setProgress(currentSize);
				break;
			case 112:// 下载失败，重新显示升级提示
				// After a failure the upgrade dialog comes back so the user can retry; for a
				// forced update that dialog and the back key are the only ways out.
				pBar.cancel();
				currentSize = 0;
				Util.showToast(context, "下载失败，请重试");
				dialog.show();
				break;
			}
		}
	};

	/**
	 * 安装APK文件
	 * 
	 */
	protected void update() {
		File f = null;
		try {
			// The path matches the file downFile wrote and verified.
			f = new File(Environment.getExternalStorageDirectory().getPath() + MGUtil.CACHE_PATH, verInfoTo.apkName + ".apk");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
			// If starting the installer throws, the downloaded file is deleted.
			Util.showToast(context, "安装失败");
			if (f != null)
				MGUtil.deleteFile(f);
		}
	}

	/**
	 * Opens the home screen, then ends the whole process with System.exit(0), so no init callback
	 * is delivered after it.
	 */
	protected void exitApp() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		System.exit(0);
	}

	@Override
	public void onBackPressed() {
		// Back on the splash quits the app instead of just closing this screen.
		super.onBackPressed();
		exitApp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialogs are dismissed so they are not left attached to a destroyed activity, and the
		// float window opened in onCreate is removed.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (pBar != null) {
			pBar.dismiss();
		}

		FxUtil.cancelFloatWindow(this);
	}
}
