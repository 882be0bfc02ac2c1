/*
 * Support screen whose one button phones Constants.SERVER_PHONE. onCreate fixes the orientation,
 * inflates the layout, registers with FloatApplication and sets up the shared window chrome before
 * wiring the title and the button. The activity is its own click listener.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.common.Constants;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.utils.ResourceUtil;

public class FloatServerActivity extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	private TextView mobileTv;
	private TextView titleTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(FxUtil.getLandscape() 
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(ResourceUtil.getLayoutId(FloatServerActivity.this,
				"float_server_at"));
		FloatApplication.getInstance().addActivity(this);
		context = getBaseContext();
		
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
		
		initView();
	}
	
	private void initView() {
		mobileTv = (TextView) findViewById(ResourceUtil.getId(
				FloatServerActivity.this, "float_btn_mobile_comm"));
		
		titleTv = (TextView) findViewById(ResourceUtil.getId(
				FloatServerActivity.this, "tv_title_back"));
		
		titleTv.setText(getResources().getString(
				ResourceUtil.getStringId(FloatServerActivity.this,"tv_server")));
		
		mobileTv.setOnClickListener(FloatServerActivity.this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched against the id resolved by name through ResourceUtil, the
		// same lookup initView used.
		if (v.getId() == ResourceUtil.getId(FloatServerActivity.this,
				"float_btn_mobile_comm")) {
			// ACTION_CALL places the call without the dialler's confirmation; it fails with
			// SecurityException unless the call permission is granted.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + Constants.SERVER_PHONE));
			try {
				startActivity(phoneIntent);
			} catch (SecurityException e) {
				// CALL_PHONE not granted: the dialler opens with the number instead
				startActivity(new Intent(Intent.ACTION_DIAL, phoneIntent.getData()));
			}
		}

	}

}
