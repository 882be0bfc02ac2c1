/*
 * Drives the auto-login screen that mgLogin opens when an account is already saved. Each test
 * seeds shared preferences with a user name and a ThreeDES-encoded password, lets the main looper
 * run two seconds, and then checks where control went. A good account reaches the LoginListener
 * with a bundle and fills FloatApplication.user. A wrong account, or the switch-account button,
 * finishes the screen and starts MGLoginActivity with the same listener.
 */
package com.vellalin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vellalin.Forms;
import com.vellalin.StubServerTest;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.activity.floatwindow.FloatGiftActivity;
import com.vellalin.activity.floatwindow.FloatUserActivity;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Vellalin;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MGLoginingActivityTest extends StubServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One listener per test instance. assertLoginScreenNext checks by identity that
	 * MGLoginActivity received this same object, and the wrong-account test needs its bundle to
	 * stay null across both loop rounds.
	 */
	private final LoginListener listener = new LoginListener();

	/** Saves an account as a former login would, then calls mgLogin, which must open the auto-login screen. */
	private MGLoginingActivity open(String name, String password) throws Exception {
		// Both preferences must be set before mgLogin, or it would not start MGLoginingActivity.
		// The password is encoded with TEST0000, the same app key passed to getInstance.
		Util.setValueFromSharedPreferences("mg_prefix_username", name, app);
		Util.setValueFromSharedPreferences("mg_prefix_sig", new ThreeDES().desedeEncoder(password, "TEST0000"), app);
		MGBaseAbstract.getInstance(Vellalin.class, app, "110", "TEST0000").mgLogin(app, listener);
		// getNextStartedActivity consumes this intent, so assertLoginScreenNext later sees only
		// the activity started after the auto-login screen.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MGLoginingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MGLoginingActivity.class, intent).setup().get();
	}

	private void assertLoginScreenNext() {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MGLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("TEST0000", next.getStringExtra("app_key"));
		assertSame(listener, MGLoginActivity.listener);
	}

	@Test
	public void logsInWithSavedAccountAfterTwoSeconds() throws Exception {
		MGLoginingActivity activity = open("testuser1", "123456");
		// The login needs two seconds of simulated main-looper time; waitFor then covers the
		// asynchronous server reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> listener.bundle != null);
		assertEquals("10001", listener.bundle.getString("mg_prefix_mid"));
		assertEquals("testuser1", listener.bundle.getString("mg_prefix_username"));
		assertEquals(10001, FloatApplication.user.mid);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongSavedAccountGoesToLoginScreen() throws Exception {
		// First pair is a known user with the wrong password, second an unknown user; both must
		// end on the login screen with the same wrong-credentials alert.
		for (String[] account : new String[][] { { "testuser1", "654321" }, { "nobody", "123456" } }) {
			MGLoginingActivity activity = open(account[0], account[1]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(activity::isFinishing);
			assertLoginScreenNext();
			assertEquals("用户名或密码错误。", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}
		assertNull(listener.bundle);
	}

	@Test
	public void eachLaunchFromTheToolbarForwardsToItsOwnScreen() throws Exception {
		Util.setValueFromSharedPreferences("mg_prefix_username", "testuser1", app);
		Util.setValueFromSharedPreferences("mg_prefix_sig", new ThreeDES().desedeEncoder("123456", "TEST0000"), app);
		// Only the forward extra differs between launches: userActivity must lead to
		// FloatUserActivity and giftActivity to FloatGiftActivity.
		for (Class<?> screen : List.of(FloatUserActivity.class, FloatGiftActivity.class)) {
			Intent intent = new Intent(app, MGLoginingActivity.class).putExtra("app_id", "110").putExtra("app_key", "TEST0000")
					.putExtra("forward", screen == FloatUserActivity.class ? "userActivity" : "giftActivity");
			Robolectric.buildActivity(MGLoginingActivity.class, intent).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(screen.getName(), Forms.started().getComponent().getClassName());
		}
	}

	@Test
	public void switchAccountOpensLoginScreen() throws Exception {
		MGLoginingActivity activity = open("testuser1", "123456");
		// The click alone must finish the screen and hand the listener on to MGLoginActivity, with
		// no looper idling.
		activity.findViewById(R.id.mg_changeuser).performClick();
		assertTrue(activity.isFinishing());
		assertLoginScreenNext();
	}
}
