/*
 * Robolectric tests of MGLoginActivity against the stub server. Each test opens the screen through
 * the SDK's mgLogin and records the callbacks in a LoginListener. They cover a successful login
 * and what it saves, input and server errors, the cancel paths, a network failure, the ad info
 * shown after ten logo taps, the saved-account list, and that the layout fits a small screen.
 */
package com.vellalin.activity;

import static com.vellalin.db.DatabaseUtilTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalin.StubServerTest;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.db.DatabaseUtil;
import com.vellalin.mg.Vellalin;
import com.vellalin.task.SdkHttpTask;
import com.vellalin.to.UserTO;
import com.vellalin.utils.ThreeDES;
import com.vellalin.utils.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class MGLoginActivityTest extends StubServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LoginListener listener = new LoginListener();
	private MGLoginActivity activity;

	private void open() {
		// The test builds the screen from the intent that mgLogin started, as Android would.
		MGBaseAbstract.getInstance(Vellalin.class, app, "110", "TEST0000").mgLogin(app, listener);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MGLoginActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(MGLoginActivity.class, intent).setup().get();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	private static String alertText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Empty rather than null when no alert exists, so login's wait can test for emptiness.
		return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
	}

	/** Fills the form, taps 登录 and returns the alert it ends in. */
	private String login(String name, String password) {
		field(R.id.mg_account_input_edit).setText(name);
		field(R.id.mg_pwd_input_edit).setText(password);
		// Keeping the previous dialog lets the wait tell a new alert from one left by an earlier
		// login.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.mg_btn_login).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !alertText().isEmpty());
		return alertText();
	}

	@Test
	public void loginSavesUserAndHandsBundle() throws Exception {
		open();
		field(R.id.mg_account_input_edit).setText("testuser1");
		field(R.id.mg_pwd_input_edit).setText("123456");
		activity.findViewById(R.id.mg_btn_login).performClick();
		waitFor(() -> listener.bundle != null);

		// The same password and app key always encrypt to the same text, so this matches the sig
		// the SDK sent and stored.
		String sig = new ThreeDES().desedeEncoder("123456", "TEST0000");
		assertEquals("10001", listener.bundle.getString("mg_prefix_mid"));
		assertEquals("testuser1", listener.bundle.getString("mg_prefix_username"));
		assertEquals(sig, listener.bundle.getString("mg_prefix_sig"));
		// The token handed to the game is the session id that the HTTP task kept.
		assertNotNull(SdkHttpTask.JSSESSID);
		assertEquals(SdkHttpTask.JSSESSID, listener.bundle.getString("mg_prefix_token"));
		assertEquals("10001", Util.getValueFromSharedPreferencesSave("mg_prefix_mid", app));
		assertEquals(sig, Util.getValueFromSharedPreferencesSave("mg_prefix_sig", app));
		// The account is saved with the encrypted sig as its password.
		UserTO[] saved = DatabaseUtil.getInstance(app).getAllUser();
		assertEquals(1, saved.length);
		assertEquals("testuser1", saved[0].userName);
		assertEquals(sig, saved[0].password);
		assertEquals(10001, FloatApplication.user.mid);
		assertTrue(activity.isFinishing());
	}

	/** On the default 320x470 screen, with text really measured, the body's views all fit in it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loginBodyFitsTheScreen() {
		open();
		View body = activity.findViewById(R.id.body_lay);
		int height = body.getHeight();
		// Measuring with an unspecified height gives the height the content needs, which must not
		// exceed the height the body was laid out with.
		body.measure(View.MeasureSpec.makeMeasureSpec(body.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(body.getMeasuredHeight() + " > " + height, body.getMeasuredHeight() <= height);
	}

	@Test
	public void loginErrorsAreShown() throws Exception {
		open();
		activity.findViewById(R.id.mg_btn_login).performClick();
		// Empty fields are checked before any request, so these alerts appear without waiting.
		assertEquals("请输入星果帐号", alertText());
		field(R.id.mg_account_input_edit).setText("testuser1");
		activity.findViewById(R.id.mg_btn_login).performClick();
		assertEquals("请输入密码", alertText());

		// A wrong password and an unknown user get the same message.
		assertEquals("用户名或密码错误。", login("testuser1", "654321"));
		assertEquals("用户名或密码错误。", login("nobody", "123456"));
		assertEquals("该用户已被禁用", login("disableduser", "123456"));
		// Makes the stub answer the next login with code 306 and a close URL.
		stub("POST", "/stub/fail", "{\"path\":\"/vellalin2/gameUser/login.json\",\"code\":\"306\","
				+ "\"msg\":\"游戏已关闭\",\"body\":{\"closeurl\":\"http://bbs.example:8080/\"}}");
		assertEquals("游戏已关闭", login("testuser1", "123456"));
		// After showing the message, the screen opens the close URL with a view intent.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://bbs.example:8080/", view.getDataString());
		// None of the failed logins reached the game or set the user.
		assertNull(listener.bundle);
		assertNull(FloatApplication.user);
	}

	@Test
	public void closeAndBackCancel() {
		open();
		activity.findViewById(R.id.close_btn).performClick();
		assertTrue(listener.cancelled);
		assertTrue(activity.isFinishing());

		// Reset so that the second check proves the back key cancels too.
		listener.cancelled = false;
		open();
		activity.onBackPressed();
		assertTrue(listener.cancelled);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginWithoutServerReportsError() {
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			open();
			field(R.id.mg_account_input_edit).setText("testuser1");
			field(R.id.mg_pwd_input_edit).setText("123456");
			activity.findViewById(R.id.mg_btn_login).performClick();
			waitFor(() -> listener.error != null);
		} finally {
			// Restored in finally so that later tests reach the stub again.
			ProxySelector.setDefault(direct);
		}
		// A network failure reports an error, finishes the screen and saves no login.
		assertTrue(activity.isFinishing());
		assertNull(FloatApplication.user);
		assertEquals("", Util.getValueFromSharedPreferencesSave("mg_prefix_mid", app));
	}

	@Test
	public void tenLogoTapsShowAdInfo() {
		open();
		View logo = activity.findViewById(R.id.mg_logo);
		for (int i = 0; i < 10; i++) {
			// Ten ACTION_UP touches on the logo, with no down events, are enough to open the ad
			// info.
			logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		waitFor(() -> alertText().startsWith("广告商名称"));
		// Lines are separated by CRLF.
		assertEquals("广告商名称：示例广告商 2001\r\n游戏名称： 示例游戏 110\r\n渠道名称： 示例渠道 1001"
				+ "\r\n广告类型： CPA\r\n当前版本： 1.0", alertText());
	}

	@Test
	public void savedAccountsFillAndDelete() throws Exception {
		ThreeDES des = new ThreeDES();
		DatabaseUtil db = DatabaseUtil.getInstance(app);
		// The two accounts differ in their last argument, 100 and 200, and the list shows
		// bounduser first.
		db.saveUser(user(10001, "testuser1", des.desedeEncoder("123456", "TEST0000"), 100));
		db.saveUser(user(10002, "bounduser", des.desedeEncoder("abcdef", "TEST0000"), 200));
		open();
		activity.findViewById(R.id.mg_account_pop_fold_unfold).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mg_listview);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("bounduser", rowText(list, 0));
		// Picking the testuser1 row fills both fields, with the saved password decrypted back to
		// plain text.
		list.performItemClick(list.getChildAt(1), 1, 10001);
		assertEquals("testuser1", field(R.id.mg_account_input_edit).getText().toString());
		assertEquals("123456", field(R.id.mg_pwd_input_edit).getText().toString());

		// Deleting another account leaves the filled-in name in place.
		list.getChildAt(0).findViewById(R.id.mg_adaper_item_delete).performClick();
		waitFor(() -> db.getAllUser().length == 1);
		assertEquals("testuser1", field(R.id.mg_account_input_edit).getText().toString());
		activity.findViewById(R.id.mg_account_pop_fold_unfold).performClick();
		waitFor(() -> list.getChildCount() == 1 && "testuser1".equals(rowText(list, 0)));
		// Deleting the account shown in the fields clears both fields.
		list.getChildAt(0).findViewById(R.id.mg_adaper_item_delete).performClick();
		waitFor(() -> field(R.id.mg_account_input_edit).getText().length() == 0);
		assertEquals("", field(R.id.mg_pwd_input_edit).getText().toString());
		assertEquals(0, db.getAllUser().length);
	}

	private static String rowText(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.mg_adapter_item_textview))
				.getText().toString();
	}
}
