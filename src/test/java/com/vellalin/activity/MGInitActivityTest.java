/*
 * Robolectric tests of MGInitActivity with the stub server. They cover a plain init that reports
 * success and finishes, and the update dialog that appears when the stub reports a new version:
 * cancel, an apk whose digest does not match, and a download that installs. The upgrade steps live
 * in MGInitTest.
 */
package com.vellalin.activity;

import static com.vellalin.activity.DemoActivityTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.vellalin.StubServerTest;
import com.vellalin.mg.Constant;
import com.vellalin.mg.MGInitTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class MGInitActivityTest extends StubServerTest {

	private final List<String> callbacks = new ArrayList<>();

	private MGInitActivity start() {
		// Set before the activity is built, because this static listener is what receives the init
		// result.
		MGInitActivity.callbackListener = (status, msg) -> callbacks.add(status + " " + msg);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGInitActivity.class)
				.putExtra("orientation_landscape", false).putExtra("app_id", "110").putExtra("app_key", "TEST0000");
		return Robolectric.buildActivity(MGInitActivity.class, intent).setup().get();
	}

	@Test
	public void initCallsBackAndFinishes() {
		MGInitActivity init = start();
		assertEquals(1, windows(init, RelativeLayout.class));
		waitFor(() -> Constant.MG_BBS_URL.startsWith("http://bbs.example:8080"));
		assertFalse(init.isFinishing());
		// Only after two seconds of looper time does the callback fire and the activity finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("200 succeed"), callbacks);
		assertTrue(init.isFinishing());
	}

	@Test
	public void updateCancelFinishes() throws Exception {
		// Makes the stub's version check report a new version, so init shows the update dialog.
		stub("POST", "/stub/version", "{\"isNewVersion\": true}");
		MGInitActivity init = start();
		MGInitTest.updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
		// Cancelling the update still reports a successful init.
		assertEquals(List.of("200 succeed"), callbacks);
	}

	@Test
	public void alteredDownloadIsNotInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An apkMD5 of 0 can never equal a 32-digit digest, so the downloaded file must be
		// rejected.
		stub("POST", "/stub/version", "{\"isNewVersion\": true, \"apkMD5\": \"0\"}");
		MGInitActivity init = start();
		MGInitTest.upgradeFails(init, MGInitTest.updateDialog());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub("POST", "/stub/version", "{\"isNewVersion\": true}");
		MGInitActivity init = start();
		MGInitTest.upgradeInstalls(init, MGInitTest.updateDialog());
	}
}
