/*
 * Gives the SDK's screens a shared modal loading dialog, handlers for the back and close controls
 * found in the current layout, and sizing of a central "body_lay" panel from the display's pixel
 * size. Views are found by resource name through ResourceUtil at runtime, so subclasses call
 * setContentView before loadingCloseWindow and loadingBodyWindow. showLoading and hideLoading
 * share the one mDialog field. onStop and onResume keep a foreground flag.
 */
package com.vellalin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

public class BaseActivity extends Activity {

	/**
	 * Holds the dialog from the latest showLoading; hideLoading dismisses it and sets it to null,
	 * so a second hideLoading does nothing.
	 */
	private Dialog mDialog;
	/**
	 * Cleared in onStop only when Util reports the app is not in the foreground, and set back to
	 * true in onResume.
	 */
	private boolean isAppForeground = true;   //记录app是否处于前台运行

	// 加载框显示时屏蔽HOME键和搜索键
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returning true consumes HOME and SEARCH while the dialog has focus; every other key,
			// BACK included, returns false and keeps its default handling.
			if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}

			return false;
		}
	};

	protected void showLoading(String tips) {
		// The dialog is shown first and its content is set afterwards from the layout named
		// "mg_dialog".
		mDialog = (new AlertDialog.Builder(this)).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		View view = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "mg_dialog"), null);
		// A null or empty tips leaves the layout's own text in place.
		if (!TextUtils.isEmpty(tips)) {
			TextView textView = (TextView) view.findViewById(
					ResourceUtil.getId(this, "mg_loading_process_dialog_textView"));
			textView.setText(tips);
		}
		mDialog.setContentView(view);
	}
	
	protected void hideLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	/**
	 *  加载关闭按钮
	 */
	protected void loadingCloseWindow() {
		
		//界面上的back按钮
		TextView tv_title_back = (TextView)findViewById(ResourceUtil.getId(this,"tv_title_back"));
		
		//界面上的close按钮
		View closeView = findViewById(ResourceUtil.getId(this,"close_btn"));

		if (closeView != null) {
			closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close first calls exit(false) on FloatApplication when its activity list is
					// non-empty, then finishes this activity either way.
					if(FloatApplication.getInstance().getActivityList() != null && FloatApplication.getInstance().getActivityList().size() >0){
						FloatApplication.getInstance().exit(false);
					}
					finish();
				}
			});
			
		}
		//标题的返回按钮并设置为粗体
		if(tv_title_back!=null){
			TextPaint paint = tv_title_back.getPaint();
			paint.setFakeBoldText(true);
			// Unlike close, the back title only finishes this one activity.
			tv_title_back.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}});
		}
		
	}
	/**
	 * 加载中间部分
	 * @param isLandscape 当前屏幕是否是横屏
	 */
	protected void loadingBodyWindow(boolean isLandscape){
		//获取分辨率信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int screenH = dm.heightPixels;
		
		//中间body_lay
		View body_lay = findViewById(ResourceUtil.getId(this, "body_lay"));
		System.out.println("分辨率:" + screenW + "*" + screenH);

		if (body_lay != null) {
			// The cast requires body_lay's parent to be a FrameLayout, or a ClassCastException is
			// thrown.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) body_lay.getLayoutParams();
				if (isLandscape)   //横屏
				{
					// Example, landscape 800x480: width 800 > 480, so height is (int)(480*0.84) =
					// 403, width is (int)(800*0.48) = 384, and the top and bottom margins are
					// 480/25 = 19.
					if ( screenW <= 480) {
						lp.height = (int) (screenH * 0.92f);
						lp.width = (int) (screenW * 0.52f);
					}else
					{
						lp.height = (int) (screenH * 0.84f);
						lp.width = (int) (screenW * 0.48f);
					}
					lp.setMargins(0, screenH / 25, 0, screenH / 25);
				}else            //竖屏
				{
					// Example, portrait 1080x1920: height is (int)(1920*0.48) = 921, width is 972,
					// and the side margins are 1080/20 = 54.
					if (screenW >= 1080) {
						lp.height = (int) (screenH * 0.48f);
						lp.width = (int) (screenW * 0.9f);
					}
					else if ( screenW <= 480) {
						lp.height = (int) (screenH * 0.54f);
						lp.width = (int) (screenW * 0.92f);
					}
					else {
						lp.height = (int) (screenH * 0.48f);
						lp.width = (int) (screenW * 0.84f);
					}
				
				lp.setMargins(screenW / 20, 0, screenW / 20, 0);
				
			}    
			// Writing the params back applies the new size.
			body_lay.setLayoutParams(lp);
		} else {
			System.out.println("body_lay:null");
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (!Util.isAppOnForeground(this)) {
			isAppForeground = false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!isAppForeground) {
			isAppForeground = true;
		}
	}
	
}
