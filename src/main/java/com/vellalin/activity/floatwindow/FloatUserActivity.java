/*
 * Screen for the current user's account: it shows the user name and whether a mobile number is
 * bound, and opens the password, mobile-binding and gift screens. onCreate sets the orientation
 * from FxUtil.getLandscape() and inflates the layout by resource name. It then registers the
 * screen with FloatApplication and captures FloatApplication.user before initView wires the four
 * clickable rows to this activity. onResume rebuilds both labels each time the screen returns, so
 * edits a child screen makes to that same user object show on return. onClick chooses the next
 * screen by comparing the clicked view's id with ids looked up by name.
 */
package com.vellalin.activity.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.vellalin.activity.BaseActivity;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.to.UserTO;
import com.vellalin.utils.ResourceUtil;

/**
 * 用户设置页面
 */

public class FloatUserActivity extends BaseActivity implements OnClickListener {

    /**
     * Base context used as the source for the Intents built in onClick.
     */
    private Context context;
    private TextView accountTv; //用户
    private TextView isBindTv; //绑定状态
    private TextView updateBtn; //修改密码
    private TextView bindBtn; //绑定手机
    private TextView giftBtn; //我的礼包
    private TextView titleTv; //标题
    private TextView backBtn; //返回游戏
    /**
     * Snapshot of FloatApplication.user taken once in onCreate; it may be null, and both onResume
     * and onClick check for that.
     */
    private UserTO user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(FxUtil.getLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResourceUtil.getLayoutId(this, "float_user_at"));
        FloatApplication.getInstance().addActivity(this);
        context = getBaseContext();
        // Set before onResume, which always runs after onCreate and reads it to fill the labels.
        user = FloatApplication.user;
        initView();
        loadingBodyWindow(FxUtil.getLandscape());
        loadingCloseWindow();//浮标关闭
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A number counts as bound only when it is non-null and non-empty; with a null user the
        // label reads 未绑定 and the account text is left as the layout had it.
        if (user != null && user.mobile != null && !"".equals(user.mobile)) {
            isBindTv.setText("已绑定");
        } else {
            isBindTv.setText("未绑定");
        }
        if (user != null)
            accountTv.setText(user.userName);
    }

    private void initView() {

        accountTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_user_account"));
        isBindTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_is_bind"));
        updateBtn = (TextView) findViewById(ResourceUtil.getId(this, "tv_update_password"));
        bindBtn = (TextView) findViewById(ResourceUtil.getId(this, "tv_bind_mobile"));
        giftBtn = (TextView) findViewById(ResourceUtil.getId(this, "tv_my_gift"));
        backBtn = (TextView) findViewById(ResourceUtil.getId(this, "tv_back_game"));

        titleTv = (TextView) findViewById(ResourceUtil.getId(this, "tv_title_back"));
        titleTv.setText("用户中心");

        updateBtn.setOnClickListener(this);
        bindBtn.setOnClickListener(this);
        giftBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Ids are resolved by name on every click because views are found by name rather than by
        // generated constants; a view matching none of the four ids starts nothing.
        if (v.getId() == ResourceUtil.getId(this, "tv_update_password")) {
            intent.setClass(context, FloatUpdatePwdActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResourceUtil.getId(this, "tv_bind_mobile")) {
            // Same binding test as onResume: a bound user goes to the success screen, otherwise to
            // the binding form.
            if (user != null && user.mobile != null && !"".equals(user.mobile)) {
                intent.setClass(context, FloatBindMobileSuccessActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(context, FloatBindMobileActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "tv_my_gift")) {
            intent.setClass(context, FloatMyGiftActivity.class);
            startActivity(intent);
        } else if (v.getId() == ResourceUtil.getId(this, "tv_back_game")) {
            // Closing this screen shows whatever lies beneath it in the task.
            finish();
        }
    }
}
