/*
 * Keeps one draggable floating button per Activity, drawn over it through the WindowManager, that
 * opens a menu of shortcuts. getInstance builds the layout and window parameters through
 * createFloatView and replaces the instance when the context changes; showToolTip attaches the
 * layout and hideToolTip detaches it. The touch listener tells a tap from a drag: a tap expands
 * the menu, while a drag moves the window and, on release, snaps it to the closest screen edge.
 * Each menu entry starts an Activity and collapses the menu with a shared animation whose listener
 * hides the menu when it ends. The static curX and curY keep the last position across instances.
 */
package com.vellalin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftActivity;
import com.vellalin.activity.floatwindow.FloatMoreActivity;
import com.vellalin.activity.floatwindow.FloatServerActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

public class MGFloatView {
	
	private static final String TAG = "MGFloatView";
	
	/**
	 * The single shared instance; destroyToolTip sets it back to null.
	 */
	private static MGFloatView floatView;
	
	private View mFloatView;
	private View menuView;
	/**
	 * 用于控制出现及消失的布局
	 */
	private LinearLayout menuLay ;
	/**
	 * 悬浮控件按钮
	 */
	private LinearLayout menuItemLay ;
	
	private View giftView;
	private View bbsView;
	private View serverView;
	private View userView;
	private View moreView;

	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;
	/**
	 * Static so that a new instance built for another Activity starts where the previous button
	 * was left.
	 */
	private static int curX = 0;
	private static int curY = 0;
	int screenW;
	int screenH;
	private RelativeLayout mFloatLayout;
	
	/**
	 * Once true, showToolTip no longer plays the one-time expand-and-collapse intro in
	 * initShowFloat.
	 */
	private boolean isInit = false;
	
	private Context context;
	
	/**
	 * Contexts are compared by reference, so any different context, even another instance of the
	 * same Activity, gets a freshly built view. A replacement starts with isInit true so the intro
	 * is not replayed, while the very first instance keeps it false.
	 */
	public static MGFloatView getInstance(Context context) {
		if (floatView == null) {
			floatView = new MGFloatView(context);
			floatView.context = context;
			floatView.createFloatView();
		} else if (floatView.context != context) {//如果当前显示和切换的activity不相等，则重新初始化
			floatView = new MGFloatView(context);
			floatView.context = context;
			floatView.isInit = true;
			floatView.createFloatView();
		}
		return floatView;
	}
	
	private MGFloatView(Context context) {
		this.context = context;
	}
	
