/*
 * Shows the current user's redeemed gifts in the floating window and opens a detail dialog for the
 * one tapped. onCreate sets the orientation from FxUtil.getLandscape(), inflates the layout,
 * registers with FloatApplication, wires the views and starts GiftListTask. The task posts the
 * user's mid to the gift-list URL on a worker thread and stores the result in giftData. tListener
 * then fills or refreshes the MyGiftAdapter, or alerts when the list is empty or the request
 * failed. screenW and screenH from initView size the dialog.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.adapter.MyGiftAdapter;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.Gift;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.dialog.GiftDetailDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatMyGiftActivity extends BaseActivity {

	private Context context;
	private ListView giftList;
	private MyGiftAdapter adapter;
	private TextView titleTv;
	private List<Gift> giftData;
	private String error_msg;
	
	private VellalinTask mTask;
	
	/**
	 * Display size in pixels, filled by initView before any row can be tapped.
	 */
	int screenW;
	int screenH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(FxUtil.getLandscape()
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(ResourceUtil.getLayoutId(FloatMyGiftActivity.this,
				"float_my_get_gift_at"));
		FloatApplication.getInstance().addActivity(this);
		// The base context, not the activity, serves the adapter, the alerts and the request.
		context = getBaseContext();

		initView();
		
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
		
		goGiftList();
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		giftList = (ListView) findViewById(ResourceUtil.getId(
				FloatMyGiftActivity.this, "my_get_gift_list"));
		
		titleTv = (TextView) findViewById(ResourceUtil.getId(
				FloatMyGiftActivity.this, "tv_title_back"));
		
		titleTv.setText(getResources().getString(
				ResourceUtil.getStringId(FloatMyGiftActivity.this,"tv_my_gift")));

		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GiftDetailDialog dialog = null;

				// Landscape gives the dialog 81% of the screen height and 48% of its width,
				// portrait 43% and 81%; for a 1080x1920 portrait screen that is
				// (int)(1920*0.43)=825 by (int)(1080*0.81)=874.
				if (FxUtil.getLandscape()){
					dialog = new GiftDetailDialog(FloatMyGiftActivity.this, 
							ResourceUtil.getStyleId(FloatMyGiftActivity.this, "FloatCustomBGDialogTheme"), 
							ResourceUtil.getLayoutId(FloatMyGiftActivity.this, "float_gift_detail_dialog"), 
							giftData.get(position), 
							(int)(screenH * 0.81F), 
							(int)(screenW * 0.48F));
				}else {
					dialog = new GiftDetailDialog(FloatMyGiftActivity.this, 
							ResourceUtil.getStyleId(FloatMyGiftActivity.this, "FloatCustomBGDialogTheme"), 
							ResourceUtil.getLayoutId(FloatMyGiftActivity.this, "float_gift_detail_dialog"), 
							giftData.get(position), 
							(int)(screenH * 0.43F), 
							(int)(screenW * 0.81F));
				}
				
				dialog.show();
			}
		});
	}

	protected void goGiftList() {
		// At most one fetch runs at a time; a finished task is replaced because an AsyncTask can
		// run only once.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {

			mTask = new GiftListTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}
	
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "MyGiftListTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();
			if (result == TaskResult.OK) {
				// An OK result with a null or empty list is shown as an alert rather than an empty
				// list, and the adapter is left untouched.
				if (giftData != null && giftData.size() > 0) {
					if (adapter == null) {
						adapter = new MyGiftAdapter(context, giftData,
								ResourceUtil.getLayoutId(context, "float_my_get_gift_item"));
						giftList.setAdapter(adapter);
					} else {
						adapter.setData(giftData);
						adapter.notifyDataSetInvalidated();
						giftList.requestLayout();
					}
				} else {
					Util.alert(context, "您还没有兑换过礼包哟。");
				}
			} else if (result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else {
				Util.alert(context, "加载数据失败。");
			}
		}
	};

	class GiftListTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The request is keyed by the logged-in user's mid, so FloatApplication.user must
				// be set before this screen opens.
				bodyMap.put("mid", String.valueOf(FloatApplication.user.mid));
				List<Gift> gifts = VellalinControl
						.getInstance(context,
								FxUtil.getAppId(),
								FxUtil.getAppKey())
						.giftList(
								Constant.FLOAT_MY_GIFT_LIST_URL,
								bodyMap);
				// The outcome comes from the class-wide Gift.response_code, not from the returned
				// list.
				if (ResponseCode.normal.equals(Gift.response_code)) {
					giftData = gifts;
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Any exception, including network errors, maps to FAILED and the generic alert.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}

	}

}
