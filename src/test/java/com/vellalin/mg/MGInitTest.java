/*
 * Tests SDK initialisation against a stubbed version reply: server flags, a cancelled optional
 * update, no network, and forced updates whose download fails or installs. updateDialog,
 * upgradeInstalls and upgradeFails are public and static so other tests can drive the same update
 * dialog; both upgrade helpers take the dialog updateDialog returns. Windows are counted by layout
 * class, LinearLayout for the splash and RelativeLayout for the toolbar.
 */
package com.vellalin.mg;

import static com.vellalin.activity.DemoActivityTest.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellalin.StubServerTest;
import com.vellalin.activity.DemoActivity;
import com.vellalin.appserver.MGBaseAbstract;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MGInitTest extends StubServerTest {

	/** Waits for the update dialog and checks its text. */
	public static AlertDialog updateDialog() {
		// The dialog appears only after the version reply arrives, so it is awaited, and the
		// latest alert is taken to be the update dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 4KB here matches the 4096-byte file that upgradeInstalls checks.
		assertEquals("发现新版本:V1.0.1/4KB", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** 立即升级: the APK is downloaded with progress, then the install screen is started. */
	public static void upgradeInstalls(Activity activity, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the progress dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The install screen starts only after the download ends, so its intent marks completion.
		// peek leaves the intent in place for getNextStartedActivity below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The file lands under external storage, so callers must first set the storage state to
		// mounted.
		File apk = new File(Environment.getExternalStorageDirectory(), "mogu/cache/game.apk");
		assertEquals(4096, apk.length());
		// Max and progress both equal the file length, so the bar counts bytes and reached the end
		// before it closed.
		assertEquals(4096, bar.getMax());
		assertEquals(4096, bar.getProgress());
		assertFalse(bar.isShowing());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** 立即升级 with a download that fails or does not match apkMD5: nothing is installed, the update dialog is back. */
	public static void upgradeFails(Activity activity, AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A progress dialog was shown at some point, but none is still showing, so the failure
		// closed it.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// The update dialog is showing again so the player can retry, and no install intent was
		// started.
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void serverFlagsAreApplied() throws Exception {
		// The flags in the version reply land in Constant fields; is_float_disable is checked
		// through the toolbar window count at the end.
		stub("POST", "/stub/version", "{\"bbsUrl\": \"http://bbs.example:8080/f\", \"message\": \"公告\","
				+ " \"is_download_btn_disable\": true, \"is_float_disable\": true}");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> calls = new ArrayList<>();
		MGBaseAbstract sdk = MGBaseAbstract.getInstance(Vellalin.class, game, "110", "TEST0000");
		// Records each callback as status and message, so the list shows both how often and with
		// what it was called.
		sdk.mgInit(game, false, (status, msg) -> calls.add(status + " " + msg));
		waitFor(() -> "公告".equals(Constant.MG_MESSAGE));
		// Idles two seconds so a late second callback would land before calls is checked; exactly
		// one success must have arrived.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of("200 succeed"), calls);
		assertEquals("http://bbs.example:8080/f", Constant.MG_BBS_URL);
		assertTrue(Constant.MG_GAME_DOWNLOAD_DISABLED);
		sdk.mgShowToolbar();
		// With the float disabled, showing the toolbar adds no RelativeLayout window.
		assertEquals(0, windows(game, RelativeLayout.class));
	}

	@Test
	public void optionalUpdateCancelRemovesTheSplash() throws Exception {
		stub("POST", "/stub/version", "{\"isNewVersion\": true}");
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		AlertDialog dialog = updateDialog();
		// The splash window is still up while the dialog waits for an answer.
		assertEquals(1, windows(demo, LinearLayout.class));
		// Cancelling an optional update lets init finish normally: the splash goes, the toolbar
		// appears, and the demo's init callback toasts success.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, windows(demo, LinearLayout.class));
		assertEquals(1, windows(demo, RelativeLayout.class));
		assertEquals("init:初始化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkEndsInitWithFailure() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// With a null active network, init reports failure before mgInit returns, so the assert
		// needs no wait.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		List<String> calls = new ArrayList<>();
		MGBaseAbstract.getInstance(Vellalin.class, game, "110", "TEST0000")
				.mgInit(game, false, (status, msg) -> calls.add(status + " " + msg));
		assertEquals(List.of("407 网络连接失败"), calls);
		// No splash window is left after the failed init.
		assertEquals(0, windows(game, LinearLayout.class));
	}

	@Test
	public void failedDownloadBringsTheDialogBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub("POST", "/stub/version", "{\"isNewVersion\": true, \"forceUpdate\": true,"
				+ " \"mgDownloadUrl\": \"http://missing.example:8080/files/game.apk\"}");
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		upgradeFails(demo, updateDialog());
	}

	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		stub("POST", "/stub/version", "{\"isNewVersion\": true, \"forceUpdate\": true}");
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		AlertDialog dialog = updateDialog();
		// A forced update hides the cancel button, so upgrading is the only choice.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		upgradeInstalls(demo, dialog);
	}
}
