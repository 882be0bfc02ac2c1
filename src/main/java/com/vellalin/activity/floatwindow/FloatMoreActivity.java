/*
 * Lists games inside the floating window and opens a detail dialog for the one tapped. onCreate
 * fixes the orientation from FxUtil.getLandscape(), inflates the layout, registers the activity
 * with FloatApplication, wires the views and starts a fetch. GameListTask calls
 * VellalinControl.gameList on a worker thread, keeps the result in gameData and returns a
 * TaskResult. tListener then hides the loading view and either builds the GameAdapter or refreshes
 * it with the new data. The screen size captured in initView later sets the detail dialog's
 * dimensions.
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
import com.vellalin.adapter.GameAdapter;
import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.GameInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;
import com.vellalin.view.dialog.GameDetailDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatMoreActivity extends BaseActivity {

	private Context context;
	private ListView gameList;
	private GameAdapter adapter;
	private TextView titleTv;
	private List<GameInfo> gameData;
	private String error_msg;
	
	private VellalinTask mTask;
	
	/**
	 * Pixel size of the default display, read once in initView and used only to size the detail
	 * dialog.
	 */
	int screenW;
	int screenH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setRequestedOrientation(FxUtil.getLandscape()
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		this.setContentView(ResourceUtil.getLayoutId(FloatMoreActivity.this,
				"float_more_game_at"));
		FloatApplication.getInstance().addActivity(this);
		context = this;

		initView();
		
		loadingBodyWindow(FxUtil.getLandscape());
		loadingCloseWindow();
		
		goGameList();
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		gameList = (ListView) findViewById(ResourceUtil.getId(
				FloatMoreActivity.this, "download_game_list"));
		
		titleTv = (TextView) findViewById(ResourceUtil.getId(
				FloatMoreActivity.this, "tv_title_back"));
		
		titleTv.setText(getResources().getString(
				ResourceUtil.getStringId(FloatMoreActivity.this,"tv_more_game")));

		gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean landscape = FxUtil.getLandscape();
				// The dialog takes fractions of the screen: 81% of the height and 48% of the width
				// in landscape, 43% and 81% in portrait; on a 1920x1080 landscape screen that is
				// (int)(1080*0.81)=874 high and (int)(1920*0.48)=921 wide, the casts truncating.
				// The row position indexes gameData directly, so the list must match what the
				// adapter shows.
				new GameDetailDialog(FloatMoreActivity.this,
						ResourceUtil.getStyleId(FloatMoreActivity.this, "FloatCustomBGDialogTheme"),
						ResourceUtil.getLayoutId(FloatMoreActivity.this, "float_game_detail_dialog"),
						gameData.get(position),
						(int)(screenH * (landscape ? 0.81F : 0.43F)),
						(int)(screenW * (landscape ? 0.48F : 0.81F))).show();
			}
		});
	}

	protected void goGameList() {
		// A new task is created unless one is still running, so taps during loading send no second
		// request; a finished task is replaced because an AsyncTask instance executes only once.
		if (mTask == null
				|| mTask.getStatus() != AsyncTask.Status.RUNNING) {

			mTask = new GameListTask();
			mTask.setListener(tListener);
			mTask.execute();
		}
	}
	
	private TaskListener tListener = new TaskAdapter() {

		@Override
		public String getName() {
			return "GameListTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Hiding the loading view before branching closes it whatever the result.
			hideLoading();
			if (result == TaskResult.OK) {
				// The first success creates and attaches the adapter; later successes reuse it,
				// swap in the new list and invalidate it so the rows are rebuilt.
				if (adapter == null) {
					adapter = new GameAdapter(context, gameData,
							ResourceUtil.getLayoutId(context, "float_more_game_item"));
					gameList.setAdapter(adapter);
				} else {
					adapter.setData(gameData);
					adapter.notifyDataSetInvalidated();
					gameList.requestLayout();
				}
			} else if (result == TaskResult.GAME_IS_DISABLE){
				Util.alert(context, error_msg);
			}else {
				Util.alert(context, "加载数据失败。");
			}
		}
	};

	class GameListTask extends VellalinTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("加载中...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				List<GameInfo> games = VellalinControl
						.getInstance(context,
								FxUtil.getAppId(),
								FxUtil.getAppKey())
						.gameList(
								Constant.FLOAT_GAME_LIST,
								bodyMap);
				// Success is judged from the class-wide GameInfo.response_code, not from the
				// returned list, so a null or empty list can still count as OK.
				if (ResponseCode.normal.equals(GameInfo.response_code)) {
					gameData = games;
					return TaskResult.OK;
				} else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}

	}

}
