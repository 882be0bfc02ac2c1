/*
 * Runs SDK start-up on an Activity. It lays a full-window splash overlay over the host window,
 * checks the network, then fetches version data on a background task. With no new version, or when
 * the user skips an optional one, it shows the floating window and reports 200 to the static
 * callbackListener; no network reports 407. A new version opens an upgrade dialog whose download
 * runs on a plain thread. That thread posts progress and outcome codes to a Handler, checks the
 * file's MD5 and hands the package to the system installer. The splash stays up until one of these
 * endings removes it.
 */
package com.vellalin.mg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vellalin.appserver.MGCallbackListener;
import com.vellalin.data.VellalinControl;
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
import com.vellalin.view.MGFloatView;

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

public class MGInit{
	/**
	 * Static and called without a null check, so it must be assigned before init runs.
	 */
	public static MGCallbackListener callbackListener;
	private Context context;
	/**
	 * Set once success has been reported, so skipUpdate reports 200 only once.
	 */
	private boolean initSuccess = false;
	private VellalinTask checkVersionTask;
	private String appId,appKey;
	private VerInfoTo verInfoTo;
	private boolean mIsLandscape;
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;
	private View mFloatView;
	private View menuView;
	private LinearLayout menuLay;
	private LinearLayout menuItemLay;
	private View serverView;
	private View userView;
	private View giftView;
	private View bbsView;
	private View moreView;

	/**
	 * Static and never changed from 0, so every overlay starts at the top-left corner.
	 */
	private static int curX = 0;
	private static int curY = 0;

	int screenW;
	int screenH;
	
	/**
	 * Tracks whether mFloatLayout is attached to the window manager.
	 */
	private boolean isShow = false;
	private static final String TAG="MGFloatView";
	private static MGFloatView floatView;
	private WindowManager.LayoutParams attrs;
	
	/**
	 * 初始化MG游戏SDK
	 * @param context
	 */
	public void init(Context context, boolean isLandscape, String app_id, String app_key){

		this.context = context;
		this.mIsLandscape = isLandscape;

		// context must be an Activity or this cast throws. attrs must be read before
		// createFloatView, which tests its fullscreen flag.
		attrs = ((Activity) context).getWindow().getAttributes();
		appId = app_id;
		appKey = app_key;
		createFloatView();
		showToolTip();
		// Without a network the splash is removed and 407 is reported; no version check starts and
		// initSuccess stays false.
		if (!Util.checkNet(context)) {
			hideToolTip();
			callbackListener.callback(407, "网络连接失败");
			return ;
		}
		// Starts a check only when none is running, so a repeated init during a check does not
		// launch a second one.
		if (checkVersionTask == null || checkVersionTask.getStatus() != AsyncTask.Status.RUNNING) {
			checkVersionTask = new CheckVersionTask();
			checkVersionTask.setListener(checkVersionListener);
			checkVersionTask.execute();
		}
	}

	/**
	 * Builds the overlay parameters and inflates the splash, but attaches nothing; showToolTip
	 * does that.
	 */
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels; 
		
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = PixelFormat.RGBA_8888;
		// 宿主窗口全屏时，启动画面同样全屏显示
		if((attrs.flags&WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
			// The overlay copies the host's fullscreen flag so it covers the same area. It is
			// always not focusable, so key events keep going to the activity's window.
			wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_FULLSCREEN; 
		}else{
			wmParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
		}
	        // Top-left gravity makes x and y offsets from that corner.
	        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
	        if (mIsLandscape) {
	        	wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	        } else {
	        	wmParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	        }
	        wmParams.x = curX;
	        wmParams.y = curY;

		// 设置悬浮窗口长宽数据  
		wmParams.width = LinearLayout.LayoutParams.FILL_PARENT; 
		// Both sizes fill the parent, so the splash covers the whole window.
		wmParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent; it gets wmParams only when showToolTip adds it.
		mFloatLayout = (LinearLayout)inflater.inflate(ResourceUtil.getLayoutId(context, "mg_splashscreen"), null);
	}
	
	 /** 
     * 显示悬浮Tip 
     */  
	public synchronized void showToolTip() {  
        // Repeat calls do nothing, so the view is never added twice.
        if(!isShow){  
        	mWindowManager.addView(mFloatLayout, wmParams);  
            isShow = true;  
        }  
    }  
      
    /** 
     * 移除悬浮Tip 
     */  
    public synchronized void hideToolTip() {  
        // Removes only a view that is attached, so extra calls are harmless.
        if(isShow){  
        	mWindowManager.removeView(mFloatLayout);  
            isShow = false;  
        }  
    } 
	
