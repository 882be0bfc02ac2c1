/*
 * Static helpers for Robolectric tests. They find views by id, set text and click, read the latest
 * alert, and pick up the next started activity, waiting for background tasks through
 * StubServerTest.waitFor.
 */
package com.vellalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.vellalin.utils.MD5;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the SDK's screens as a user does: typing, tapping, reading alerts and started screens. */
public final class Forms {

	/**
	 * The cast to TextView also covers EditText fields.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Builds the screen a started intent names, as Android would start it. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails fast when the intent targets a different screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** The next activity started anywhere, waiting while a background task may start it. */
	public static Intent started() {
		// A one-element array lets the lambda keep the intent it polled, because a lambda cannot
		// assign a local.
		Intent[] next = new Intent[1];
		StubServerTest.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static boolean loginAtStub(String name, String password) throws Exception {
		// The password is sent as its MD5 hex. The result is whether the reply contains the quoted
		// string 000.
		return StubServerTest.stub("POST", "/vellalin2/gameUser/login.json", "{\"body\":{\"game_user_name\":\"" + name
				+ "\",\"game_user_password\":\"" + MD5.toMD5(password) + "\"}}").contains("\"000\"");
	}
}