	/**
	 * 创建悬浮Button
	 */
	private void createFloatView() {
		// context must be an Activity, because its window attributes decide the flags chosen
		// below.
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams attrs = ((Activity)context).getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION; // 普通应用程序窗口
		// 设置图片格式
		wmParams.format = PixelFormat.RGBA_8888; // 
		// When the host window is fullscreen, the floating window copies that and lays out over
		// the whole screen. In both cases FLAG_NOT_FOCUSABLE keeps key input going to the
		// Activity.
		if( (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) 
				== WindowManager.LayoutParams.FLAG_FULLSCREEN ){
			wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN             //1024
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN        //256
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;          //8
		}else{
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//不能获得焦点  
		}
		// 调整悬浮窗显示的停靠位置为左侧置顶 
		wmParams.gravity = Gravity.LEFT | Gravity.TOP; 
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity 
		wmParams.x = curX; 
		wmParams.y = curY;
		// 设置悬浮窗口长宽数据 
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT; 
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(context);
		// 浮动以float_layout的样式为主，大小由控件大小确定
		mFloatLayout = (RelativeLayout) inflater.inflate(
				ResourceUtil.getLayoutId(context, "float_layout"), null);
		if (mFloatLayout.getLayoutParams() == null) {
			mFloatLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// 查找需要添加监听器的组件
		mFloatView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_id"));
		menuView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_item_id"));
		menuLay = (LinearLayout) mFloatLayout.findViewById(ResourceUtil.getId(context, "item_lay"));
		menuItemLay = (LinearLayout) mFloatLayout.findViewById(ResourceUtil.getId(context, "menu_item"));
		bbsView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_item_bbs_lay"));
		serverView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_item_server_lay"));
		userView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_item_user_lay"));
		giftView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_item_gift_lay"));
		moreView = mFloatLayout.findViewById(ResourceUtil.getId(context, "float_item_more_lay"));
		if(Constant.MG_GAME_DOWNLOAD_DISABLED){
			moreView.setVisibility(View.GONE);
		}else{
			moreView.setVisibility(View.VISIBLE);
		}
		System.out.println("mFloatLayout:"+mFloatLayout);
		// Measuring with UNSPECIFIED specs before the layout is attached makes the measured width
		// and height of mFloatView available at once; the drag offset and the edge snapping both
		// rely on them.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth() / 2);
		Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight() / 2);
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			// isTap stays true for a tap. It turns false once the finger moves more than 10 px on
			// either axis from the down point, and only the next ACTION_DOWN resets it.
			private int[] downRaw = new int[2];
			private boolean isTap = true;

			public boolean onTouch(View v, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Stores the down point for the 10 px tap test and swaps in the pressed icon;
					// the float_id view must be an ImageView for this cast.
					downRaw[0] = (int) event.getRawX();
					downRaw[1] = (int) event.getRawY();	
					((ImageView)mFloatView).setImageDrawable(
							v.getContext().getResources().getDrawable(
									ResourceUtil.getDrawableId(v.getContext(), "floating_view_icon_pressed")));
					isTap = true;
				}
				if(event.getAction() == MotionEvent.ACTION_MOVE){
					if(isTap && (Math.abs(event.getRawX() - downRaw[0]) > 10 || Math.abs(event.getRawY()-downRaw[1]) > 10)){
						isTap = false;
					}
					if (!isTap) {
						// The window's left edge goes one button width left of the finger: rawX
						// 500 with a 60 px wide button gives x 440. The result is also kept in
						// curX and curY for the snap on release.
						wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth();
						curX = wmParams.x;
						Log.i(TAG, "RawX" + event.getRawX());
						Log.i(TAG, "X" + event.getX());
						// 25为状态栏的高度
						wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() - 25;
						curY = wmParams.y;
						Log.i(TAG, "RawY" + event.getRawY());
						Log.i(TAG, "Y" + event.getY());
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					}
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView)mFloatView).setImageDrawable(
							v.getContext().getResources().getDrawable(
									ResourceUtil.getDrawableId(v.getContext(), "floating_view_icon_normal")));
					if(isTap){//如果判断为单击事件则显示菜单栏
						menuLay.setVisibility(View.VISIBLE);
						// Grows the items from scale 0 with the pivot on their left edge.
						Animation anim = anim(false, true);
						menuItemLay.setAnimation(anim);
						menuItemLay.startAnimation(anim);
						
					}else{//如果判断为移动则将位置移到距离最近的屏幕边缘
						// Each quarter of the screen compares the distance to its side edge with
						// the distance to its top or bottom edge, the latter reduced by 25 px in
						// some branches and by the button height at the bottom; the side edge wins
						// when it is closer. On a 1080x1920 screen, curX 100 and curY 300 fall in
						// the top-left quarter, and 100 < 275 sets x to 0. With curX 900, curY
						// 1500 and a 100 px tall button, 180 < 295 sets x to 1080 and y stays
						// 1500.
						if(curX <= screenW/2){
							if(curY <= screenH /2){
								if(curX < curY - 25){
									wmParams.x = 0;
									curX = 0;
								}else{
									wmParams.y = 0;
									curY = 0;
								}
							}else{
								if(curX < screenH - curY -25-mFloatView.getMeasuredHeight()){
									wmParams.x = 0;
									curX = 0;
								}else{
									wmParams.y = screenH;
									curY = screenH;
								}
							}
						}else{
							if(curY <= screenH /2){
								if(screenW - curX < curY){
									wmParams.x = screenW;
									curX = screenW;
									wmParams.y = curY;
								}else{
									wmParams.y = 0;
									curY = 0;
								}
							}else{
								if(screenW - curX < screenH - curY - 25-mFloatView.getMeasuredHeight()){
									wmParams.x = screenW;
									curX = screenW;
									wmParams.y = curY;
								}else{
									wmParams.y = screenH;
									curY = screenH;
								}
							}
						}
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						// After a drag the menu is hidden at once, without animation, even if it
						// was open.
						menuLay.setVisibility(View.GONE);
					}
				}
				// Returning true consumes every event, so mFloatView gets no separate click. Taps
				// are detected only through isTap.
				return true;
			}
		});
		// Shrinks the items toward their right edge; animListener hides menuLay only when the
		// shrink ends, so the animation stays visible while it plays.
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = anim(true, false);
				anim.setAnimationListener(animListener);
				menuItemLay.setAnimation(anim);
				menuItemLay.startAnimation(anim);
			}
		});
		bbsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);  
				Uri content_url = Uri.parse(Constant.MG_BBS_URL);  
				intent.setData(content_url);  
				v.getContext().startActivity(intent); 
				collapseMenu();
			}
		});
		// With a user in FloatApplication, the user page opens directly. Otherwise the menu
		// collapses first and a login screen opens instead. That is MGLoginingActivity when both a
		// saved username and a saved sig are non-empty, and MGLoginActivity otherwise. It gets the
		// app id, app key, orientation and forward set to "userActivity".
		userView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FloatApplication.user != null){
					System.out.println("FloatApplication.user非空");
	                Intent intent = new Intent(v.getContext(), FloatUserActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                v.getContext().startActivity(intent);
	                collapseMenu();
				}else{
					collapseMenu();
					System.out.println("FloatApplication.user空");
					//判断是否已经登陆
	                String usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", v.getContext());
	    	        String sig = Util.getValueFromSharedPreferencesSave("mg_prefix_sig", v.getContext());
	    	        Intent intent = null;
	    	        if(!TextUtils.isEmpty(usn) && !TextUtils.isEmpty(sig)){
	        			intent = new Intent(v.getContext(), MGLoginingActivity.class);
	        		}else{
	        			intent = new Intent(v.getContext(), MGLoginActivity.class);
	        		}
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.putExtra("app_id", FxUtil.getAppId());
	                intent.putExtra("app_key", FxUtil.getAppKey());
	                intent.putExtra("orientation_landscape", FxUtil.getLandscape());
	         		intent.putExtra("forward", "userActivity");
	         		v.getContext().startActivity(intent);
				}
			}
		});
		serverView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FloatServerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
                collapseMenu();
			}
		});
		// Same choice as for the user entry, but with forward "giftActivity", and here
		// collapseMenu runs after startActivity in both branches.
		giftView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(FloatApplication.user != null){
	                Intent intent = new Intent(v.getContext(), FloatGiftActivity.class);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                v.getContext().startActivity(intent);
	                collapseMenu();
				}else{
					//判断是否已经登陆
	                String usn = Util.getValueFromSharedPreferencesSave("mg_prefix_username", v.getContext());
	    	        String sig = Util.getValueFromSharedPreferencesSave("mg_prefix_sig", v.getContext());
	    	        Intent intent = null;
	    	        if(!TextUtils.isEmpty(usn) && !TextUtils.isEmpty(sig)){
	        			intent = new Intent(v.getContext(), MGLoginingActivity.class);
	        		}else{
	        			intent = new Intent(v.getContext(), MGLoginActivity.class);
	        		}
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.putExtra("app_id", FxUtil.getAppId());
	                intent.putExtra("app_key", FxUtil.getAppKey());
	                intent.putExtra("orientation_landscape", FxUtil.getLandscape());
	         		intent.putExtra("forward", "giftActivity");
	         		v.getContext().startActivity(intent);
	         		collapseMenu();
				}
			}
		});
		moreView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FloatMoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
                collapseMenu();
			}
		});
	}
	
	/**
	 * 恢复到原位置
	 */
	private void collapseMenu() {
		// Same shrink as the menu button; every menu entry closes the menu through this.
		Animation anim = anim(true, false);
		anim.setAnimationListener(animListener);
		menuItemLay.setAnimation(anim);
		menuItemLay.startAnimation(anim);
	}

	/**
	 * Shared by every collapse animation; setting menuLay to GONE at the end keeps it visible
	 * while the shrink plays.
	 */
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			menuLay.setVisibility(View.GONE);
		}
	};
	
	/**
	 * collapse gives a 1 to 0 horizontal shrink with an anticipate curve, and otherwise a 0 to 1
	 * grow with overshoot. pivotLeft puts the pivot on the left edge, otherwise on the right. Height
	 * stays at scale 1, the vertical pivot is centred, and the duration is 200 ms.
	 */
	private synchronized Animation anim(boolean collapse, boolean pivotLeft){
		float startX, toX;
		Interpolator interpolator;
		if(collapse){
			startX = 1;
			toX = 0;
			interpolator = new AnticipateInterpolator();
		}else{
			startX = 0;
			toX = 1;
			interpolator = new OvershootInterpolator();
		}
		float pivotX;
		if(pivotLeft){
			pivotX = 0;
		}else{
			pivotX = 1;
		}
		// pivotX is a fraction of the view's own width, so 0 is the left edge and 1 the right
		// edge; the vertical pivot 0.5f is the centre.
		ScaleAnimation scale = new ScaleAnimation(startX, toX, 1, 1, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(200);
		scale.setInterpolator(interpolator);
		return scale;
	}
	
	/**
	 * 显示悬浮窗
	 */
	public synchronized void showToolTip() {
		try{
			// addView runs only when MGUtil.checkIsExsistFloatWindow returns false, so repeated
			// calls do not attach the layout twice. The intro runs only on an attach by an
			// instance that has not shown it yet.
			if(!MGUtil.checkIsExsistFloatWindow(context,  mFloatLayout)){
				mWindowManager.addView(mFloatLayout, wmParams);
				if(!isInit){
					initShowFloat();
				}
			}else{
				// Finding the layout already present counts as initialised, which suppresses the
				// intro for this instance.
				isInit = true;
			}
		}catch(Exception e){
			// Any exception is only logged, and the caller gets no signal that the window was not
			// shown.
			Log.e("ToolBar", "显示工具条错误:" + e.getMessage());
			System.out.println("显示工具条错误:" + e.getMessage());
		}
	}
	
	/**
	 * 隐藏悬浮窗
	 */
	public synchronized void hideToolTip(Context context){
		try{
			// The context parameter is never read, which is why destroyToolTip can pass null.
			// removeView throws when the layout is not attached, and that exception is logged and
			// swallowed.
			mWindowManager.removeView(mFloatLayout);
		}catch(Exception e){
			Log.e("ToolBar", "隐藏工具条错误:" + e.getMessage());
		}
	}
	
	/**
	 * 销毁悬浮窗
	 */
	public void destroyToolTip(){
		// Detaches the layout and drops the singleton, so the next getInstance builds a new
		// instance with isInit false and the intro plays again.
		hideToolTip(null);
		floatView = null;
	}
	
	/**
	 * 首次显示时展开菜单，一秒后再收起
	 */
    private void initShowFloat(){
    	if(!isInit){
    		// Both Handlers use the calling thread's Looper, so this must run on a thread that has
    		// one, normally the UI thread. One second after attaching, the menu expands from the
    		// left; one second later it shrinks to the right, and only then is isInit set to true.
    		new Handler().postDelayed(new Runnable() {public void run() {
    			menuLay.setVisibility(View.VISIBLE);
    			Animation anim = anim(false, true);
    			menuItemLay.setAnimation(anim);
    			menuItemLay.startAnimation(anim);
    			new Handler().postDelayed(new Runnable() {public void run() {
    				Animation anim = anim(true, false);
        			anim.setAnimationListener(animListener);
        			menuItemLay.setAnimation(anim);
        			menuItemLay.startAnimation(anim);
        			isInit = true;
    			}}, 1000);
    		}}, 1000);
    	}
    }
    
}
