/*
 * List adapter for exchangeable gifts: each row shows name, count, end date, id and description
 * plus an exchange control, and tapping it runs ChangeGiftTask to claim the gift from the server.
 * The tapped row supplies the gift id through a text view. The tapped control and that id are held
 * in cur_change_tv and cur_gift_id, so the shared tListener can mark both the row and the Gift
 * entry as exchanged when the task returns OK. goGiftList starts a task only when none is running.
 * The task's onPreExecute opens a loading dialog through showLoading, and onPostExecute closes it
 * through hideLoading. context must be an Activity, since showLoading casts it to one.
 */
package com.vellalin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalin.common.ResponseCode;
import com.vellalin.data.VellalinControl;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.mgutil.MGUtil;
import com.vellalin.task.VellalinTask;
import com.vellalin.task.TaskAdapter;
import com.vellalin.task.TaskListener;
import com.vellalin.task.TaskParams;
import com.vellalin.task.TaskResult;
import com.vellalin.to.Gift;
import com.vellalin.to.ResponseTo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDataAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater mInflater;
	private List<Gift> listData;
	private Context context;
	private int mResource;
	/**
	 * Last started exchange task; checked by goGiftList before another is created.
	 */
	private VellalinTask mTask;
	private TextView cur_change_tv;
	private String cur_gift_id;
	private int curPosition;
	/**
	 * Gift code written by the task's background thread on success and copied to the clipboard in
	 * onPostExecute.
	 */
	private String code;
	/**
	 * Loading dialog; non-null only between showLoading and hideLoading.
	 */
	private Dialog mDialog;

	public ListDataAdapter(Context context, List<Gift> data, int resource) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		listData = data;
		mResource = resource;
	}

	@Override
	public int getCount() {
		if (listData != null) {
			return listData.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (listData != null) {
			return listData.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		curPosition = position;
		if (convertView == null || convertView.getTag() == null) {
			convertView = newView(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(position, holder);
		return convertView;
	}

	private void builderView(int position, ViewHolder holder) {
		Gift gift = listData.get(position);

		holder.name_tv.setText(gift.getGift_name());
		holder.count_tv.setText("礼包数量:" + gift.getGift_count());
		holder.use_date_tv.setText("有效日期:" + gift.getGift_end_date());
		// The id is written into a row view so onClick can tell which gift a tapped control
		// belongs to.
		holder.gift_id_tv.setText(String.valueOf(gift.getGift_id()));
		holder.descript_tv.setText(gift.getGift_descript());
		
		// Boolean.parseBoolean gives true only for the text "true" in any letter case, so null or
		// any other value shows the gift as exchangeable.
		boolean isGet = Boolean.parseBoolean(gift.getIs_get());
		if (isGet) {
			holder.change_tv.setText("已兑换");
			// An exchanged gift gets the title colour and a disabled control, the same look
			// tListener applies after a successful exchange.
			holder.change_tv.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context,
					"mg_color_title")));
			holder.change_tv.setEnabled(false);
		} else {
			// a reused row may come from an exchanged gift
			holder.change_tv.setText("兑换");
			holder.change_tv.setTextColor(holder.name_tv.getTextColors());
			holder.change_tv.setEnabled(true);
		}
	}

	private View newView(View convertView) {
		convertView = mInflater.inflate(ResourceUtil.getLayoutId(context,
				"float_my_gift_item"), null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_gift_name_tv"));
		viewHolder.count_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_gift_count_tv"));
		viewHolder.use_date_tv = (TextView) convertView
				.findViewById(ResourceUtil
						.getId(context, "float_gift_time_tv"));
		viewHolder.descript_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_gift_descript_tv"));
		viewHolder.change_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_gift_get_tv"));
		viewHolder.gift_id_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_gift_id_tv"));
		// The adapter itself listens to every row's exchange control.
		viewHolder.change_tv.setOnClickListener(this);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private class ViewHolder {
		TextView name_tv;
		TextView count_tv;
		TextView use_date_tv;
		TextView descript_tv;
		TextView change_tv;
		TextView gift_id_tv;
	}

	public void setData(List<Gift> data) {
		this.listData = data;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil
				.getId(context, "float_gift_get_tv")) {
			// The tapped control is found again through its parent and held so onPostExecute can
			// update that row.
			cur_change_tv = (TextView) ((View) v.getParent()).findViewById(ResourceUtil.getId(
					context, "float_gift_get_tv"));
			// Example: a row built for gift id 42 holds "42" here, which becomes cur_gift_id and
			// the task's gift_id parameter.
			String gift_id = ((TextView)((View) v.getParent()).findViewById(ResourceUtil.getId(context, "float_gift_id_tv"))).getText().toString();
			cur_gift_id = gift_id;
			goGiftList(gift_id);
		}
	}

	protected void goGiftList(String giftId) {
		System.out.println("giftId:"+giftId);
		// A new task starts only when none exists or the last one is no longer RUNNING, so one
		// exchange request is in flight at a time.
		if (mTask == null || mTask.getStatus() != AsyncTask.Status.RUNNING) {
			mTask = new ChangeGiftTask();
			TaskParams params = new TaskParams();
			params.put("gift_id", giftId);
			// The member id comes from shared preferences saved under mg_prefix_mid.
			params.put("mid", Util.getValueFromSharedPreferencesSave("mg_prefix_mid",context));
			mTask.setListener(tListener);
			mTask.execute(params);
		}
	}
	protected void showLoading(String tips) {
		// setContentView follows show() because an AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		mDialog = new AlertDialog.Builder(context)
				.create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		View view = ((Activity)context).getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(context, "mg_dialog"), null);
		// Null or empty tips leave the layout's own text in place.
		if (!TextUtils.isEmpty(tips)) {
			TextView textView = (TextView) view
					.findViewById(ResourceUtil.getId(context, "mg_loading_process_dialog_textView"));
			textView.setText(tips);
		}
		mDialog.setContentView(view);
	}

	private TaskListener tListener = new TaskAdapter() {
		@Override
		public String getName() {
			return "GiftListTask";
		}

		@Override
		public void onPostExecute(VellalinTask task, TaskResult result) {
			// Runs on the UI thread after _doInBackground; the dialog closes first whatever the
			// result.
			hideLoading();
			if (result == TaskResult.OK) {
				MGUtil.copyClip(context, code);
				cur_change_tv.setText("已兑换");
				cur_change_tv.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context,
						"mg_color_title")));
				cur_change_tv.setEnabled(false);
				// the gift itself is marked too, so its row stays exchanged when it is drawn again
				for (Gift gift : listData) {
					if (cur_gift_id.equals(String.valueOf(gift.getGift_id()))) {
						gift.setIs_get("true");
					}
				}
				Util.alert(
						context,
						context.getResources().getString(
								ResourceUtil.getStringId(context, "float_gift_change_success_msg")));
			} else {
				// Any result other than OK, including GAME_IS_DISABLE, ends with this same failure
				// alert.
				Util.alert(context, "兑换失败。");
			}
		}
	};

	protected void hideLoading() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the field makes a later call do nothing.
			mDialog = null;
		}
	}

	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// HOME and SEARCH are consumed while loading; other keys, including back, get the
			// dialog's default handling.
			if (keyCode == KeyEvent.KEYCODE_HOME
					|| keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true; // pretend we've processed it
			} else {
				return false; // pass on to be processed as normal
			}
		}
	};

	class ChangeGiftTask extends VellalinTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Called on the UI thread before the request starts, so the dialog is up while the
			// request runs.
			showLoading("请稍后...");
		}

		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			try {
				Map<String, Object> bodyMap = new HashMap<String, Object>();
				// The task's gift_id parameter is sent under the server key gift_package_id.
				bodyMap.put("mid", params[0].get("mid"));
				bodyMap.put("gift_package_id", params[0].get("gift_id"));
				ResponseTo responseTo = VellalinControl.getInstance(context, FxUtil.getAppId(),
						FxUtil.getAppKey()).requestServer(Constant.FLOAT_MY_GIFT_URL, bodyMap);
				// On a normal response with maintail false the code is kept for onPostExecute;
				// with maintail true the close URL is opened and the task reports GAME_IS_DISABLE.
				if (ResponseCode.normal.equals(responseTo.response_code)) {
					if (!responseTo.maintail) {
						code = responseTo.giftCode;
						return TaskResult.OK;
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(responseTo.closeurl));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						return TaskResult.GAME_IS_DISABLE;
					}
				} else if(ResponseCode.BusinessErrorCode.game_is_disable.equals(responseTo.response_code)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(responseTo.closeurl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return TaskResult.GAME_IS_DISABLE;
				}else {
					return TaskResult.FAILED;
				}
			} catch (Exception e) {
				// Any exception, including one from a null response, ends as FAILED.
				e.printStackTrace();
				return TaskResult.FAILED;
			}
		}
	}
}
