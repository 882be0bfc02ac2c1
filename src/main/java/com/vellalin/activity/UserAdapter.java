/*
 * Lists stored users by the cursor's USERNAME column, each row with a delete icon. newView
 * inflates a row and attaches a ViewHolder, and bindView reuses it to fill the name and wire the
 * icon. A delete removes the row by _id through DatabaseUtil, broadcasts the removed username
 * under the action "com.vellalin.delaccount" and requeries the cursor so the list redraws.
 */
package com.vellalin.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellalin.adapter.RefreshAdapter;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.utils.ResourceUtil;

public class UserAdapter extends CursorAdapter implements RefreshAdapter{

	private Context mContext;
	private int midColumn;
	private int userNameColumn;
	
	class ViewHolder{
		TextView textView;
		ImageView imageView;
	}
	
	/**
	 * The cursor must be non-null and contain _id and USERNAME, since getColumnIndexOrThrow throws
	 * if either column is missing. Indices are looked up once and reused for every row.
	 */
	public UserAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		midColumn = c.getColumnIndexOrThrow("_id");
		userNameColumn = c.getColumnIndexOrThrow("USERNAME");
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder always exists because newView sets it before any bind.
		ViewHolder holder = (ViewHolder) view.getTag();
		// Copied into finals because the cursor moves on to other rows; the click must delete the
		// row it was bound to.
		final long mid = cursor.getLong(midColumn);
		final String usn = cursor.getString(userNameColumn);
		holder.textView.setText(cursor.getString(userNameColumn));
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int r = DatabaseUtil.getInstance(mContext).deleteUser(mid);
				// The broadcast and refresh happen only when deleteUser returns a positive value.
				if(r > 0){
					Intent intent = new Intent("com.vellalin.delaccount");
					intent.putExtra("USERNAME", usn);
					mContext.sendBroadcast(intent);
					refresh();
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"mg_item"), parent, false);
		ViewHolder holder = new ViewHolder();
		holder.textView = (TextView) view.findViewById(ResourceUtil.getId(mContext,"mg_adapter_item_textview"));
		holder.imageView = (ImageView) view.findViewById(ResourceUtil.getId(mContext,"mg_adaper_item_delete"));
		view.setTag(holder);
		return view;
	}

	@Override
	public void refresh() {
		// Re-runs the cursor's query; the adapter observes its cursor, so the list redraws without
		// the deleted row.
		getCursor().requery();
		
	}
	

}
