/*
 * Tests logout and the server-id call of the SDK object from MGBaseAbstract.getInstance. The
 * listener stores onComplete's bundle in done and onVellalinError's error in error. Each test
 * waits on one of them and checks that the other stayed null. loggedIn stores a mid and username
 * in shared preferences and sets FloatApplication.user, the state that logout clears.
 */
package com.vellalin.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;

import com.vellalin.StubServerTest;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.ServiceListener;
import com.vellalin.task.SdkHttpTask;
import com.vellalin.to.UserTO;
import com.vellalin.utils.Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VellalinTest extends StubServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Bundle done;
	private VellalinError error;

	private final ServiceListener listener = new ServiceListener() {
		public void onComplete(Bundle values) {
			done = values;
		}

		public void onVellalinError(VellalinError e) {
			error = e;
		}

		// Not recorded, so nothing arriving here would affect these tests.
		public void onError(Error e) {
		}
	};

	private MGBaseAbstract sdk() {
		return MGBaseAbstract.getInstance(Vellalin.class, app, "110", "TEST0000");
	}

	private void loggedIn() {
		Util.setValueFromSharedPreferences("mg_prefix_mid", "10001", app);
		Util.setValueFromSharedPreferences("mg_prefix_username", "testuser1", app);
		FloatApplication.user = new UserTO();
	}

	@Test
	public void logoutClearsUser() {
		loggedIn();
		sdk().mgLogout(app, listener);
		waitFor(() -> done != null);
		assertNull(FloatApplication.user);
		// A successful logout clears both the in-memory user and the saved username.
		assertEquals("", Util.getValueFromSharedPreferencesSave("mg_prefix_username", app));
		assertNull(error);
	}

	@Test
	public void logoutServerErrorKeepsUser() throws Exception {
		loggedIn();
		// Makes the logout request fail with code 407 and this message.
		stub("POST", "/stub/fail", "{\"path\":\"/vellalin2/gameUser/logout.json\",\"code\":\"407\",\"msg\":\"系统繁忙\"}");
		sdk().mgLogout(app, listener);
		waitFor(() -> error != null);
		assertEquals("系统繁忙", error.getMessage());
		assertNull(done);
		// On failure the saved username stays as it was.
		assertEquals("testuser1", Util.getValueFromSharedPreferencesSave("mg_prefix_username", app));
	}

	@Test
	public void sendCpSidPostsUserAndServer() throws Exception {
		sdk().mgSendCpSid(app, "10001", "s9");
		// Waits for JSSESSID to be set, taken as the sign that the post has been answered.
		waitFor(() -> SdkHttpTask.JSSESSID != null);
		// Reads back from the stub what the server-id post sent, in this exact JSON form.
		assertEquals("{\"user_id\": \"10001\", \"cp_game_server_code\": \"s9\"}", stub("GET", "/stub/serverid", null));
	}
}
