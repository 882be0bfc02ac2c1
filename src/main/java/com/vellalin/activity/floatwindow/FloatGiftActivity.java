/*
 * Shows the gift list for the logged-in user. onCreate starts GiftListTask, which posts the user's
 * mid to the gift-list endpoint and stores the returned gifts in giftData. tListener then fills
 * the ListView from them. Tapping a row opens a detail dialog for the gift at that position, sized
 * from the screen measured in initView, and the my-gift link opens FloatMyGiftActivity.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.adapter.ListDataAdapter;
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

/**
 * 礼包列表
 */
public class FloatGiftActivity extends BaseActivity implements
		View.OnClickListener {
	// 我的礼包按钮
	private TextView myGiftTv;
	// 礼包列表
	private ListView giftList;
	// 标题
	private TextView titleTv;
	
	/**
	 * Created on the first successful load and reused afterwards, with its data swapped in place.
	 */
	private ListDataAdapter adapter;
	// 上下文
	private Context context;
	// 多线程处理类
	private VellalinTask mTask;
	private String error_msg;// 返回错误信息
	/**
	 * Set by the background task only on a normal response; rows are looked up in it by position
	 * when tapped.
	 */
	private List<Gift> giftData;
	
	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "GiftListTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			hideLoading();

			if (result == TaskResult.OK) {// 加载礼包列表
				// The first load builds the adapter with the item layout; later loads replace its
				// data and invalidate the list so stale rows are redrawn.
				if (adapter == null) {
					adapter = new ListDataAdapter(context, giftData,ResourceUtil.getLayoutId(context,"float_my_gift_item"));
					giftList.setAdapter(adapter);
				} else {
					adapter.setData(giftData);
					adapter.notifyDataSetInvalidated();
					giftList.requestLayout();
				}
			} else if (result == TaskResult.GAME_IS_DISABLE) {
				Util.alert(context, error_msg);
			} else {
				Util.alert(context, "加载数据失败。");
			}
		}
	};
	int screenW ;
	int screenH ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(FxUtil.getLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(ResourceUtil.getLayoutId(this, "float_my_gift_at")); 
		FloatApplication.getInstance().addActivity(this);
		// Activity context, used for the adapter, the alerts and the control instance.
		context = this;
		
		initView();
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
		goGiftList();
		
		
	}

	private void initView() {
		// Screen size is read once here; the detail dialogs take their size from these pixel
		// values.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;	
		
		// 初始化我的礼包按钮
		myGiftTv = (TextView) findViewById(ResourceUtil.getId(this,
				"tv_my_gift"));
		// 初始化礼包列表
		giftList = (ListView) findViewById(ResourceUtil.getId(this,
				"my_gift_list"));
		
		titleTv=(TextView) findViewById(ResourceUtil.getId(this,"tv_title_back"));
		titleTv.setText(getResources().getString(ResourceUtil.getStringId(this, "tv_gift")));
		
		
		myGiftTv.setOnClickListener(this);//我的礼包
		giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View contentView,
					int position, long id) {
				GiftDetailDialog dialog = null;
				// Landscape passes screenH*0.81 and screenW*0.48, portrait screenH*0.43 and
				// screenW*0.81, truncated to int; e.g. a 1920x1080 landscape screen gives 874 and
				// 921.
				if(FxUtil.getLandscape()){
					dialog = new GiftDetailDialog(FloatGiftActivity.this,ResourceUtil.getStyleId(FloatGiftActivity.this, "FloatCustomBGDialogTheme"),ResourceUtil.getLayoutId(FloatGiftActivity.this,"float_gift_detail_dialog"),giftData.get(position),(int)(screenH*0.81f),(int)(screenW*0.48f));
				}else{
					dialog = new GiftDetailDialog(FloatGiftActivity.this,ResourceUtil.getStyleId(FloatGiftActivity.this, "FloatCustomBGDialogTheme"),ResourceUtil.getLayoutId(FloatGiftActivity.this,"float_gift_detail_dialog"),giftData.get(position),(int)(screenH*0.43f),(int)(screenW*0.81f));
				}
				dialog.show();
			}
		});
	}
	protected void goGiftList() {
		// A load that is already running is not started again.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new GiftListTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}
	// 获取礼包列表任务
	class GiftListTask extends VellalinTask {
		public void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		};

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The user's mid is sent as a string, so FloatApplication.user must be set before
				// this task runs.
				bodyMap.put("mid", String.valueOf(FloatApplication.user.mid));
				VellalinControl vellalinControl = VellalinControl.getInstance(context,
						FxUtil.getAppId(), FxUtil.getAppKey());
				List<Gift> gifts = vellalinControl.giftList(Constant.FLOAT_GIFT_LIST_URL, bodyMap);
				// The status comes from the static Gift.response_code, not from the returned list;
				// any non-normal code leaves giftData unchanged and yields FAILED.
				if (ResponseCode.normal.equals(Gift.response_code)) {
					giftData = gifts;
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Exceptions are logged and reported as FAILED, which the listener shows as a
				// load-failure alert.
				System.out.println(e.getMessage());
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}	
	
	
	public void onClick(View v) {
		Intent intent = new Intent();
		// Opens the user's own gift list; no request is made from this screen for it.
		if (v.getId()==ResourceUtil.getId(this, "tv_my_gift")) {//我的礼包
			intent.setClass(context, FloatMyGiftActivity.class);
			startActivity(intent);
		}else if (v.getId()==ResourceUtil.getId(this, "btn_back_game")) {//点击返回游戏按钮
			finish();
		}
	}
}
