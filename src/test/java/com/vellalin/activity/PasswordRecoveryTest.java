/*
 * Follows password recovery from the login screen's forgot-password link through
 * MGCheckMobileActivity. checkAccount types an account on the login screen, follows the link and
 * presses next, so the account decides the branch. bounduser has a bound mobile and goes on to
 * MobileFindPasswordActivity for an SMS code; testuser1 has none and lands on MGUpdatePassword
 * with its phone-call layout. Screens are opened in the order the app starts them.
 * Forms.loginAtStub checks on the server whether the password really changed.
 */
package com.vellalin.activity;

import static com.vellalin.Forms.alertText;
import static com.vellalin.Forms.click;
import static com.vellalin.Forms.open;
import static com.vellalin.Forms.started;
import static com.vellalin.Forms.text;
import static com.vellalin.Forms.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vellalin.Forms;
import com.vellalin.StubServerTest;
import com.vellalin.appserver.MGBaseAbstract;
import com.vellalin.mg.Vellalin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PasswordRecoveryTest extends StubServerTest {

	/** 忘记密码 on the SDK's login screen, then 下一步 on the account check screen. */
	private Activity checkAccount(String account) {
		Context app = RuntimeEnvironment.getApplication();
		// A null listener is passed because these tests only follow the screens and never read a
		// login result.
		MGBaseAbstract.getInstance(Vellalin.class, app, "110", "TEST0000").mgLogin(app, null);
		Activity login = open(MGLoginActivity.class, started());
		// With an empty account the next button fails its local check at once, which
		// accountCheckRules reads without waiting.
		type(login, R.id.mg_account_input_edit, account);
		click(login, R.id.mg_account_unremain);
		Activity check = open(MGCheckMobileActivity.class, started());
		click(check, R.id.mg_btn_check_account_comm);
		return check;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void boundAccountResetsPasswordBySmsCode() throws Exception {
		checkAccount("bounduser");
		Activity sms = open(MobileFindPasswordActivity.class, started());
		// The bound number is shown with its middle four digits masked.
		assertEquals("138****8000", text(sms, R.id.mg_mobile_tv));

		click(sms, R.id.mg_check_code_passord);
		// While the countdown runs, its label takes the place of the get-code button, which is
		// hidden.
		waitFor(() -> text(sms, R.id.mg_time_task_tv).endsWith("秒后重新获取"));
		assertTrue(shown(sms, R.id.mg_time_task_tv) && !shown(sms, R.id.mg_check_code_passord));
		assertEquals("验证码已发送", alertText());
		// The code the server issued for the bound number is read back through stub and typed, so
		// the check passes.
		type(sms, R.id.mg_check_code_edit, stub("GET", "/stub/sms?mobile=13800138000", null));
		click(sms, R.id.mg_btn_check_code_comm);

		Activity reset = open(MGUpdatePassword.class, started());
		assertTrue(shown(reset, R.id.update_password_lay) && !shown(reset, R.id.update_password_other_lay));
		type(reset, R.id.mg_new_pwd_input_edit, "newpass1");
		type(reset, R.id.mg_check_pwd_input_edit, "newpass1");
		click(reset, R.id.mg_btn_update_pwd_comm);
		waitFor(reset::isFinishing);
		assertEquals("修改密码成功", alertText());
		assertTrue(Forms.loginAtStub("bounduser", "newpass1"));
	}

	@Test
	public void codeCanBeAskedAgainAfterFailedSendOrCountdown() throws Exception {
		checkAccount("bounduser");
		Activity sms = open(MobileFindPasswordActivity.class, started());
		// The posted JSON names the send path, an error code and a message; that message must
		// appear as the alert, and the button must be usable again.
		stub("POST", "/stub/fail", "{\"path\":\"message/forgetPswSend.do\",\"code\":\"407\",\"msg\":\"短信发送失败\"}");
		click(sms, R.id.mg_check_code_passord);
		waitFor(() -> "短信发送失败".equals(alertText()));
		assertTrue(sms.findViewById(R.id.mg_check_code_passord).isEnabled());

		stub("POST", "/stub/reset", "{}");
		// With recLen set to 1000, the countdown must run out to a text starting with -1, at which
		// point the get-code button is shown and enabled again.
		setField(sms, "recLen", 1000L);
		click(sms, R.id.mg_check_code_passord);
		waitFor(() -> text(sms, R.id.mg_time_task_tv).startsWith("-1"));
		assertTrue(shown(sms, R.id.mg_check_code_passord) && sms.findViewById(R.id.mg_check_code_passord).isEnabled());
		// A second request must restart the count at 0 and run out again, so a finished countdown
		// blocks no later request.
		click(sms, R.id.mg_check_code_passord);
		waitFor(() -> text(sms, R.id.mg_time_task_tv).startsWith("0秒"));
		waitFor(() -> text(sms, R.id.mg_time_task_tv).startsWith("-1"));
	}

	@Test
	public void accountCheckRules() {
		Activity check = checkAccount("");
		assertEquals("请输入找回账号", alertText());
		type(check, R.id.mg_check_mobile_edit, "nosuchuser");
		click(check, R.id.mg_btn_check_account_comm);
		waitFor(() -> "您输入的账号不存在，请核对后重新输入。".equals(alertText()));

		type(check, R.id.mg_check_mobile_edit, "testuser1");
		click(check, R.id.mg_btn_check_account_comm);
		Activity reset = open(MGUpdatePassword.class, started());
		waitFor(() -> "核对成功,您还没绑定手机。".equals(alertText()));
		// testuser1 has no bound mobile, so only the alternative layout shows, and its button
		// starts an ACTION_CALL intent.
		assertTrue(shown(reset, R.id.update_password_other_lay) && !shown(reset, R.id.update_password_lay));
		click(reset, R.id.mg_btn_mobile_comm);
		assertEquals(Intent.ACTION_CALL, started().getAction());
	}

	@Test
	public void wrongOrEmptySmsCodeAndNewPasswordRules() throws Exception {
		checkAccount("bounduser");
		Activity sms = open(MobileFindPasswordActivity.class, started());
		click(sms, R.id.mg_btn_check_code_comm);
		assertEquals("请输入验证码", alertText());
		type(sms, R.id.mg_check_code_edit, "123456");
		click(sms, R.id.mg_btn_check_code_comm);
		waitFor(() -> "验证码错误,请重新获取".equals(alertText()));
		assertFalse(sms.isFinishing());

		// Built by hand because the wrong code never opens the reset screen; is_bind true selects
		// the bound-account layout.
		Intent resetIntent = new Intent(sms, MGUpdatePassword.class).putExtras(sms.getIntent()).putExtra("is_bind", true);
		Activity reset = open(MGUpdatePassword.class, resetIntent);
		// Empty fields are reported as a mismatch rather than as missing; 12345 matches but is one
		// character short of six.
		String[][] cases = { { "", "" }, { "newpass1", "newpass2" }, { "12345", "12345" } };
		String[] alerts = { "新密码和确认密码不一致，请重新输入", "新密码和确认密码不一致，请重新输入", "新密码为6-20位字母、数字、下划线" };
		for (int i = 0; i < cases.length; i++) {
			type(reset, R.id.mg_new_pwd_input_edit, cases[i][0]);
			type(reset, R.id.mg_check_pwd_input_edit, cases[i][1]);
			click(reset, R.id.mg_btn_update_pwd_comm);
			assertEquals(alerts[i], alertText());
		}
		assertFalse(reset.isFinishing());
		// None of the rejected attempts changed the stored password, which is still 123456.
		assertTrue(Forms.loginAtStub("bounduser", "123456"));
	}
}
