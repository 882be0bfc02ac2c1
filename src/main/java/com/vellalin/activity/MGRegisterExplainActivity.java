/*
 * Shows the service agreement in the orientation passed by the caller, landscape when the extra is
 * missing. The agree button is the only way to report acceptance: it sets result 110 and finishes,
 * which the register screen reads as a reason to tick its agreement box. Leaving any other way
 * sets no result, so that box is cleared.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.vellalin.utils.ResourceUtil;

public class MGRegisterExplainActivity extends BaseActivity {

	private Context context;
	private boolean mIsLandscape;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	if(null!=intent)
    		mIsLandscape = intent.getBooleanExtra("orientation_landscape",true);
    	
        setRequestedOrientation(mIsLandscape  ?  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(ResourceUtil.getLayoutId(this, "mg_register_explain_at"));
        
        context = getBaseContext();
        
	    findViewById(ResourceUtil.getId(this, "float_btn_agree_comm")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MGRegisterExplainActivity.this.setResult(110);
				finish();
			}
		});
	    
	    
	    loadingBodyWindow(mIsLandscape);
	    loadingCloseWindow();
    }
	
}
