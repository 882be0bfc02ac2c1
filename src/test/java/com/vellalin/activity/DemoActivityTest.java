/*
 * Robolectric tests of DemoActivity against the stub server. They cover SDK init and its windows,
 * the float button toggled from the demo's buttons and from the SDK, and the personal info alert
 * after logging in. Windows are counted through the shadow window manager, and buttons are found
 * by their text.
 */
package com.vellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellalin.StubServerTest;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Constant;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.ResourceUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class DemoActivityTest extends StubServerTest {

	/** The windows added next to the activity's own: the splash is a LinearLayout, the float button a RelativeLayout. */
	public static long windows(Activity activity, Class<?> type) {
		// Counts every view added to the activity's window manager that is an instance of the
		// type.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		return views.stream().filter(type::isInstance).count();
	}

	static void click(Activity demo, String text) {
		// Assumes the content's first child is a group holding only Buttons; any other child makes
		// the cast fail.
		ViewGroup frame = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (text.equals(((Button) frame.getChildAt(i)).getText().toString())) {
				frame.getChildAt(i).performClick();
			}
		}
		// Runs pending main-thread work, so whatever the click posted is done before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startInitsTheSdk() {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).create().start().resume().get();
		assertEquals(1, windows(demo, LinearLayout.class));
		// Init has answered once MG_BBS_URL holds the stub's value. The float button is already
		// shown by then, but there is no toast yet.
		waitFor(() -> Constant.MG_BBS_URL.startsWith("http://bbs.example:8080"));
		assertEquals(1, windows(demo, RelativeLayout.class));
		assertNull(ShadowToast.getTextOfLatestToast());
		// Two seconds of main-looper time must pass before the splash goes away and the init toast
		// appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("init:初始化成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, windows(demo, LinearLayout.class));
		assertEquals(1, windows(demo, RelativeLayout.class));
	}

	@Test
	public void toolbarShowHideAndDestroy() {
		ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
		DemoActivity demo = controller.get();
		waitFor(() -> windows(demo, RelativeLayout.class) == 1);
		click(demo, "隐藏悬浮窗");
		assertEquals(0, windows(demo, RelativeLayout.class));
		click(demo, "显示悬浮窗");
		assertEquals(1, windows(demo, RelativeLayout.class));
		// The SDK's own calls affect the same float button that the demo's buttons toggled.
		MGBaseAbstract sdk = MGBaseAbstract.getInstance(Vellalin.class, demo, "110", "TEST0000");
		sdk.mgHideToolbar(demo);
		// Hiding through the SDK takes effect only after the looper runs, while showing takes
		// effect at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, windows(demo, RelativeLayout.class));
		sdk.mgShowToolbar(demo);
		assertEquals(1, windows(demo, RelativeLayout.class));
		// Destroying the activity also removes the float button.
		controller.pause().stop().destroy();
		assertEquals(0, windows(demo, RelativeLayout.class));
	}

	@Test
	public void personalInfoShowsTheSavedAccount() {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		click(demo, "登录");
		// The login screen is built from the intent that the demo's 登录 button started.
		MGLoginActivity login = Robolectric.buildActivity(MGLoginActivity.class,
				shadowOf(demo).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(ResourceUtil.getId(login, "mg_account_input_edit"))).setText("testuser1");
		((EditText) login.findViewById(ResourceUtil.getId(login, "mg_pwd_input_edit"))).setText("123456");
		login.findViewById(ResourceUtil.getId(login, "mg_btn_login")).performClick();
		waitFor(login::isFinishing);
		String loggedIn = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The demo's login alert shows mid 10001 and a token of 32 upper-case hex digits, which is
		// cut out after the first space.
		assertTrue(loggedIn, loggedIn.matches("mid:10001token: [0-9A-F]{32}"));
		String token = loggedIn.substring(loggedIn.indexOf(' ') + 1);
		click(demo, "个人信息");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The personal info alert must repeat the same mid, name and token, read back from the
		// saved preferences.
		assertEquals("get from share preference info: mid=10001  username:testuser1 token:" + token,
				shadowOf(alert).getMessage().toString());
	}
}
