/*
 * List adapter that renders GameInfo entries as rows with name, type, size, description, URL text
 * and icon, and opens a game's URL when its download control is tapped. getView reuses a row only
 * if it already carries a ViewHolder tag; otherwise newView inflates a new row and caches its
 * child views in that tag, and builderView then fills the row from the entry at that position. The
 * download handler ignores the position: it reads the URL back from the url text view in the same
 * row and passes it to goDownload, which sends an ACTION_VIEW intent. The constructor calls
 * initImageLoader on the shared Vellalin.imageLoader with the initial list size; setData swaps the
 * list without calling it again.
 */
package com.vellalin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalin.mg.Vellalin;
import com.vellalin.to.GameInfo;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.List;

public class GameAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * May be null; getCount then reports no rows.
	 */
	private List<GameInfo> listData;
	private Context context;
	/**
	 * URL view of the row whose download control was last tapped; set in onClick.
	 */
	private TextView cur_url_tv;

	public GameAdapter(Context context, List<GameInfo> data, int resource) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		// Example: a list of 5 games gives initImageLoader(5); a null or empty list gives
		// initImageLoader(0).
		if(data!=null && data.size()>0){
			Vellalin.imageLoader.initImageLoader(data.size());
		}else{
			Vellalin.imageLoader.initImageLoader(0);
		}
		listData = data;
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
			// An index outside the list throws from List.get rather than returning null.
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
		// A recycled view without a ViewHolder tag cannot be refilled, so a fresh row is inflated
		// in its place.
		if (convertView == null || convertView.getTag() == null) {
			convertView = newView(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(position, holder);
		return convertView;
	}

	private void builderView(int position, ViewHolder holder) {
		// listData is non-null here, since getCount returns 0 for a null list and no row is then
		// requested.
		GameInfo game = listData.get(position);

		holder.name_tv.setText(game.getGame_name());
		holder.type_tv.setText(game.getGame_type());
		holder.size_tv.setText(game.getGame_size());
		holder.descript_tv.setText(game.getGame_descript());
		// This text view is the only link between a row's download control and its game, because
		// onClick reads the URL from it.
		holder.url_tv.setText(game.getGame_url());
		
		// An icon load failure is printed and skipped, leaving the text already set in the row.
		try {
			Vellalin.imageLoader.DisplayImage(game.getGame_icon(), holder.icon_iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private View newView(View convertView) {
		convertView = mInflater.inflate(ResourceUtil.getLayoutId(context,
				"float_more_game_item"), null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_game_name_tv"));
		viewHolder.type_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_game_type_tv"));
		viewHolder.size_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_game_size_tv"));
		viewHolder.descript_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_game_descript_tv"));
		viewHolder.download_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_game_download_tv"));
		viewHolder.url_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_game_url_tv"));
		viewHolder.icon_iv = (ImageView) convertView.findViewById(ResourceUtil
				.getId(context, "float_game_icon"));
		// The adapter itself listens to every row's download control; onClick recovers the row
		// through the control's parent.
		viewHolder.download_tv.setOnClickListener(this);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private class ViewHolder {
		TextView name_tv;
		TextView type_tv;
		TextView size_tv;
		TextView descript_tv;
		TextView download_tv;
		TextView url_tv;
		ImageView icon_iv;
	}

	public void setData(List<GameInfo> data) {
		this.listData = data;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getId(context,
				"float_game_download_tv")) {
			// findViewById on the parent searches that row's subtree, so the URL read is the one
			// builderView last wrote into the same row.
			cur_url_tv = (TextView) ((View) v.getParent()).findViewById(ResourceUtil.getId(
					context, "float_game_url_tv"));
			String game_url = cur_url_tv.getText().toString();
			goDownload(game_url);
		}
	}

	protected void goDownload(String game_url) {
		try {
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(game_url);
			System.out.println("uri:"+content_url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			// An exception from parsing the URL or from startActivity, such as no app able to open
			// it, ends in this toast rather than a crash.
			Util.showToast(context, "游戏异常,下载失败.");
		}
	}

}
