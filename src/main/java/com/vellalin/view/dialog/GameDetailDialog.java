/*
 * Shows a game's name and description inside the frame built by CustomBGDialogView. The
 * constructor only stores the layout id, size and game. The work happens in onCreate, which runs
 * when the dialog is first shown: it inflates the caller's layout into the base container, sizes
 * the frame and hides the base close image. It then wires the layout's own close view to dismiss.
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

import com.vellalin.to.GameInfo;
import com.vellalin.utils.ResourceUtil;

/**
 * 游戏详情对话框
 * 
 * */
public class GameDetailDialog extends CustomBGDialogView {

    private Context context;
    private View closeView;
    private int layout;
    private Resources res;
    private TextView descriptTv;
    private TextView titleTv;
    private int dialogHeight;
    private int dialogWidth;
    private GameInfo game;

    public GameDetailDialog(Context context, int theme, int layout, GameInfo game, int dialogHeight, int dialogWidth) {
        super(context, theme);
        this.context = context;
        this.layout = layout;
        res = context.getResources();
        this.dialogHeight = dialogHeight;
        this.dialogWidth = dialogWidth;
        this.game = game;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the child views below, which are looked up by name, layout is a resource id
        // passed in directly by the caller.
        View view = View.inflate(context, layout, null);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Sizes the RelativeLayout around the container to dialogWidth by dialogHeight. LinearLayout params
        // assume that frame itself sits in a LinearLayout.
        RelativeLayout parent = (RelativeLayout) getLL().getParent();
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        parent.setLayoutParams(param);
        getLL().addView(view);
        // Hiding the base close image stretches the container to fill the frame, so the game
        // layout fills the whole dialogWidth by dialogHeight area.
        setBtnVisibility(false);
        setCancelable(false);
        // The dialog can close only through closeView's click handler.
        setCanceledOnTouchOutside(false);
        titleTv = (TextView) view.findViewById(ResourceUtil.getId(context, "title_game"));
        descriptTv = (TextView) view.findViewById(ResourceUtil.getId(context, "game_descript_tv"));
        closeView = view.findViewById(ResourceUtil.getId(context, "close_btn"));

        // game must be non-null, and the layout must contain title_game, game_descript_tv and
        // close_btn, because each is dereferenced without a check.
        titleTv.setText(game.getGame_name());
        descriptTv.setText(game.getGame_descript());

        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
