/*
 * Tests the float menu's user item. With no user it opens login with forward set to userActivity,
 * which leads to the user centre; with FloatApplication.user set it opens the centre directly.
 * Each test also checks that the centre's bind item opens the binding screen for an unbound
 * account and the bound-success screen for a bound one.
 */
package com.vellalin.activity.floatwindow;

import static com.vellalin.Forms.open;
import static com.vellalin.Forms.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vellalin.Forms;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatUserActivityTest extends FloatScreenTest {

	@Test
	public void userItemLogsInThenShowsUserCentre() {
		startDemo();
		Intent login = tapUserItem();
		assertEquals("userActivity", login.getStringExtra("forward"));
		FloatUserActivity centre = logIn(login, "testuser1");
		assertEquals("testuser1", Forms.text(centre, R.id.tv_user_account));
		assertEquals("未绑定", Forms.text(centre, R.id.tv_is_bind));
		openFrom(centre, R.id.tv_bind_mobile, FloatBindMobileActivity.class);

		// With the user now set, the same tap opens the user centre itself instead of login.
		FloatUserActivity again = open(FloatUserActivity.class, tapUserItem());
		assertEquals("testuser1", Forms.text(again, R.id.tv_user_account));
	}

	@Test
	public void savedAccountAutoLoginsThenShowsBoundUser() {
		loginToUserCentre("bounduser");
		// Clearing only the in-memory user, while the earlier login is still stored, makes the
		// user item start the auto-login screen instead.
		FloatApplication.user = null;
		open(MGLoginingActivity.class, tapUserItem());
		// Advances the main looper two seconds so work posted with a delay runs and starts the
		// user centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		FloatUserActivity centre = open(FloatUserActivity.class, started());
		assertEquals("bounduser", Forms.text(centre, R.id.tv_user_account));
		assertEquals("已绑定", Forms.text(centre, R.id.tv_is_bind));
		openFrom(centre, R.id.tv_bind_mobile, FloatBindMobileSuccessActivity.class);
	}

	@Test
	public void bindItemWithNoUserOpensBinding() {
		// Started directly with no login at all, the centre still shows 未绑定 and its bind item
		// opens binding.
		FloatUserActivity centre = Robolectric.setupActivity(FloatUserActivity.class);
		assertEquals("未绑定", Forms.text(centre, R.id.tv_is_bind));
		openFrom(centre, R.id.tv_bind_mobile, FloatBindMobileActivity.class);
	}
}
