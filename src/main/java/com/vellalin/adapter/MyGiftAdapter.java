/*
 * List adapter for gifts the user already holds: each row shows name, remaining validity in days,
 * gift code and description, and a copy control puts that row's code on the clipboard. newView
 * inflates a row once and caches its child views in a ViewHolder tag, and builderView refills the
 * row whenever it is reused. onClick finds the code view through the copy control's parent and
 * writes its text to the clipboard, then shows a confirmation alert. The clipboard API used
 * depends on SDK level: the text ClipboardManager below 11, ClipData from 11 on.
 */
package com.vellalin.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellalin.to.Gift;
import com.vellalin.utils.ResourceUtil;
import com.vellalin.utils.Util;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater mInflater;
	private List<Gift> listData;
	private Context context;
	/**
	 * Code view of the row whose copy control was last tapped.
	 */
	private TextView curGiftCode;
	private int curPosition;

	public MyGiftAdapter(Context context, List<Gift> data, int resource) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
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
			// A recycled view without a ViewHolder tag is replaced by a freshly inflated row.
			convertView = newView(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		builderView(position, holder);
		return convertView;
	}

	private void builderView(int position, ViewHolder holder) {
		Gift gift = listData.get(position);

		holder.name_tv.setText(gift.getGift_name());
		// Example: a gift_use_date of 7 renders as 有效期剩余7天.
		holder.use_date_tv.setText("有效期剩余" + gift.getGift_use_date() + "天");
		holder.code_tv.setText(gift.getGift_code());
		holder.descript_tv.setText(gift.getGift_descript());
	}

	private View newView(View convertView) {
		convertView = mInflater.inflate(ResourceUtil.getLayoutId(context,
				"float_my_get_gift_item"), null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_gift_name_tv"));
		viewHolder.use_date_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_gift_use_time_tv"));
		viewHolder.code_tv = (TextView) convertView.findViewById(ResourceUtil
				.getId(context, "float_gift_code_tv"));
		viewHolder.descript_tv = (TextView) convertView
				.findViewById(ResourceUtil.getId(context,
						"float_gift_descript_tv"));
		// Held as a plain View, so any view type in the layout can serve as the copy control.
		viewHolder.copy_tv = convertView
				.findViewById(ResourceUtil.getId(context,
						"float_gift_copy_tv"));
		// The adapter itself listens to every row's copy control.
		viewHolder.copy_tv.setOnClickListener(this);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private class ViewHolder {
		TextView name_tv;
		TextView use_date_tv;
		TextView code_tv;
		TextView descript_tv;
		View copy_tv;
	}

	public void setData(List<Gift> data) {
		this.listData = data;
	}

	/**
	 * TargetApi(11) covers the ClipData branch; the SDK_INT check keeps devices below 11 on the
	 * older text clipboard.
	 */
	@TargetApi(11)
	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil
				.getId(context, "float_gift_copy_tv")) {
			// Searching the control's parent returns the code view of the same row, whose text
			// builderView last set.
			curGiftCode = (TextView) ((View) v.getParent()).findViewById(ResourceUtil.getId(
					context, "float_gift_code_tv"));
			if (Build.VERSION.SDK_INT < 11) {
				android.text.ClipboardManager clip = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(curGiftCode.getText().toString());
			} else {
				android.content.ClipboardManager clip = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clipdata = android.content.ClipData
						.newPlainText("label", curGiftCode.getText().toString());
				clip.setPrimaryClip(clipdata);
			}
		}
		// Runs after the id check, but only the copy controls register this listener.
		Util.alert(context, "复制成功.");
	}
}