	/**
	 * Runs after CheckVersionTask finishes and reads verInfoTo, which the task wrote. A null
	 * value, for example after a JSONException, takes the no-update path.
	 */
	private TaskAdapter checkVersionListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "CheckVersionTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Server text overrides the Constant defaults only when non-empty, so a blank bbsUrl
			// or message keeps the built-in value. The download and float-window switches are
			// always copied.
			if(verInfoTo != null){
				if (verInfoTo.bbsUrl != null && !"".equals(verInfoTo.bbsUrl)) {
					Constant.MG_BBS_URL = verInfoTo.bbsUrl;
				}
				if (verInfoTo.message != null && !"".equals(verInfoTo.message)) {
					Constant.MG_MESSAGE = verInfoTo.message;
				}
				Constant.MG_GAME_DOWNLOAD_DISABLED = verInfoTo.disabledDownloadOpen;
				FxUtil.setIsDisplayFloatWindow(!verInfoTo.disableFloatDisplay);
			}
				
			if (verInfoTo != null && verInfoTo.isNewVersion){
				doNewVersionUpdate();
			} else {
				//显示悬浮窗
				FxUtil.showFloatWindow(context,appId, appKey, mIsLandscape, true);
				// The splash stays 2000 ms after the float window appears. Then success is
				// reported, initSuccess is set and the splash is removed.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						callbackListener.callback(200,"succeed");
						initSuccess = true;
                    	hideToolTip();
					}
				}, 2000);
			}
		}
	};

	/**
	 * Kept as a field so the Handler can show the same upgrade dialog again after a failed
	 * download.
	 */
	private Dialog dialog;

	private ProgressDialog pBar;

	/**
	 * Bytes written so far by downFile; the Handler reads it for progress, and only a failure
	 * resets it.
	 */
	private int currentSize;
	
	/**
	 * Fetches version data off the main thread into verInfoTo, not into the TaskResult, which is
	 * always null. A JSONException leaves verInfoTo as it was.
	 */
	class CheckVersionTask extends VellalinTask {

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				verInfoTo = VellalinControl.getInstance(context, appId, appKey)
						.checkVersionUpdate(Constant.CHECK_VERSION_URL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Shows a fixed prefix followed by V, the version name, a slash and the apk size; for example,
	 * name 2.1 and size 5M give V2.1/5M. A forced update offers only the upgrade button and quits
	 * the app on back. An optional update adds a cancel button, and both cancel and back call
	 * skipUpdate.
	 */
	private void doNewVersionUpdate(){ 
	    // 弹出对话框进行升级  
    	StringBuffer sb = new StringBuffer();  
        sb.append("发现新版本:");  
        sb.append("V");
        sb.append(verInfoTo.mgSdkVersionName);
        sb.append("/");
        sb.append(verInfoTo.apkSize);
	     
        if(verInfoTo.forceUpdate){
        	dialog = new AlertDialog.Builder(context).setTitle("升级提示")
        			.setMessage(sb.toString())
        			.setPositiveButton("立即升级",new DialogInterface.OnClickListener() {  
        		    		public void onClick(DialogInterface dialog, int which) {
        		    			// A new progress dialog with a horizontal bar is built on each
        		    			// click, ignores outside touches and is filled by downFile.
        		    			pBar = new ProgressDialog(context);
        		    			pBar.setCanceledOnTouchOutside(false);
        		    			pBar.setTitle("正在下载");    
        		    			pBar.setMessage("请稍候...");
        		    			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        		    			downFile();
        		    		}
        		    	}).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
					// onKey gets both key-down and key-up, so back quits at its first event.
					// Returning false leaves the key to the dialog's own handling.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						exitApp();
					}
					return false;
				}
			});
        }else{
			dialog = new AlertDialog.Builder(context).setTitle("升级提示")
					.setMessage(sb.toString())// 设置内容 
					.setPositiveButton("立即升级",// 设置确定按钮 
						new DialogInterface.OnClickListener() {  
						    public void onClick(DialogInterface dialog, int which) {
						    	pBar = new ProgressDialog(context);
						    	pBar.setCanceledOnTouchOutside(false);
						    	pBar.setTitle("正在下载");    
						    	pBar.setMessage("请稍候...");
						    	pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						    	downFile();
						    }
					    }).setNegativeButton("取消",  //设置取消按钮
						    new DialogInterface.OnClickListener() {  
						        public void onClick(DialogInterface dialog, int whichButton) {
						      	 skipUpdate();
						        }  
						    }).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
					// Back can reach here twice, on down and up; skipUpdate copes with repeats.
					if(keyCode == KeyEvent.KEYCODE_BACK){
						skipUpdate();
					}
					return false;
				}
			});
        }
		// Outside touches never close either dialog; only its buttons or the back key end it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** The optional update is declined: init ends as it does when there is no update. */
	private void skipUpdate() {
		// hideToolTip copes with repeats, and the initSuccess guard shows the float window and
		// sends the 200 callback only once.
		hideToolTip();
		if (!initSuccess) {
			FxUtil.showFloatWindow(context,appId, appKey, mIsLandscape, true);
			callbackListener.callback(200,"succeed");
			initSuccess = true;
		}
	}
		
	/**
	 * Shows the progress dialog, then streams the download on a new thread into apkFile, 1024
	 * bytes per read. Each read adds to currentSize, and posts 111 when the server gave a length.
	 * The finished file's MD5 must match apkMD5, ignoring case. Success posts 110 and any
	 * ClientProtocolException or IOException posts 112; the finally block closes the streams
	 * either way.
	 */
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
				 // getContentLength returns -1 when the length is unknown, and then no progress
				 // messages are sent.
				 int fileSize = (int) entity.getContentLength();
					pBar.setMax(fileSize);
					is = entity.getContent();  
					if (is != null) {  
						// The cache directory is prepared before apkFile resolves a file inside
						// it.
						MGUtil.isCreateDir();
						File file = apkFile();
				        fileOutputStream = new FileOutputStream(file);  
				        byte[] buf = new byte[1024];  
				        int ch = -1;  
				        
				        while ((ch = is.read(buf)) != -1) {  
					        fileOutputStream.write(buf, 0, ch);  
					      // Example: a 2500-byte file may arrive as reads of 1024, 1024 and 452,
					      // taking currentSize to 2500.
					      currentSize += ch;
				            if (fileSize > 0) 
				            	handler.sendEmptyMessage(111);
				        }  
				        
				      }  
					fileOutputStream.flush();  
					if (fileOutputStream != null) {  
						fileOutputStream.close();  
						
						}
					// The file is hashed again through apkFile after it is closed, so the check
					// covers the bytes actually written.
					if (!MD5.toMD5(apkFile()).equalsIgnoreCase(verInfoTo.apkMD5)) {
						throw new IOException("apk does not match apkMD5");
					}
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
		    }

		}.start();

	}

	/**
	 * Built on the thread that creates MGInit and fed by the download thread. 110 starts the
	 * install and 111 moves the bar. 112 resets the count, shows a toast and re-shows the upgrade
	 * dialog for another try.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 110:
            	pBar.cancel();
            	update();
            	break;
            case 112:
            	pBar.cancel();
            	currentSize = 0;
            	Util.showToast(context, "下载失败，请重试");
            	dialog.show();
            	break;
            case 111:
            	pBar.setProgress(currentSize);
            default:
                break;
            }
        }
    };
	
    /**
     * Asks the system to open the downloaded file as an Android package archive. If that throws, a
     * toast is shown and the file is deleted.
     */
    protected void update() {
    	File file = null;
    	try{
    		file = apkFile();
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setDataAndType(Uri.fromFile(file),
    		"application/vnd.android.package-archive");
    		context.startActivity(intent);
    	}catch(Exception e){
    		Util.showToast(context, "安装失败");
    		if(null != file){
    			MGUtil.deleteFile(file);
    		}
    	}
		
		
	}
    
    /**
     * Resolves apkName plus .apk inside the external-storage cache directory. It throws
     * IOException when the canonical path lands outside that directory, for example for a name
     * containing ../. Both downFile and update go through it.
     */
    private File apkFile() throws IOException {
    	File dir = new File(Environment.getExternalStorageDirectory().getPath()+MGUtil.CACHE_PATH);
    	File file = new File(dir, verInfoTo.apkName+".apk");
    	if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
    		throw new IOException("Invalid apk name: " + verInfoTo.apkName);
    	}
    	return file;
    }
    
    /**
     * Brings up the home screen in a new task, then ends the process with System.exit(0), so no
     * code after this call runs.
     */
    protected void exitApp(){
    	Intent startMain = new Intent(Intent.ACTION_MAIN);  
    	startMain.addCategory(Intent.CATEGORY_HOME);  
    	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    	context.startActivity(startMain);  
    	System.exit(0);
    }

  
}
