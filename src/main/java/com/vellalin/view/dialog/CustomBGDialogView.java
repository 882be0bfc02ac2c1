/*
 * A dialog base class that inflates a shared frame layout, looked up by name, as soon as it is
 * constructed. Subclasses fill the inner LinearLayout container through getLL() and control the
 * close image through getBtn(), setBtnDisable and setBtnVisibility.
 */
package com.vellalin.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellalin.utils.ResourceUtil;

/** @ClassName: CustomBGDialogView * @Description: 限制背景点击的dialog基类 * */
public class CustomBGDialogView extends Dialog {
    protected LinearLayout dialogLL;//背景
    protected ImageView closeBtn;//关闭按钮
    private Context context;

    /**
     * The frame is built inside the constructor, so getLL and getBtn already return views before
     * show() or any subclass onCreate runs.
     */
    public CustomBGDialogView(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setCancelable(false);//设置点击返回键后不消失
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a null root leaves the inflated frame unattached until setContentView installs
        // it as the whole dialog content.
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "float_ui_custom_bg_dialog"),
            null);
        setContentView(view);

        //初始化弹出框的视图
        dialogLL = (LinearLayout) view.findViewById(ResourceUtil.getId(context, "ui_custom_bg_dialog_ll"));
        closeBtn = (ImageView) view.findViewById(ResourceUtil.getId(context, "ui_custom_bg_close_btn"));
        // The back key no longer cancels the dialog, so this close image is the base class's only
        // way to dismiss it.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 获取弹出框的主视图部分
     * 
     * @return
     */
    public LinearLayout getLL() {
        return dialogLL;
    }

    /**
     * 设置关闭按钮是否可用
     * 
     * @param flag
     */
    public void setBtnDisable(boolean flag) {
        closeBtn.setEnabled(flag);
    }

    /**
     * 设置关闭按钮是否显示
     * 
     * @param flag
     */
    public void setBtnVisibility(boolean flag) {
        if (flag) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        else {
            closeBtn.setVisibility(View.GONE);
            // Hiding the close image also stretches the container to fill its parent with zero
            // margins, which assumes that parent is a RelativeLayout. Passing true later does not
            // restore the container's earlier params.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            p.setMargins(0, 0, 0, 0);
            dialogLL.setLayoutParams(p);
        }

    }

    /**
     * 获得关闭按钮
     * 
     * @return
     */
    public ImageView getBtn() {
        return closeBtn;
    }

}
