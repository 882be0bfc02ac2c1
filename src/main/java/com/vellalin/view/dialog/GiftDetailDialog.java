/*
 * Shows a gift's name, usable days, description and usage method inside the frame built by
 * CustomBGDialogView. The constructor only stores the layout id, size and gift. Everything else
 * happens in onCreate, which runs on first show: it inflates the caller's layout into the base
 * container, pins the frame to the given size and hides the base close image. It then fills four
 * text views from the gift and makes the layout's close view dismiss the dialog.
 */
package com.vellalin.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellalin.to.Gift;
import com.vellalin.utils.ResourceUtil;

/** 
 * @类名: GiftDetailDialog 
* @功能描述: 礼包详情视图对话框类 
*/ 
public class GiftDetailDialog extends CustomBGDialogView{
	
	private Context context;
	private View closeView;//关闭按钮
	private int layout;
	private Resources res;
	private TextView descriptTv;//描述
	private TextView useDateTv;//使用时间
	private TextView explainTv;//使用方法
	private TextView titleTv;//标题
	
	private int dialogHeight;
	private int dialogWidth;
	private Gift gift;

	public GiftDetailDialog(Context context, int theme,int layout,
			Gift gift,int dialogHeight,int dialogWidth) {
		super(context, theme);
		this.context = context; 
		this.layout = layout;
		res = context.getResources();
		this.dialogHeight = dialogHeight;
		this.dialogWidth = dialogWidth;
		this.gift = gift;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// layout is a caller-supplied resource id, while the child views below are resolved by
		// name through ResourceUtil.
		View view = View.inflate(context, layout, null);
		getWindow().getAttributes().gravity = Gravity.CENTER;
	    // Fixes the RelativeLayout around the container to dialogWidth by dialogHeight. The LinearLayout
	    // params presume that frame's own parent is a LinearLayout.
	    RelativeLayout parent = (RelativeLayout) getLL().getParent();
	    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);

	    parent.setLayoutParams(param);
        getLL().addView(view);
        // This also stretches the base container to fill the sized frame, so the gift layout takes
        // the full dialogWidth by dialogHeight.
        setBtnVisibility(false);
        setCancelable(false);
        setCanceledOnTouchOutside(false);  
        // gift must be non-null, and the layout must provide all five named ids, because each
        // result is dereferenced without a check.
        titleTv = (TextView)view.findViewById(ResourceUtil.getId(context, "title_gift"));
        useDateTv = (TextView)view.findViewById(ResourceUtil.getId(context, "gift_use_date_tv"));
        descriptTv = (TextView)view.findViewById(ResourceUtil.getId(context, "gift_descript_tv"));
        explainTv = (TextView)view.findViewById(ResourceUtil.getId(context, "gift_user_mode_tv"));
        closeView = view.findViewById(ResourceUtil.getId(context, "close_btn"));
        
        titleTv.setText(gift.getGift_name());
        // String concatenation appends the day unit, so a value of 7 displays as 7天.
        useDateTv.setText(gift.getGift_use_date()+"天");
        descriptTv.setText(gift.getGift_descript());
        explainTv.setText(gift.getGift_explain());
        
        closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}
}
