/*
 * Covers registration reached from the SDK login screen. openRegister calls mgLogin with a
 * DialogListener that stores its completion bundle in done, opens the started MGLoginActivity and
 * clicks its register button to reach MGRegisterActivity. submit types a name and a password and
 * returns the latest alert text. Accepting the licence on MGRegisterExplainActivity ticks the
 * checkbox through an activity result. A successful registration hands back a bundle and fills
 * FloatApplication.user, and once its result reaches the login screen both activities finish.
 */
package com.vellalin.activity;

import static com.vellalin.Forms.alertText;
import static com.vellalin.Forms.click;
import static com.vellalin.Forms.open;
import static com.vellalin.Forms.started;
import static com.vellalin.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.vellalin.Forms;
import com.vellalin.StubServerTest;
import com.vellalin.activity.floatwindow.FloatApplication;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.error.DialogError;
import com.vellalin.error.VellalinError;
import com.vellalin.listener.DialogListener;
import com.vellalin.mg.Vellalin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MGRegisterActivityTest extends StubServerTest {
	private MGLoginActivity login;
	private Intent registerIntent;
	/**
	 * Stays null unless onComplete runs, so assertNull(done) proves a refused registration never
	 * reported success.
	 */
	private Bundle done;

	private MGRegisterActivity openRegister() {
		Context app = RuntimeEnvironment.getApplication();
		MGBaseAbstract.getInstance(Vellalin.class, app, "110", "TEST0000").mgLogin(app, new DialogListener() {
			public void onComplete(Bundle values) { done = values; }
			public void onVellalinError(VellalinError e) { }
			public void onError(DialogError e) { }
			public void onCannel() { }
		});
		login = open(MGLoginActivity.class, started());
		click(login, R.id.mg_btn_register);
		// Kept because the register screen's result must later be delivered to login against this
		// same request intent.
		registerIntent = started();
		return open(MGRegisterActivity.class, registerIntent);
	}

	private String submit(MGRegisterActivity reg, String name, String password) {
		type(reg, R.id.mg_account_input_edit_register, name);
		type(reg, R.id.mg_pwd_input_edit_register, password);
		click(reg, R.id.mg_btn_register_comm);
		return alertText();
	}

	@Test
	public void agreedRegistrationCompletesAndClosesLogin() throws Exception {
		MGRegisterActivity reg = openRegister();
		click(reg, R.id.mg_btn_agreement_licence);
		Intent explainIntent = started();
		Activity explain = open(MGRegisterExplainActivity.class, explainIntent);
		click(explain, R.id.float_btn_agree_comm);
		// The explain screen's result code is handed to the register screen by hand; with an agree
		// result the checkbox must end up ticked.
		shadowOf(reg).receiveResult(explainIntent, shadowOf(explain).getResultCode(), null);
		assertTrue(((CheckBox) reg.findViewById(R.id.mg_user_checkbox_register)).isChecked());

		submit(reg, "player2024", "secret99");
		waitFor(() -> done != null);
		assertEquals("player2024", done.getString("mg_prefix_username"));
		assertEquals("10004", done.getString("mg_prefix_mid"));
		assertEquals("player2024", FloatApplication.user.userName);
		// Proves the new account and password are accepted by the server, not only reported to the
		// listener.
		assertTrue(Forms.loginAtStub("player2024", "secret99"));
		shadowOf(login).receiveResult(registerIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(reg.isFinishing() && login.isFinishing());
	}

	@Test
	public void formRulesAgreementAndTakenName() {
		MGRegisterActivity reg = openRegister();
		CheckBox box = reg.findViewById(R.id.mg_user_checkbox_register);
		box.performClick();
		click(reg, R.id.mg_btn_agreement_licence);
		// A cancelled licence screen must leave the box unticked, so the next submit is refused
		// with the check-false message.
		shadowOf(reg).receiveResult(started(), Activity.RESULT_CANCELED, null);
		assertFalse(box.isChecked());
		assertEquals(reg.getString(R.string.mg_message_register_check_false), submit(reg, "player2024", "secret99"));

		box.performClick();
		// Local checks run in this order: empty name, then name format (short has 5 characters,
		// player_2024 has an underscore), then empty password, then password length (12345 has 5
		// characters).
		assertEquals("请输入用户名", submit(reg, "", "secret99"));
		assertEquals("用户名为手机号/6-20位字母、数字", submit(reg, "short", "secret99"));
		assertEquals("用户名为手机号/6-20位字母、数字", submit(reg, "player_2024", "secret99"));
		assertEquals("请输入密码", submit(reg, "player2024", ""));
		assertEquals("密码为6-20位字母、数字、下划线", submit(reg, "player2024", "12345"));
		// testuser1 passes every local check but already exists on the server, so its alert
		// arrives asynchronously and the screen stays open.
		submit(reg, "testuser1", "secret99");
		waitFor(() -> "用户名已存在".equals(alertText()));
		assertNull(done);
		assertFalse(reg.isFinishing());
	}
}
