/*
 * A base class that gives every test a fresh start. Before each test it resets the stub server
 * over HTTP, clears the SDK's singletons and static listeners by assignment or reflection, and
 * restores the Constant values that init overwrites. Tests then drive the SDK and call waitFor,
 * which runs the main looper while background tasks talk to the stub.
 */
package com.vellalin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vellalin.activity.MGLoginActivity;
import com.vellalin.activity.MGLoginingActivity;
import com.vellalin.activity.MGRegisterActivity;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.data.VellalinControl;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.mg.Constant;
import com.vellalin.mgutil.FxUtil;
import com.vellalin.task.SdkHttpTask;
import com.vellalin.view.MGFloatView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run the SDK against the stub server (stubs/server.py): it resets the
 * server and the SDK's process-wide state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

	@Before
	public void resetState() throws Exception {
		// The server is reset first, so that a stub left configured by an earlier test, such as a
		// forced failure or version, cannot reach this one.
		stub("POST", "/stub/reset", "{}");
		// These singleton fields are private, so they are nulled through reflection.
		setStatic(MGBaseAbstract.class, "vellalin", null);
		setStatic(VellalinControl.class, "vellalinControl", null);
		setStatic(MGFloatView.class, "floatView", null);
		DatabaseUtil.destory();
		SdkHttpTask.JSSESSID = null;
		FloatApplication.user = null;
		MGLoginActivity.listener = null;
		MGLoginingActivity.listener = null;
		MGRegisterActivity.listener = null;
		FloatApplication.getInstance().getActivityList().clear();
		FxUtil.setShow(false);
		FxUtil.setIsDisplayFloatWindow(true);
		Constant.MG_BBS_URL = "http://bbs.example";
		Constant.MG_MESSAGE = "亲爱的玩家，您好！欢迎来到示例乐园，祝您游戏愉快！";
		Constant.MG_GAME_DOWNLOAD_DISABLED = false;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Sets a private field of a screen, such as its countdown length. */
	public static void setField(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	/** Calls the stub server directly, as a test's own request. */
	public static String stub(String method, String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
		conn.setRequestMethod(method);
		// A null body sends no request body at all.
		if (body != null) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For an error status, HttpURLConnection throws here instead of returning a body, which
		// fails the test.
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds, while background tasks talk to the stub. */
	public static void waitFor(BooleanSupplier condition) {
		// The 15-second deadline bounds a test whose condition never comes true.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The short sleep gives background threads time to finish their network calls
				// between looper runs.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A last check before failing, so a condition that became true at the deadline still
		// passes.
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
