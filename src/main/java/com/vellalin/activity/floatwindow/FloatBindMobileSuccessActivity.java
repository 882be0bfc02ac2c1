/*
 * Confirms a completed phone binding by showing the user's account and the bound number with its
 * middle digits hidden. A link opens the shown text as an http address. A return button closes the
 * app's recorded activities before finishing.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

public class FloatBindMobileSuccessActivity extends BaseActivity{
	private TextView accountTv,phoneTv,urlTv;
	private Button returnGameBtn;
	private Context context;
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(FxUtil.getLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置屏幕方向
		this.setContentView(ResourceUtil.getLayoutId(this, "float_bind_mobile_success_at")); //取到布局文件，需要记得初始化activity中的变量
		FloatApplication.getInstance().addActivity(this);
		// Base context, so the browser intent below needs FLAG_ACTIVITY_NEW_TASK.
		context=getBaseContext();
		accountTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_user_account"));
		phoneTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_mobile_code"));
		urlTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_url"));
		returnGameBtn=(Button) findViewById(ResourceUtil.getId(this,"float_btn_return_comm"));
		titleTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this, "tv_bind_mobile")));
		returnGameBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// exit(false) runs only when FloatApplication holds a non-empty activity list;
				// finish() runs either way.
				if(FloatApplication.getInstance().getActivityList()!=null&&FloatApplication.getInstance().getActivityList().size()>0){
					FloatApplication.getInstance().exit(false);
				}
				finish();
			}
		});
		
		urlTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://"+urlTv.getText().toString());
					intent.setData(content_url);
					context.startActivity(intent);
				}catch(Exception e){
					Util.showToast(context, "网络异常,请稍后再试.");
				}
			}
		});		
		
        loadingBodyWindow(FxUtil.getLandscape());//设置弹出窗口布局文件
        loadingCloseWindow();		
	}

    @Override
    protected void onResume() {
        super.onResume();
        if(FloatApplication.user!=null){
        	String maskedMobile="";
        	// 隐藏手机号中间四位
        	if(FloatApplication.user.mobile.length()>=11){
        		maskedMobile=FloatApplication.user.mobile.substring(0,3)+"****"+FloatApplication.user.mobile.substring(7,FloatApplication.user.mobile.length());
        	}else{
        		maskedMobile=FloatApplication.user.mobile;
        	}
        	accountTv.setText(FloatApplication.user.userName);
        	phoneTv.setText(maskedMobile);
        }
    }	
}
